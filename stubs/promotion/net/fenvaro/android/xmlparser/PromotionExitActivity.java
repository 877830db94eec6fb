// Stand-in for the exit screen of the maker's promotion SDK (an ad service that can't be had
// here): it asks nothing, sets RESULT_OK and finishes at once.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.os.Bundle;

public class PromotionExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
