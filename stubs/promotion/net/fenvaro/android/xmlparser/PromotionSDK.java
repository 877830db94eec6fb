// Stand-in for the maker's promotion SDK (an ad service that can't be had here): it shows no
// promotion, and its exit step only opens PromotionExitActivity for request code 102.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Intent;

public class PromotionSDK {

	private static Activity activity;

	public static void init(Object unused, Activity act, String url) {
		activity = act;
	}

	public static void exitWithRate() {
		activity.startActivityForResult(new Intent(activity, PromotionExitActivity.class), 102);
	}

	public static void onDes() {
		activity = null;
	}
}
