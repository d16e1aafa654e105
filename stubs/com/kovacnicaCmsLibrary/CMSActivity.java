// Stand-in for the ad service's base activity: a plain Activity with the callbacks that the ad
// service would make. No ad service runs here, so none of them is ever called.
package com.kovacnicaCmsLibrary;

import android.app.Activity;

public class CMSActivity extends Activity {

	public void onCMSReady(boolean loaded) {
	}

	public void fullScreenADclosedForActionID(String actionID) {
	}

	public void bannerAvaiableForActionID(String actionID) {
	}
}
