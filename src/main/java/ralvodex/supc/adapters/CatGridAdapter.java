/*
 * Shows one grid cell per category from a map of category ids to their POIs. The constructor
 * snapshots the map's keys into a list, and that list fixes both the item count and which category
 * each position binds. The map itself is read at bind time only for the size of each category's
 * list. Each cell's label and icon drawable name come from static lookups on POI keyed by the
 * category id.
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
import java.util.HashMap;

import ralvodex.supc.models.POI;
import ralvodex.supc.utils.TypeFaceUtils;

public class CatGridAdapter extends RecyclerView.Adapter<CatGridAdapter.CustomViewHolder> {

    AppCompatActivity activity;
    HashMap<String, ArrayList<POI>> data = new HashMap<>();
    ArrayList<String> keys = new ArrayList<>();

    public CatGridAdapter(AppCompatActivity activity, HashMap<String, ArrayList<POI>> data) {
        this.activity = activity;
        this.data = data;
        // The key order follows the HashMap's iteration order, which is unspecified. Categories
        // added to the map after construction get no cell, because this list is never rebuilt.
        keys = new ArrayList<>(data.keySet());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_grid_poi_cat, parent, false);
        return new CustomViewHolder(view);
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        String catId = keys.get(position);

        holder.tvCatName.setText(POI.getCategoryLabel(catId));
        // The count is the number of POIs listed under the id; for example, an id mapped to a list
        // of three POIs shows "3".
        holder.tvPlaceCount.setText(String.valueOf(data.get(catId).size()));

        holder.tvCatName.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        holder.tvPlaceCount.setTypeface(TypeFaceUtils.getAvenirLTStdBook());

        // Category icons are looked up by drawable name
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when no drawable with the derived name exists in the app
        // package.
        final int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(catId), "drawable",
                activity.getPackageName());

        holder.ivCatIcon.setImageResource(resourceId);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        return keys.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCatIcon;

        TextView tvCatName, tvPlaceCount;

        public CustomViewHolder(View view) {
            super(view);

            tvCatName = (TextView) view.findViewById(R.id.tvCatName);
            tvPlaceCount = (TextView) view.findViewById(R.id.tvPlaceCount);
            ivCatIcon = (ImageView) view.findViewById(R.id.ivCatIcon);

        }
    }
}
