package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenvaro.weather.widgetweather.R;
import net.fenvaro.weather.widgetweather.util.SystemUtil;

/**
 * A single image moved by main_clound_anim and placed 30 dp below the top.
 */
public class CloundAnimation extends RelativeLayout implements IAnimation {
	
	private ImageView cloundImage;
	
	private Context mContext;
	
	/**
	 * margin
	 * */
	private int marginTop_dp = 30;

	public CloundAnimation(Context context) {
		super(context);
		
		mContext = context;
		
		cloundImage = new ImageView(context);
		cloundImage.setBackgroundResource(R.mipmap.bg_animation04_2);
		addView(cloundImage);

		// The cast relies on addView having filled in default RelativeLayout params. Before
		// addView, getLayoutParams returns null.
		LayoutParams params = (LayoutParams) cloundImage.getLayoutParams();
		// Converts dp to pixels. For example, density 2.0 gives a 60 px top margin.
		params.setMargins(0, (int)(marginTop_dp * mContext.getResources().getDisplayMetrics().density), 0, 0);
		cloundImage.setLayoutParams(params);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the parent's measure spec and always takes SystemUtil.WIDTH by
		// SystemUtil.HEIGHT.
		setMeasuredDimension(SystemUtil.WIDTH, SystemUtil.HEIGHT);
	}

	@Override
	public void start() {
		if(cloundImage != null){
			// The animation is reloaded on every start; close only clears it.
			Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.main_clound_anim);
			cloundImage.startAnimation(anim);
		}
	}

	@Override
	public void close() {
		if(cloundImage != null){
			cloundImage.clearAnimation();
		}
		
	}

}
