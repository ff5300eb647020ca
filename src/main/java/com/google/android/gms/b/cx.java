/*
 * Binder-side wrapper for h plus a headline and body. a() returns the headline and b() the body.
 * c() and d() forward to D() and E(), and a(view) unwraps a non-null view and passes it to h.b.
 */
package com.google.android.gms.b;

import android.view.View;

@if_
public final class cx extends cz.a {

    private final com.google.android.gms.ads.internal.h a;
    private final String b;
    private final String c;

    public cx(com.google.android.gms.ads.internal.h mediaView, String headline, String body) {
        this.a = mediaView;
        this.b = headline;
        this.c = body;
    }

    @Override
    public String b() {
        return this.c;
    }

    @Override
    public String a() {
        return this.b;
    }

    @Override
    public void d() {
        this.a.E();
    }

    @Override
    public void c() {
        this.a.D();
    }

    @Override
    public void a(com.google.android.gms.a.c view) {
        if ( view != null ) {
            this.a.b((View) com.google.android.gms.a.d.a(view));
        }
    }
}
