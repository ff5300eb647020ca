/* Stand-in for the legacy AdMob SDK: no network; a request fails as with no connection. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	public AdRequest() {
	}
}
