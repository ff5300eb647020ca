/* Stand-in for the Google Mobile Ads SDK: no network; initialising contacts nothing and
 * reports completion later through the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Holds one shared request configuration; unlike the real SDK, the reported initialization status
 * carries no adapter states.
 */
public final class MobileAds {
	private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

	private MobileAds() {
	}

	public static void initialize(Context context, final OnInitializationCompleteListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationComplete(new InitializationStatus() {
				});
			}
		});
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		if (configuration == null) {
			throw new NullPointerException("configuration");
		}
		requestConfiguration = configuration;
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}
}
