/* Stand-in for the Google User Messaging Platform (consent) SDK: no consent service is asked. */
package com.google.android.ump;

public interface ConsentForm {
	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}
}
