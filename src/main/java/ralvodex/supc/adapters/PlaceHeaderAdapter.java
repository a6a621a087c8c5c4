/*
 * Shows search results of postal codes and POIs under sticky section headers, highlighting the
 * searched text in each row. sectionsIndex maps a section name to its header id, and sections
 * lists those names in the map's insertion order. A header's title is found by using its id as an
 * index into sections, so each id must equal the position of its name in that list. Postal code
 * rows belong to the section named by their trimmed name, and every other row belongs to the
 * section named by the POI section string resource. Tapping a row rebuilds the place from its map
 * feature, records it in history, refreshes its favourite flag and hands it to the delegate.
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
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ralvodex.supc.interfaces.PlaceItemDelegate;
import ralvodex.supc.managers.DataManager;
import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.MapUtils;
import ralvodex.supc.utils.TextDisplayUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class PlaceHeaderAdapter extends RecyclerView.Adapter<PlaceHeaderAdapter.CustomViewHolder> implements StickyRecyclerHeadersAdapter {

    private AppCompatActivity activity;
    private ArrayList<Place> placesArrayList;
    private String textToBeHighlight = "";
    private LinkedHashMap<String, Integer> sectionsIndex;
    private ArrayList<String> sections;
    private PlaceItemDelegate placeItemDelegate;

    public PlaceHeaderAdapter(AppCompatActivity activity, ArrayList<Place> placesArrayList, String textToBeHighlighted, LinkedHashMap<String, Integer> sectionsIndex) {
        this.activity = activity;
        this.placesArrayList = placesArrayList;
        this.textToBeHighlight = textToBeHighlighted;
        this.sectionsIndex = sectionsIndex;
        // LinkedHashMap keeps insertion order, so this list lines up with the ids only if the map
        // was filled with ids 0, 1, 2 in that order.
        sections = new ArrayList<String>(sectionsIndex.keySet());
    }

    /**
     * Places are appended to the shared list, while the section names are replaced outright. The
     * new names must still agree with sectionsIndex, which is not updated here. The caller must
     * also notify the adapter for the new rows to appear.
     */
    public void appendToPlaces(ArrayList<Place> places, ArrayList<String> sections) {
        this.placesArrayList.addAll(places);
        this.sections.clear();
        this.sections.addAll(sections);
    }

    public ArrayList<Place> getDataSource() {
        return placesArrayList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_place, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        try {
            final Place place = placesArrayList.get(position);
            if (place != null) {
                // A postal code row shows only the code view and blanks and hides title and
                // subtitle. The POI branch does the reverse, so between them every view a recycled
                // row may carry gets reset.
                if (place.getIdentifier().equals("POST_CODE")) {
                    PostalCode pc = (PostalCode) place;
                    holder.tvPC.setText(TextDisplayUtils.getHighlightedText(textToBeHighlight, String.valueOf(pc.getPostalCode())));
                    holder.tvPC.setVisibility(View.VISIBLE);
                    holder.tvSubTitle.setText("");
                    holder.tvTitle.setText("");
                    holder.tvSubTitle.setVisibility(View.GONE);
                    holder.tvTitle.setVisibility(View.GONE);
                    holder.placeIconIV.setImageResource(R.drawable.ic_respc);
                } else if (place.getIdentifier().equals("POI")) {
                    POI poi = (POI) place;
                    holder.tvSubTitle.setText(TextDisplayUtils.getHighlightedText(textToBeHighlight, poi.getArea()));
                    holder.tvTitle.setText(TextDisplayUtils.getHighlightedText(textToBeHighlight, poi.getName()));
                    holder.tvPC.setVisibility(View.GONE);
                    holder.tvPC.setText("");
                    holder.tvSubTitle.setVisibility(View.VISIBLE);
                    holder.tvTitle.setVisibility(View.VISIBLE);

                    Resources resources = activity.getResources();
                    final int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(poi.getCategoryCode()), "drawable",
                            activity.getPackageName());
                    holder.placeIconIV.setImageResource(resourceId);
                }

                // The place is kept as the tag so the click listener reads the row's current place
                // rather than one captured at an earlier bind.
                holder.itemView.setTag(place);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (placeItemDelegate != null) {
                            Place place = (Place) v.getTag();
                            // Rebuild the full place from its map feature before handing it on
                            place = MapUtils.getPlaceFromFeature(place.getFeature());
                           // The rebuilt place may be null. In that case the history and favourite
                           // updates are skipped, but the delegate still receives null.
                           if (place!=null && !place.isRecent()) {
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
            e.printStackTrace();
        }
    }

    @Override
    public long getHeaderId(int position) {
        long sectionIndex = 0;
        if (placesArrayList.get(position) != null && placesArrayList.get(position).getIdentifier().equals("POST_CODE")) {
            try {
                // For example, with sectionsIndex {"A":0, "B":1}, a postal code row named " B "
                // trims to "B" and gets header id 1. A name with no entry fails to unbox, falls
                // into the catch and uses 0, the first section.
                sectionIndex = sectionsIndex.get(placesArrayList.get(position).getName().trim());
            } catch (Exception e) {
                sectionIndex = 0;
                e.printStackTrace();
            }
        } else {
            // Every row that is not a postal code, including any place kind other than POI, shares
            // this one section. The resource string must therefore be a key in sectionsIndex.
            String sectionName = activity.getResources().getString(R.string.poiSectionName_txt);
            sectionIndex = sectionsIndex.get(sectionName);
        }

        return sectionIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.row_section, viewGroup, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SectionViewHolder holder = (SectionViewHolder) viewHolder;
        // Continuing the example, header id 1 looks up sections.get(1), which is "B" when the map
        // was built in that order.
        holder.title.setText(sections.get((int) getHeaderId(position)));
    }

    @Override
    public int getItemCount() {
        return placesArrayList.size();
    }

    public void setOnPlaceSearchDelegate(PlaceItemDelegate placeItemDelegate) {
        this.placeItemDelegate = placeItemDelegate;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.header_text);
            title.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvSubTitle, tvPC;

        ImageView placeIconIV;

        public CustomViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.row_two_text);
            tvPC = (TextView) view.findViewById(R.id.tvPC);
            tvSubTitle = (TextView) view.findViewById(R.id.row_three_text);
            placeIconIV = (ImageView) view.findViewById(R.id.ivIcon);

            tvTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
            tvSubTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
            tvPC.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());

        }
    }
}
