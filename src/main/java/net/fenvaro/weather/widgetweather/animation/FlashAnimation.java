/*
 * Centers one flash image in its layout, plays main_thunder on it when started and clears it on
 * close. It does not override onMeasure, so its size follows the parent's measure spec.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.widgetweather.R;

public class FlashAnimation extends RelativeLayout implements IAnimation {

    private ImageView flashIma = null;

    private Context mContext;

    public FlashAnimation(Context context) {
        super(context);

        flashIma = new ImageView(context);
        flashIma.setBackgroundResource(R.mipmap.bg_animation02_2);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(flashIma, layoutParams);

        mContext = context;
    }

    @Override
    public void start() {
        // The animation is loaded fresh on each start, so repeated starts each begin from the
        // animation's first frame.
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.main_thunder);
        if (flashIma != null) {
            flashIma.startAnimation(anim);
        }
    }

    @Override
    public void close() {
        if (flashIma != null) {
            flashIma.clearAnimation();
        }
    }

}
