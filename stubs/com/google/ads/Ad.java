/* Stand-in for the legacy AdMob SDK: no network; a request fails as with no connection. */
package com.google.ads;

public interface Ad {
}
