/*
 * Adds a settings entry that opens the purchase screen, PurchaseApp, when tapped. It starts that
 * screen from the activity hosting the preference.
 */
package com.torlenex.android.speedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class PurchasingPreference extends Preference {

    public PurchasingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        if (context == null) return;

        // Starting an activity needs an Activity context here, so a click from any other context
        // does nothing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent purchaseIntent = new Intent(activity, PurchaseApp.class);
            activity.startActivity(purchaseIntent);
        }
    }
}
