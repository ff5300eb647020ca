/*
 * A frame layout that keeps one full-size inner FrameLayout, held in a, on top of its other
 * children. Adding or raising any child raises a again afterwards. removeAllViews puts a straight
 * back, and removeView never removes a. setNativeAd passes the ad's a() object to the delegate b_3
 * and logs a RemoteException instead of letting it escape.
 */
package com.google.android.gms.ads.b;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.di;

public abstract class c extends FrameLayout {
    private di b_3;
    private FrameLayout a;

    protected c(Context context) {
        super(context);
        // a is set before it is added, so the addView override below already finds it.
        this.a = new FrameLayout(context);
        this.a.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        super.addView(this.a);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Raising a after every insert keeps each newly added child beneath it.
        super.bringChildToFront(this.a);
    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);
        if (this.a != child) {
            super.bringChildToFront(this.a);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // super.removeAllViews also drops a, so it is re-added at once.
        super.addView(this.a);
    }

    @Override
    public void removeView(View childView) {
        if (this.a != childView) {
            super.removeView(childView);
        }
    }

    public void setNativeAd(a nativead) {
        try {
            this.b_3.a((com.google.android.gms.a.c) nativead.a());
        } catch (RemoteException remoteexception) {
            com.google.android.gms.ads.internal.util.client.b.b("Unable to call setNativeAd on delegate", remoteexception);
        }
    }
}
