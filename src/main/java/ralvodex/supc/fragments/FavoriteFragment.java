/*
 * Shows the saved favourite places in a swipe-to-delete list. onViewCreated loads every favourite
 * from DataManager into a FavoritesAdapter and shows or hides the empty-list message. Rows of view
 * type 0 get a single delete item on swipe, and the swipe direction depends on the app language.
 * Row taps and deletions are both passed to placeItemDelegate, which setPlaceItemDelegate must
 * supply before the user interacts with the list. A delete removes the place from DataManager and
 * from the adapter, then updates the empty message.
 */
package ralvodex.supc.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.postalcode.R;

import java.util.ArrayList;

import ralvodex.supc.adapters.FavoritesAdapter;
import ralvodex.supc.base.BaseFragment;
import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.Place;
import ralvodex.supc.utils.DeviceUtils;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class FavoriteFragment extends BaseFragment {
    /**
     * Holds the rows on screen; list positions index straight into it, so after a delete it must
     * be kept in step with DataManager.
     */
    private FavoritesAdapter favoritesAdapter;
    private SwipeMenuListView favoritesList;
    private Toolbar mToolBar;
    private TextView tvNoDataMsg;

    /**
     * Package-visible and set from outside; both list listeners call it without a check, so it has
     * to be assigned before the list is used.
     */
    PlaceItemDelegate placeItemDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        favoritesList = (SwipeMenuListView) view.findViewById(R.id.favoritesList);
        mToolBar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView screenTitle = (TextView) mToolBar.findViewById(R.id.tvScreenTitle);
        tvNoDataMsg = (TextView) view.findViewById(R.id.tvNoDataMsg);

        screenTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        // The adapter constructor needs an AppCompatActivity, so with any other host the list gets
        // no adapter, menu or listeners.
        if (getActivity() instanceof AppCompatActivity) {

            favoritesAdapter = new FavoritesAdapter((AppCompatActivity) getActivity());
            ArrayList<Place> places = DataManager.getAllFavourites();
            // The message shows only for an empty result: 3 places hide it, 0 places show it.
            if (places.size() > 0) {
                tvNoDataMsg.setVisibility(View.GONE);
            } else {
                tvNoDataMsg.setVisibility(View.VISIBLE);
            }
            favoritesAdapter.updateData(places);
            favoritesList.setAdapter(favoritesAdapter);

            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    // only view type 0 gets a "delete" item
                    int viewType = menu.getViewType();
                    // Only view type 0 gets a menu item, so swiping a row of any other type
                    // reveals nothing.
                    switch (viewType) {
                        case 0:
                            createDeleteMenu(menu);
                            break;
                    }
                }

                private void createDeleteMenu(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(
                            getActivity().getApplicationContext());
                    // Fixed background colour and a width of 60 dp converted to pixels for the
                    // current screen.
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#24287F")));
                    // set item width
                    deleteItem.setWidth(DeviceUtils.dp2px(60));
                    // set item title
                    deleteItem.setTitle(getActivity().getResources().getString(R.string.delete_lbl));
                    deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                    deleteItem.setTitleSize(15);
                    menu.addMenuItem(deleteItem);
                }
            };

            // set creator
            favoritesList.setMenuCreator(creator);

            // The swipe direction is mirrored for Arabic, which reads right to left.
            if (LanguageUtils.isArabic()) {
                favoritesList.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
            } else {
                favoritesList.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            }

            favoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter position is cast to Place, so the adapter is expected to hold
                    // only Place items.
                    placeItemDelegate.onPlaceClicked((Place) favoritesAdapter.getItem(position));
                }
            });

            // swipe menu item click event
            favoritesList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    Place selectedPlace;
                    // Index 0 is the delete item, the only item createDeleteMenu adds.
                    switch (index) {
                        case 0:
                            // delete
                            selectedPlace = (Place) favoritesAdapter.getItem(position);
                            // The Place was read before removePlace, because removing a row shifts
                            // the later rows down. For example, deleting position 1 of 3 leaves 2
                            // rows.
                            DataManager.removeFavorite(selectedPlace);
                            favoritesAdapter.removePlace(position);
                            // Deleting the last favourite drops the count to 0, which brings the
                            // empty message back.
                            if (favoritesAdapter.getCount() <= 0) {
                                tvNoDataMsg.setVisibility(View.VISIBLE);
                            } else {
                                tvNoDataMsg.setVisibility(View.GONE);
                            }
                            // The delegate is told only after storage and the list are updated,
                            // and it gets the removed place.
                            placeItemDelegate.onPlaceUnFavorite(selectedPlace);

                            break;
                    }
                    return false;
                }
            });
        }


    }

    public void setPlaceItemDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }

}
