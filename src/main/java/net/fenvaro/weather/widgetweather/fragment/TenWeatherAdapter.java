/*
 * Feeds an array of daily forecasts to a RecyclerView, one ten_item row per element. The
 * constructor keeps the array reference, the context and the week-name string array.
 * onBindViewHolder then fills a cached ViewHolder with the weekday, a trimmed date, an animated
 * icon, the description and a min~max range whose unit follows PreferenceVal.isTempC().
 */
package net.fenvaro.weather.widgetweather.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.entity.DayWeather;
import net.fenvaro.weather.widgetweather.util.PreferenceVal;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class TenWeatherAdapter extends RecyclerView.Adapter<TenWeatherAdapter.ViewHolder> {
    private DayWeather[] tenDayWeather = null;
    private String[] weeks = null;
    private Context mContext;

    /**
     * Leaves every field null, so getItemCount reports zero and no row is bound.
     */
    public TenWeatherAdapter() {}

    public TenWeatherAdapter(Context context, DayWeather[] _tenDayWeather) {
        this.tenDayWeather = _tenDayWeather;
        // Each DayWeather's getWeek() value indexes this array directly and must lie within its
        // bounds.
        this.weeks = context.getResources().getStringArray(R.array.week);
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ten_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DayWeather day = tenDayWeather[position];
        holder.getWeekTxt().setText(weeks[day.getWeek()]);

        String date = tenDayWeather[position].getDate();
        // A null or empty date leaves whatever text a recycled row showed before. Otherwise the
        // first five characters are dropped, turning a yyyy-MM-dd string into MM-dd.
        if (date != null && !date.isEmpty()) {
            holder.getDateTxt().setText(date.substring(5, date.length()));
        }

        holder.getIcon().setImageResource(SystemUtil.getWeatherIcon(day.getWeatherCode(), true));
        // The animation is loaded and started on every bind, so the scale animation replays
        // whenever a row is rebound.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale);
        holder.getIcon().startAnimation(anim);
        holder.getDescTxt().setText(day.getWeatherDesc());
        // Both branches write min, unit character, '~', max, unit character, so 12 and 20 give 12,
        // unit, ~20, unit. Celsius uses code point 0x2103 and Fahrenheit uses 0x2109.
        if (PreferenceVal.isTempC()) {
            holder.getTempTxt()
                    .setText(day.getMintempC() + "" + (char) 0x2103 + "~" + day.getMaxtempC()
                            + "" + (char) 0x2103);
        } else {
            holder.getTempTxt()
                    .setText(day.getMintempF() + "" + (char) 0x2109 + "~" + day.getMaxtempF()
                            + "" + (char) 0x2109);
        }
    }

    @Override
    public int getItemCount() {
        return tenDayWeather == null ? 0 : tenDayWeather.length;
    }

    /**
     * Looks up the five child views once per inflated row, so binding makes no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView weekTxt;
        private final TextView dateTxt;
        private final ImageView icon;
        private final TextView descTxt;
        private final TextView tempTxt;

        public ViewHolder(View v) {
            super(v);
            weekTxt = (TextView) v.findViewById(R.id.weekTxt);
            dateTxt = (TextView) v.findViewById(R.id.dateTxt);
            icon = (ImageView) v.findViewById(R.id.icon);
            descTxt = (TextView) v.findViewById(R.id.descTxt);
            tempTxt = (TextView) v.findViewById(R.id.tempTxt);
        }

        public TextView getWeekTxt() {
            return weekTxt;
        }

        public TextView getDateTxt() {
            return dateTxt;
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getDescTxt() {
            return descTxt;
        }

        public TextView getTempTxt() {
            return tempTxt;
        }
    }
}
