/*
 * Shows recently viewed places (postal codes, POIs and plots) as rows whose title, subtitle and
 * icon are chosen by each place's identifier string. The list is held by reference and may be
 * null, which shows an empty list. Each row's view carries its place as a tag. A tap adds a place
 * not yet marked recent to history, refreshes its favourite flag from DataManager and passes it to
 * the delegate. The delegate must be set through setOnPlaceSearchDelegate for taps to do anything.
 */
package ralvodex.supc.adapters;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.postalcode.R;

import java.util.ArrayList;

import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class PlaceRecentAdapter extends RecyclerView.Adapter<PlaceRecentAdapter.CustomViewHolder> {

    ArrayList<Place> placeArrayList;
    AppCompatActivity activity;
    private PlaceItemDelegate placeItemDelegate;
    /**
     * Separator placed between postal code and plot number in a plot row's title.
     */
    private String DASH = "-";

    public PlaceRecentAdapter(AppCompatActivity activity, ArrayList<Place> placeArrayList) {
        this.activity = activity;
        this.placeArrayList = placeArrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recent, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        try {
            Place place = null;
            if (placeArrayList != null) {
                // With a null list the row stays unbound. getItemCount returns 0 in that case, so
                // binding is not requested then.
                place = placeArrayList.get(position);
            }
            if (place != null) {
                // The identifier decides the cast, so it must match the place's actual subclass.
                // Other identifiers leave the recycled row's title, subtitle and icon as they
                // were.
                if (place.getIdentifier().equals("POST_CODE")) {
                    PostalCode pc = (PostalCode) place;
                    holder.tvTitle.setText(String.valueOf(pc.getPostalCode()));
                    holder.tvSubTitle.setText(place.getName());
                    holder.placeIconIV.setImageResource(R.drawable.ic_respc);
                } else if (place.getIdentifier().equals("POI")) {
                    POI poi = (POI) place;
                    holder.tvSubTitle.setText(poi.getArea());
                    holder.tvTitle.setText(poi.getName());


                    Resources resources = activity.getResources();
                    // getIdentifier returns 0 when no drawable carries the name derived from the
                    // category code.
                    final int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(poi.getCategoryCode()), "drawable",
                            activity.getPackageName());

                    holder.placeIconIV.setImageResource(resourceId);
                } else if (place.getIdentifier().equals("PLOT")) {
                    Plot plot = (Plot) place;
                    // For example, postal code 12345 and plot 7 give the title "12345-7".
                    holder.tvTitle.setText(plot.getPostalCode() + DASH + plot.getPlotNumber());
                    holder.tvSubTitle.setText(LanguageUtils.isArabic() ? plot.getAreaNameAr() : plot.getAreaNameEn());
                    holder.placeIconIV.setImageResource(R.drawable.ic_blue_yellow_plot);
                }

                holder.itemView.setTag(place);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (placeItemDelegate != null) {
                            Place place = (Place) v.getTag();
                            // Places already flagged recent are passed on unchanged. Tapping such
                            // an entry does not add it to history again or recheck its favourite
                            // state.
                            if (!place.isRecent()) {
                                DataManager.addToHistory(place);
                                if (DataManager.checkFavouriteExists(place)) {
                                    place.setIsFavorite(true);
                                } else {
                                    place.setIsFavorite(false);
                                }
                            }
                            placeItemDelegate.onPlaceClicked(place);
                        }
                    }
                });

            }
        } catch (Exception e) {
            // Binding failures are printed and swallowed, and the row keeps what a previous bind
            // put in it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return placeArrayList != null ? placeArrayList.size() : 0;
    }

    public void setOnPlaceSearchDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvSubTitle;

        ImageView placeIconIV;

        public CustomViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.row_one_text);
            tvSubTitle = (TextView) view.findViewById(R.id.row_two_text);
            placeIconIV = (ImageView) view.findViewById(R.id.ivIcon);

            // Typefaces are set once when the holder is created, since they do not vary with the
            // bound place.
            tvTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
            tvSubTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

        }
    }
}
