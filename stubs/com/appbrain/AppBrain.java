/* Stand-in for the AppBrain SDK: no network, so no interstitial is ever loaded or shown. */
package com.appbrain;

import android.content.Context;

public final class AppBrain {
	private static final AdService ADS = new AdService() {
		@Override
		public boolean showInterstitial(Context context) {
			return false;
		}
	};

	private AppBrain() {
	}

	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ADS;
	}
}
