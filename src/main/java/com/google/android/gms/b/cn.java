/*
 * Holds SharedPreferences that a(Context) loads once, under lock a, and then marks as loaded
 * through b. Until then, a(cj) answers with the value's default b(). After that it reads through
 * prefValue.a(c), run inside kn.a.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

@if_
public class cn {
    private final Object a;
    private boolean b;
    private SharedPreferences c;

    public cn() {
        this.a = new Object();
        this.b = false;
        this.c = null;
    }

    // Returns the default value until the preferences have been loaded.
    public <T> T a(cj<T> prefValue) {
        synchronized ( this.a ) {
            boolean shouldUseDefault;
            if ( this.b ) {
                shouldUseDefault = false;
            } else {
                shouldUseDefault = true;
            }
            if ( shouldUseDefault ) {
                return prefValue.b();
            }
        }
        // The read runs outside the lock. This works because c is only assigned while b is false
        // and never changes once b is true.
        return kn.a(new Callable<T>() {
            @Override
            public T call() {
                return prefValue.a(cn.this.c);
            }
        });
    }

    public void a(Context context) {
        synchronized ( this.a ) {
            if ( !this.b ) {
                context = com.google.android.gms.common.l.g(context);
                // If l.g returns null, b stays false, so a later call can try again.
                if ( context != null ) {
                    this.c = com.google.android.gms.ads.internal.u.l().a(context);
                    this.b = true;
                }
            }
        }
    }
}
