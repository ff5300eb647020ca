/*
 * Passes the class name shown to f, and turns each IBinder that f hands to b into a dj through
 * dj.a.a.
 */
package com.google.android.gms.b;

import android.os.IBinder;

@if_
public class du extends com.google.android.gms.a.f {
    public du() {
        super("com.google.android.gms.ads.NativeAdViewDelegateCreatorImpl");
    }

    protected dj a(IBinder binder) {
        return dj.a.a(binder);
    }

    @Override
    protected Object b(IBinder iBinder) {
        return a(iBinder);
    }
}
