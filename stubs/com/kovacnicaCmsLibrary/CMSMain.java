// Stand-in for the ad service's entry point: it never shows an ad, so every call answers that
// none was shown and there is no banner.
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

public class CMSMain {

	/** True when an ad was shown on the back press; none ever is. */
	public static boolean onBackPressed() {
		return false;
	}

	/** True when an interstitial is shown for the action; none ever is. */
	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		return false;
	}

	/** The banner view for the action, or null when there is none; there never is. */
	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		return null;
	}
}
