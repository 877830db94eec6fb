/*
 * Maps an integer code to the animation views to show for it, building each one with the given
 * context. Most matched codes yield one animation. A few yield two: snow or rain with a flash,
 * rain with light snow, or sun with cloud. A code that no branch names yields an empty list, and
 * the caller then drives start and close on whatever views come back.
 */
package net.fenvaro.weather.widgetweather.animation;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AnimationFactory {
	
	/*
	 * code对应天气标识
	 * */
	@Nullable
	public static List<IAnimation> getAnimation(Context context , int code){
		
		// Capacity 1 is only a starting size. The two-animation branches grow the list past it.
		List<IAnimation> animList = new ArrayList<>(1);
		
		// Each code appears in exactly one condition, so at most one branch runs even though they
		// are tested top to bottom.
		if(395 == code || 392 == code){
			// The one-argument constructor leaves the level at SMALL_LEVEL. This snow therefore
			// uses the same small bitmap as the branches that pass SMALL_LEVEL explicitly.
			IAnimation anim = new SnowAnimation(context);
			animList.add(anim);
			
			IAnimation anim1 = new FlashAnimation(context);
			animList.add(anim1);
		}
		else if(389 == code || 386 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
			
			IAnimation anim1 = new FlashAnimation(context);
			animList.add(anim1);
		}
		else if(314 == code || 311 == code || 320 == code
			   || 317 == code || 377 == code || 374 == code
			   || 365 == code || 362 == code || 350 == code
			   || 182 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
			
			IAnimation anim1 = new SnowAnimation(context,SnowAnimation.SMALL_LEVEL);
			animList.add(anim1);
		}
		else if(371 == code || 332 == code || 329 == code){
			IAnimation anim = new SnowAnimation(context,SnowAnimation.MEDIUM_LEVEL);
			animList.add(anim);
		}
		else if(368 == code || 326 == code || 323 == code){
			IAnimation anim = new SnowAnimation(context,SnowAnimation.SMALL_LEVEL);
			animList.add(anim);
		}
		else if(179 == code){
			IAnimation anim = new SnowAnimation(context,SnowAnimation.SMALL_LEVEL);
			animList.add(anim);
		}
		else if(359 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(356 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(353 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(338 == code || 335 == code){
			IAnimation anim = new SnowAnimation(context,SnowAnimation.LARGE_LEVEL);
			animList.add(anim);
		}
		else if(308 == code || 305 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(302 == code || 299 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(296 == code || 293 == code || 284 == code
			   || 281 == code || 266 == code || 263 == code
			   || 185 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(176 == code){
			IAnimation anim = new RainAnimation(context);
			animList.add(anim);
		}
		else if(260 == code || 248 == code || 143 == code){
			IAnimation anim = new FogAnimation(context);
			animList.add(anim);
		}
		else if(230 == code || 227 == code){
			IAnimation anim = new SnowAnimation(context,SnowAnimation.LARGE_LEVEL);
			animList.add(anim);
		}
		else if(200 == code){
			IAnimation anim = new FlashAnimation(context);
			animList.add(anim);
		}
		else if(122 == code){
			IAnimation anim = new CloudAnimation(context);
			animList.add(anim);
		}
		else if(119 == code || 116 == code){
			IAnimation anim = new SunAnimation(context);
			animList.add(anim);
			
			IAnimation anim1 = new CloudAnimation(context);
			animList.add(anim1);
		}
		else if(113 == code){
			IAnimation anim = new SunAnimation(context);
			animList.add(anim);
		}
		
		// The returned list is never null here. When no branch matches, it comes back empty, e.g.
		// for code 0.
		return animList;
	}
}
