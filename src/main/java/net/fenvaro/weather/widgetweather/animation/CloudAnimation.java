/*
 * Shows one cloud image in a layout forced to the screen size held in SystemUtil, and moves it
 * with the main_cloud_anim resource on start. Each start loads a fresh Animation, so start can
 * follow close to restart the motion.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

/**
 * A single image moved by main_cloud_anim and placed 30 dp below the top.
 */
public class CloudAnimation extends RelativeLayout implements IAnimation {
	
	private ImageView cloudImage;
	
	private Context mContext;
	
	/**
	 * margin
	 * */
	private int marginTop_dp = 30;

	public CloudAnimation(Context context) {
		super(context);
		
		mContext = context;
		
		cloudImage = new ImageView(context);
		cloudImage.setBackgroundResource(R.mipmap.bg_animation04_2);
		addView(cloudImage);

		// addView without params gave the child default RelativeLayout params, which is why this
		// cast holds. The dp margin becomes pixels through density, e.g. 30 × 2.0 gives 60 px,
		// with any fraction truncated.
		LayoutParams params = (LayoutParams) cloudImage.getLayoutParams();
		params.setMargins(0, (int)(marginTop_dp * mContext.getResources().getDisplayMetrics().density), 0, 0);
		cloudImage.setLayoutParams(params);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever size the parent offered with SystemUtil.WIDTH by SystemUtil.HEIGHT.
		setMeasuredDimension(SystemUtil.WIDTH, SystemUtil.HEIGHT);
	}

	@Override
	public void start() {
		if(cloudImage != null){
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.main_cloud_anim);
			cloudImage.startAnimation(anim);
		}
	}

	@Override
	public void close() {
		if(cloudImage != null){
			cloudImage.clearAnimation();
		}
		
	}

}
