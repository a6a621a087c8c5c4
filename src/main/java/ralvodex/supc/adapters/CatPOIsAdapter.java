/*
 * Lists the POIs of one category as rows showing the name and, for POIs found near a plot, a
 * rounded distance with its unit. The list is held by reference, so changes the caller makes to it
 * appear once the caller notifies the adapter. A delegate set through setOnPlaceClickDelegate
 * receives the tapped POI; until one is set, taps do nothing.
 */
package ralvodex.supc.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.postalcode.R;

import java.util.ArrayList;

import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.models.POI;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class CatPOIsAdapter extends RecyclerView.Adapter<CatPOIsAdapter.CustomViewHolder> {

    ArrayList<POI> placeArrayList = new ArrayList<>();
    AppCompatActivity activity;
    private PlaceItemDelegate placeItemDelegate;

    public CatPOIsAdapter(AppCompatActivity activity, ArrayList<POI> placeArrayList) {
        this.activity = activity;
        this.placeArrayList = placeArrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_cat_poi, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        try {
            final POI place = placeArrayList.get(position);
            String placeName = place.getName();
            // A null or empty name falls back to the unknown-place string, so the title is never
            // blank.
            if (TextUtils.isEmpty(placeName)) {
                placeName = holder.distanceTv.getContext().getString(R.string.unknown_txt);
            }

            holder.tvTitle.setText(placeName);
            // Distance is only shown for POIs found near a plot
            if (!TextUtils.isEmpty(place.getNearbyOfIdentifier()) && place.getNearbyOfIdentifier().equalsIgnoreCase("PLOT")) {
                holder.distanceTv.setVisibility(View.VISIBLE);
                holder.distanceTv.setText(MapUtils.roundOffDistanceWithUnit(place.getDistance(), holder.distanceTv.getContext()));
            } else {
                // Rows are recycled, so the distance view is hidden explicitly here. Without this,
                // a row reused from a plot-nearby POI would keep showing its old distance.
                holder.distanceTv.setVisibility(View.GONE);
            }
            holder.tvTitle.setTypeface(TypeFaceUtils.getAvenirLTStdMedium());

            // A new listener is set on every bind, so the captured place always matches the row's
            // current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (placeItemDelegate != null) {
                        placeItemDelegate.onCatPOIClicked(place);
                    }
                }
            });
        } catch (Exception e) {
            // Any failure while binding is printed and swallowed, and the row keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return placeArrayList.size();
    }

    public void setOnPlaceClickDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, distanceTv;

        public CustomViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.row_two_text);
            distanceTv = (TextView) view.findViewById(R.id.distance_tv);
        }
    }
}
