/*
 * Lists the cities held in the shared static SystemUtil.citys plus one trailing "add" row in a
 * RecyclerView. The row count is cached in size and only recomputed by the constructor and
 * notifyData. After changing that list, the caller must call notifyData before a RecyclerView
 * notify method. The row at selectedPosition has its text hidden. A tap on a city row goes to the
 * item listener, and a tap on the last row goes to the add listener.
 */
package net.fenvaro.weather.widgetweather;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnCityAddListener {
        void onCityAdd();
    }

    private OnItemClickListener itemClickListener;
    private OnCityAddListener cityAddListener;
    /**
     * For example, three cities give size 4: positions 0 to 2 are cities and position 3 is the add
     * row.
     */
    private int size = 1;
    /**
     * -1 matches no position, so no row is hidden.
     */
    private int selectedPosition = -1;

    public CityListAdapter(int _position) {
        this.size = 1 + (SystemUtil.citys == null ? 0 : SystemUtil.citys.size());
        this.selectedPosition = _position;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setOnCityAddListener(OnCityAddListener l) {
        this.cityAddListener = l;
    }

    public void notifyData() {
        this.size = 1 + (SystemUtil.citys == null ? 0 : SystemUtil.citys.size());
    }

    @Override
    public int getItemCount() {
        return size;
    }

    @Override
    public CityListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.citylist_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Visibility is set in both branches because holders are recycled between positions.
        if (position == selectedPosition) {
            holder.getCityTxt().setVisibility(View.GONE);
        } else {
            holder.getCityTxt().setVisibility(View.VISIBLE);
        }
        // Only the last position, size - 1, is the add row, so the shared list is never read at
        // that index.
        if (position >= size - 1) {
            holder.getCityTxt().setText(R.string.add);
        } else {
            holder.getCityTxt().setText(SystemUtil.citys.get(position).getCityName());
        }
        holder.getCityTxt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position and size as they stand when the click happens. A size changed
                // by notifyData before a rebind can move the add/city boundary for this row.
                if (position < size - 1) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(position);
                } else {
                    if (cityAddListener != null)
                        cityAddListener.onCityAdd();
                }
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView cityTxt;

        public ViewHolder(View v) {
            super(v);
            cityTxt = (TextView) v.findViewById(R.id.cityTxt);
        }

        public TextView getCityTxt() {
            return cityTxt;
        }
    }
}
