/* Stand-in for the AppBrain SDK: no network, so no interstitial is ever loaded or shown. */
package com.appbrain;

import android.content.Context;

public interface AdService {
	boolean showInterstitial(Context context);
}
