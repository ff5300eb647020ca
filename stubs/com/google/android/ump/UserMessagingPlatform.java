/* Stand-in for the Google User Messaging Platform (consent) SDK: no consent service is asked,
 * so the privacy-options status stays UNKNOWN unless a test sets it, and the privacy-options
 * form shows nothing and reports its dismissal later through the main looper. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
	private static volatile ConsentInformation.PrivacyOptionsRequirementStatus status =
			ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN;

	private static final ConsentInformation INFORMATION = new ConsentInformation() {
		@Override
		public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
			return status;
		}
	};

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return INFORMATION;
	}

	public static void showPrivacyOptionsForm(Activity activity,
			final ConsentForm.OnConsentFormDismissedListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onConsentFormDismissed(null);
			}
		});
	}

	/**
	 * For tests only; the app never calls it. Sets the status that every ConsentInformation
	 * reports; pass UNKNOWN to reset.
	 */
	public static void setPrivacyOptionsRequirementStatus(
			ConsentInformation.PrivacyOptionsRequirementStatus newStatus) {
		if (newStatus == null) {
			throw new NullPointerException("newStatus");
		}
		status = newStatus;
	}
}
