/*
 * Receives the completion callback of MobileAds.initialize. TOSAgreement creates it and passes
 * itself to the constructor. The callback body takes no action on the reported status.
 */
package com.torlenex.android.speedometer;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdsInitializedListener implements OnInitializationCompleteListener {

    private final TOSAgreement tosAgreement;
    AdsInitializedListener(TOSAgreement tosAgreement) {
        this.tosAgreement = tosAgreement;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {}

}
