/*
 * Shows a list of cities in a RecyclerView, one row per entity, with the city name and the region
 * and country names each in parentheses. Taps on a row go to an optional listener as the row's
 * current adapter position. setData only stores the list reference and does not notify, so the
 * view picks up a new list only when the caller triggers a refresh.
 */
package net.fenvaro.weather.widgetweather;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenvaro.weather.widgetweather.entity.CityEntity;

public class AddCityAdapter extends RecyclerView.Adapter<AddCityAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Not copied, so changes the caller makes to this list show up on the next bind.
     */
    private List<CityEntity> mCitys;
    /**
     * Each adapter keeps its own listener, which its ViewHolders read.
     */
    private OnItemClickListener listener;

    public void setData(List<CityEntity> _city) {
        this.mCitys = _city;
    }

    public void setOnItemClickListener(OnItemClickListener _listener) {
        this.listener = _listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addcity_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.getCityName().setText(mCitys.get(position).getCityName());
        holder.getRegionName().setText("(" + mCitys.get(position).getRegionName() + ")");
        holder.getCountryName().setText("(" + mCitys.get(position).getCountryName() + ")");
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the adapter can be attached before setData is called.
        return mCitys == null ? 0 : mCitys.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView cityName;
        private final TextView regionName;
        private final TextView countryName;

        public ViewHolder(View v) {
            super(v);
            cityName = (TextView) v.findViewById(R.id.cityName);
            regionName = (TextView) v.findViewById(R.id.regionName);
            countryName = (TextView) v.findViewById(R.id.countryName);

            // Set once per holder when it is created. It reads the adapter's listener field at
            // click time, so a listener set later still takes effect.
            v.findViewById(R.id.itemLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns the row's current position rather than its
                        // bind-time one, and RecyclerView.NO_POSITION (-1) if the item is pending
                        // removal.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        public TextView getCityName() {
            return cityName;
        }

        public TextView getRegionName() {
            return regionName;
        }

        public TextView getCountryName() {
            return countryName;
        }
    }
}
