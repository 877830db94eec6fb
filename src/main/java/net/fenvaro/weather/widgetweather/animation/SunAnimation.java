/*
 * Places one sun image at the parent's right edge, inset from the top and right by the
 * main_sun_margin dimension. start and close do nothing, so the sun stays still.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.widgetweather.R;

public class SunAnimation extends RelativeLayout implements IAnimation {

    private ImageView sunImage;

    private Context mContext;

    public SunAnimation(Context context) {
        super(context);

        sunImage = new ImageView(context);
        sunImage.setBackgroundResource(R.mipmap.bg_animation04);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(sunImage, layoutParams);

        // These params are the object just passed to addView, so the margins set on them take
        // effect without another setLayoutParams call.
        LayoutParams params = (LayoutParams) sunImage.getLayoutParams();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.main_sun_margin);
        params.setMargins(0, margin, margin, 0);
        mContext = context;
    }

    @Override
    public void start() {

    }

    @Override
    public void close() {
    }

}
