/*
 * Shows places grouped into areas as a RecyclerView list with sticky section headers. The
 * constructor flattens the area-to-places map into one list of rows and keeps the area names as a
 * second list. A header id is an index into that list, found by searching which area's list holds
 * a row's place. Each row's text is the plot number with the given search text highlighted, and a
 * tap passes the tapped Plot to the listener.
 */
package ralvodex.supc.adapters;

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
import java.util.List;
import java.util.Map;

import ralvodex.supc.interfaces.PlotItemClickListener;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.utils.TextDisplayUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class PlotAdapter extends RecyclerView.Adapter<PlotAdapter.PlotViewHolder>
        implements StickyRecyclerHeadersAdapter {

    /**
     * Kept for header lookup; the areas and plots lists are both filled by iterating this same
     * map.
     */
    private Map<String, List<Place>> plotAreaMap;
    private List<String> areas;
    private List<Place> plots;
    private String textToBeHighlighted;
    private PlotItemClickListener plotItemClickListener;
    private AppCompatActivity associatedActivity;

    public PlotAdapter(Map<String, List<Place>> plotAreaMap, String textToBeHighlighted,
                       PlotItemClickListener plotItemClickListener, AppCompatActivity associatedActivity) {

        this.plotAreaMap = plotAreaMap;
        // Area names in the map's key order; a header id is an index into this list.
        this.areas = new ArrayList<>(plotAreaMap.keySet());
        // Every place from every area, concatenated in the map's value order; adapter positions
        // index this list, so the item count is the total number of places.
        plots = new ArrayList<>();
        for (List<Place> plotList : plotAreaMap.values()) {
            this.plots.addAll(plotList);
        }

        this.textToBeHighlighted = textToBeHighlighted;
        this.plotItemClickListener = plotItemClickListener;
        this.associatedActivity = associatedActivity;
    }


    @Override
    public PlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plot, parent, false);
        return new PlotViewHolder(v);
    }

    /**
     * Casts the place at this position to Plot, so every place in the map must be a Plot or
     * binding throws ClassCastException; every row gets the same icon.
     */
    @Override
    public void onBindViewHolder(PlotViewHolder holder, int position) {
        // use text to be highlighted.
        holder.plotTv.setText(TextDisplayUtils.getHighlightedText(textToBeHighlighted, String.valueOf(((Plot) plots.get(position)).getPlotNumber())));
        holder.plotIconIv.setImageResource(R.drawable.ic_blue_yellow_plot);
    }


    @Override
    public long getHeaderId(int position) {
        return getHeaderIdForPlot(plots.get(position));
    }

    /**
     * Scans the areas in order and uses each list's equals-based contains check. It returns the
     * index of the first area whose list holds the place, so a place listed under two areas gets
     * the earlier one, and it returns -1 when no list holds it. Example: with areas [North, South]
     * and the place only in South's list, the result is 1.
     */
    private long getHeaderIdForPlot(Place place) {
        for (int i = 0; i < areas.size(); i++) {
            if (plotAreaMap.get(areas.get(i)).contains(place)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_section, parent, false);
        return new SectionViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // position is an item position; the header id is the index of its area
        ((SectionViewHolder) viewHolder).title.setText(areas.get((int) getHeaderId(position)));
    }


    class PlotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView plotTv;
        ImageView plotIconIv;

        public PlotViewHolder(View itemView) {
            super(itemView);
            plotTv = (TextView) itemView.findViewById(R.id.plot_number_text);
            plotIconIv = (ImageView) itemView.findViewById(R.id.plot_icon_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (plotItemClickListener != null) {
                // Looks the plot up by the holder's current adapter position rather than the
                // position it was bound at.
                Plot plotClicked = (Plot) plots.get(getAdapterPosition());
                plotItemClickListener.onPlotClicked(plotClicked);
            }
        }
    }

    @Override
    public int getItemCount() {
        return plots.size();
    }

    /**
     * Holds only the title view, whose typeface is set once when the header view is created.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.header_text);
            title.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        }
    }
}
