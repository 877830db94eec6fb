/*
 * Stacks three copies of one fog image top to bottom and animates each differently. The top one
 * fades with main_fog_alpha, the middle drifts with main_fog_left_right and the bottom with
 * main_fog_right_left. start and close act on all three images together, and the measured size is
 * forced to SystemUtil's screen values.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

public class FogAnimation extends LinearLayout implements IAnimation {

    private ImageView ima1, ima2, ima3;

    public FogAnimation(Context context) {
        super(context);

        // Vertical orientation lays ima1, ima2 and ima3 out top to bottom in the order they are
        // added.
        setOrientation(LinearLayout.VERTICAL);

        ima1 = new ImageView(context);
        ima1.setBackgroundResource(R.mipmap.bg_animation01);
        addView(ima1);

        ima2 = new ImageView(context);
        ima2.setBackgroundResource(R.mipmap.bg_animation01);
        addView(ima2);

        ima3 = new ImageView(context);
        ima3.setBackgroundResource(R.mipmap.bg_animation01);
        addView(ima3);

        mContext = context;
    }

    /**
     * Declared below the constructor, but it has no initializer, so the assignment made there
     * stands. Only start reads it.
     */
    private Context mContext;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(SystemUtil.WIDTH, SystemUtil.HEIGHT);
    }

    @Override
    public void start() {

        if (ima1 != null) {
            Animation anim1 = AnimationUtils.loadAnimation(mContext,
                    R.anim.main_fog_alpha);
            ima1.startAnimation(anim1);
        }

        if (ima2 != null) {
            Animation anim2 = AnimationUtils.loadAnimation(mContext,
                    R.anim.main_fog_left_right);
            // Setting a LinearInterpolator after loading makes the drift move at constant speed,
            // replacing any interpolator the resource declares. The same is done for ima3.
            anim2.setInterpolator(new LinearInterpolator());
            ima2.startAnimation(anim2);
        }

        if (ima3 != null) {
            Animation anim3 = AnimationUtils.loadAnimation(mContext,
                    R.anim.main_fog_right_left);
            anim3.setInterpolator(new LinearInterpolator());
            ima3.startAnimation(anim3);
        }
    }

    @Override
    public void close() {
        // clearAnimation stops each image's motion but leaves all three views in the layout.
        if (ima1 != null) {
            ima1.clearAnimation();
        }

        if (ima2 != null) {
            ima2.clearAnimation();
        }

        if (ima3 != null) {
            ima3.clearAnimation();
        }
    }

}
