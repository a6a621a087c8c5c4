/*
 * Lists the points of interest of one category in a vertical RecyclerView, under a header with the
 * category label, its icon, the number of places and the area of the first POI. The category id,
 * POI list and events listener are set as fields by newInstance. The place delegate is set
 * separately and passed to the adapter when the view is built. The events listener hears of
 * creation and destruction, and each time the fragment is shown again the delegate is asked to
 * redraw all its POIs and the last selected graphics.
 */
package ralvodex.supc.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.postalcode.R;

import java.util.ArrayList;

import ralvodex.supc.adapters.CatPOIsAdapter;
import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.CatPoisFragmentEventsListener;
import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.models.POI;
import ralvodex.supc.utils.DividerItemDecoration;
import ralvodex.supc.utils.TypeFaceUtils;

public class CatPOIsFragment extends BaseFragment {
    private String catId;
    private ArrayList<POI> pois;
    private TextView tvCatName, tvPlaceCount, tvMsg;
    private ImageView ivCatIcon;
    private RecyclerView poisLst;
    private CatPOIsAdapter placeAdapter;
    private Toolbar mToolBar;
    private PlaceItemDelegate placeItemDelegate;
    private CatPoisFragmentEventsListener eventsListener;

    /**
     * Stores the given list as is, without copying it, so the adapter and the delegate calls work
     * on the caller's list.
     */
    public static CatPOIsFragment newInstance(String catId, ArrayList<POI> pois, CatPoisFragmentEventsListener eventsListener) {
        CatPOIsFragment frag = new CatPOIsFragment();
        frag.catId = catId;
        frag.pois = pois;
        frag.eventsListener = eventsListener;
        return frag;
    }

    /**
     * Call this before the view is created: onViewCreated hands the current value to the adapter
     * only once, so a later call reaches onHiddenChanged but not the list's click handling.
     */
    public void setOnPlaceItemDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment turns visible again, not when it is hidden, and is skipped
        // if no delegate is set.
        if (!hidden && placeItemDelegate != null){
            placeItemDelegate.showAllPois(pois);
            placeItemDelegate.showLastSelectedGraphics();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs once per instance, and onDestroy below sends the matching callback.
        if (eventsListener != null)
            eventsListener.onCatPoisFragmentCreated();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat_pois, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        // The title stays empty because the category name is shown in the header views instead.
        setUpToolBar(mToolBar, "");

        tvCatName = (TextView) view.findViewById(R.id.tvCatName);
        tvPlaceCount = (TextView) view.findViewById(R.id.tvPlaceCount);
        ivCatIcon = (ImageView) view.findViewById(R.id.ivCatIcon);
        tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        poisLst = (RecyclerView) view.findViewById(R.id.poi_list);

        // The cast needs the host to be an AppCompatActivity, or it throws ClassCastException.
        placeAdapter = new CatPOIsAdapter((AppCompatActivity) getActivity(), pois);
        placeAdapter.setOnPlaceClickDelegate(placeItemDelegate);
        poisLst.setAdapter(placeAdapter);
        poisLst.setLayoutManager(new LinearLayoutManager(getContext()));
        poisLst.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        tvCatName.setText(POI.getCategoryLabel(catId));
        tvPlaceCount.setText(String.valueOf(pois.size()));
        Resources resources = getActivity().getResources();
        // Finds the drawable by name at run time. getIdentifier returns 0 when no drawable has
        // that name.
        final int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(catId), "drawable",
                getActivity().getPackageName());
        ivCatIcon.setImageResource(resourceId);
        // Needs at least one POI: an empty list throws IndexOutOfBoundsException here, and a null
        // list already fails at the size call above.
        tvMsg.setText(pois.get(0).getArea());
        tvMsg.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
        tvCatName.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        tvPlaceCount.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventsListener != null)
            eventsListener.onCatPoisFragmentDestroyed();
    }
}
