/* Stand-in for the Google Mobile Ads SDK: no network; a request fails as with no connection. */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
