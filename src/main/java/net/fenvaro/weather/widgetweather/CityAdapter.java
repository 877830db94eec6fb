/*
 * Backs a ListView of cities, recycling row views through a ViewHolder stored in each view's tag.
 * An entry with a null name shows a fixed placeholder text and no icon. Other entries show the
 * name and an icon chosen from the day's weather code. The delete button's image depends on
 * whether the city is the located one, and tapping it reports the row index to an optional remove
 * listener.
 */
package net.fenvaro.weather.widgetweather;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenvaro.weather.widgetweather.entity.CityEntity;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class CityAdapter extends BaseAdapter {

    public interface OnRemoveListener{
        public void onRemove(int _index);
    }

    private List<CityEntity> citys;
    private OnRemoveListener listener;
    public CityAdapter(List<CityEntity> _citys){
        this.citys = _citys;
    }
    public void setOnRemoveListener(OnRemoveListener l){
        this.listener = l;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows.
        return citys == null ? 0 : citys.size();
    }

    @Override
    public Object getItem(int position) {
        return citys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the child views only for a new row. Recycled rows reuse the holder
        // from the tag instead of searching for the views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_item, parent,false);

            viewHolder = new ViewHolder();
            viewHolder.cityIcon = (ImageView) convertView.findViewById(R.id.cityIcon);
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
            viewHolder.cityDel = (ImageView) convertView.findViewById(R.id.cityDel);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the icon's visibility, because a recycled view may still carry the
        // hidden state from a placeholder row.
        if(citys.get(position).getCityName() == null){
            viewHolder.cityIcon.setVisibility(View.GONE);
            viewHolder.cityName.setText(R.string.add_locate_city);
        }else{
            viewHolder.cityName.setText(citys.get(position).getCityName());
            // The day's weather code is turned into a drawable id by
            // SystemUtil.getCityWeatherIcon.
            int weatherCode = citys.get(position).getDayWeather().getWeatherCode();
            viewHolder.cityIcon.setImageResource(SystemUtil.getCityWeatherIcon(weatherCode));
            viewHolder.cityIcon.setVisibility(View.VISIBLE);
        }
        if(citys.get(position).isLocated()){
            viewHolder.cityDel.setImageResource(R.drawable.city_button03_selector);
        }else{
            viewHolder.cityDel.setImageResource(R.drawable.city_button02_selector);
        }
        // A new listener is attached on every bind and captures this call's position. A recycled
        // view therefore reports the row it now shows, not the row it was built for.
        viewHolder.cityDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRemove(position);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView cityIcon;
        TextView cityName;
        ImageView cityDel;
    }
}
