/*
 * Adds a settings entry that, when tapped, opens the privacy options form of the User Messaging
 * Platform for the hosting activity.
 */
package com.torlenex.android.speedometer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class AdvertisingPreference extends Preference {

    public AdvertisingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        // The form needs an Activity to attach to. A click from any other kind of context returns
        // without showing anything.
        if (context == null) return;
        if (context instanceof Activity) {
            UserMessagingPlatform.showPrivacyOptionsForm((Activity) context, new ConsentForm.OnConsentFormDismissedListener() {

                // Closing the form, with or without a FormError, leads to no further action here.
                @Override
                public void onConsentFormDismissed(FormError formError) {

                }
            });
        }
    }
}
