/*
 * Backs a ListView of saved favourites, each a Place that may be a postal code, a POI or a plot.
 * updateData replaces the contents of the adapter's own list and refreshes the view. removePlace
 * deletes by position, and getPlaceArrayList exposes that same live list so callers can read the
 * item at a tapped position. getView reuses row views through a holder stored as each view's tag.
 * It fills title, subtitle and icon according to the place's identifier string, then sets the
 * saved favourite name for every kind.
 */
package ralvodex.supc.adapters;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.postalcode.R;

import java.util.ArrayList;

import ralvodex.supc.models.POI;
import ralvodex.supc.models.Place;
import ralvodex.supc.models.Plot;
import ralvodex.supc.models.PostalCode;
import ralvodex.supc.utils.LanguageUtils;
import ralvodex.supc.utils.TypeFaceUtils;

public class FavoritesAdapter extends BaseAdapter {

    ArrayList<Place> placeArrayList = new ArrayList<>();
    private AppCompatActivity associatedAppCompatActivity;


    public FavoritesAdapter(AppCompatActivity associatedAppCompatActivity) {
        this.associatedAppCompatActivity = associatedAppCompatActivity;
    }

    public void updateData(ArrayList<Place> places) {
        this.placeArrayList.clear();
        // Items are copied into this adapter's own list, so later changes to the caller's list are
        // not seen until updateData is called again.
        this.placeArrayList.addAll(places);

        notifyDataSetChanged();
    }

    public ArrayList<Place> getPlaceArrayList() {
        return placeArrayList;
    }

    public void removePlace(int pos) {
        // pos must be a valid index into the current list, because ArrayList.remove throws
        // otherwise.
        getPlaceArrayList().remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return placeArrayList != null ? placeArrayList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return placeArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewHolder holder = null;
        if (convertView == null) {
            // New rows get a holder that is kept as the view's tag. Recycled rows reuse that
            // holder and skip the findViewById lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favourite, null);
            holder = new CustomViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CustomViewHolder) convertView.getTag();
        }
        Place place = placeArrayList.get(position);
        // The identifier decides the cast, so it must match the place's actual subclass. An
        // identifier matching none of the branches leaves the recycled row's title, subtitle and
        // icon unchanged.
        if (place.getIdentifier().equals("POST_CODE")) {
            PostalCode pc = (PostalCode) place;
            holder.tvTitle.setText(String.valueOf(pc.getPostalCode()));
            holder.tvSubTitle.setText(place.getName());
            holder.placeIconIV.setImageResource(R.drawable.ic_respc);
        } else if (place.getIdentifier().equals("POI")) {
            POI poi = (POI) place;
            holder.tvSubTitle.setText(poi.getArea());
            holder.tvTitle.setText(place.getName());

            Resources resources = associatedAppCompatActivity.getResources();
            final int resourceId = resources.getIdentifier(POI.getCategoryGridIconName(poi.getCategoryCode()), "drawable",
                    associatedAppCompatActivity.getPackageName());

            holder.placeIconIV.setImageResource(resourceId);
        } else if (place.getIdentifier().equals("PLOT")) {
            Plot plot = (Plot) place;
            // The title joins postal code and plot number; for example, postal code 12345 and plot
            // 7 give "12345-7".
            holder.tvTitle.setText(plot.getPostalCode() + "-" + plot.getPlotNumber());
            // The subtitle follows the current language, using the Arabic area name when
            // LanguageUtils reports Arabic and the English name otherwise.
            holder.tvSubTitle.setText(LanguageUtils.isArabic() ? plot.getAreaNameAr() : plot.getAreaNameEn());
            holder.placeIconIV.setImageResource(R.drawable.ic_blue_yellow_plot);
        }

        holder.favouriteNameTv.setText(place.getFavouriteName());
        holder.tvTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBlack());
        holder.tvSubTitle.setTypeface(TypeFaceUtils.getAvenirLTStdBook());
        return convertView;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvSubTitle, favouriteNameTv;
        ImageView placeIconIV;


        public CustomViewHolder(View view) {
            super(view);

            tvTitle = (TextView) view.findViewById(R.id.row_two_text);
            tvSubTitle = (TextView) view.findViewById(R.id.row_three_text);
            favouriteNameTv = (TextView) view.findViewById(R.id.row_one_text);
            placeIconIV = (ImageView) view.findViewById(R.id.ivIcon);
        }
    }
}
