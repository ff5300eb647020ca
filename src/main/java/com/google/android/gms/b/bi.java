/*
 * Binder-side adapter that unwraps the wrapped objects it receives with d.a into a Uri, Context or
 * MotionEvent and forwards them to ah b, which is built on ag a. Field c exists only when
 * catchAndReportExceptions is false. a(String, boolean) queues an a_2 request on c and sets d_3.
 * The next c(...) call then merges c's value into the signal it returns, once.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;

public final class bi extends bl.a {

    private final ah b;
    private final ag a;
    private final u c;
    private boolean d_3;

    public bi(String packageName, Context context, boolean catchAndReportExceptions) {
        this.d_3 = false;
        a = ag.a(packageName, context, catchAndReportExceptions);
        b = new ah(a);
        // Every method that uses c checks it for null first.
        this.c = catchAndReportExceptions ? null : u.d(context);
    }

    private com.google.android.gms.a.c a(com.google.android.gms.a.c uri, com.google.android.gms.a.c context, boolean removeIdentifier) {
        com.google.android.gms.a.c wrapped = null;
        try {
            Uri resolvedUri = (Uri) com.google.android.gms.a.d.a(uri);
            Context context2 = (Context) com.google.android.gms.a.d.a(context);

            // removeIdentifier true selects b.a, false selects b.b. The public a(...) and b(...)
            // methods fix this flag to true and false.
            wrapped = com.google.android.gms.a.d.a(removeIdentifier ? b.a(resolvedUri, context2) : b.b(resolvedUri, context2));
        } catch (ai e) {
        }
        // If ai is thrown, wrapped stays null, so the caller gets null rather than an exception.
        return wrapped;
    }

    @Override
    public com.google.android.gms.a.c a(com.google.android.gms.a.c uri, com.google.android.gms.a.c context) {
        return a(uri, context, true);
    }

    @Override
    public String a() {
        return "ms";
    }

    @Override
    public String a(com.google.android.gms.a.c context, String ad) {
        return a.a((Context) com.google.android.gms.a.d.a(context), ad);
    }

    @Override
    public void a(String key) {
        b.a(key);
    }

    @Override
    public void a(String eventName, String serializedParameters) {
        b.a(eventName, serializedParameters);
    }

    @Override
    public boolean a(com.google.android.gms.a.c uri) {
        Uri parsedUri = (Uri) com.google.android.gms.a.d.a(uri);
        return b.a(parsedUri);
    }

    @Override
    public boolean a(String instanceId, boolean enable) {
        // Without c, nothing is recorded and false is returned. Otherwise the request is queued
        // and d_3 is set, so the following c(...) call folds c's data into its signal.
        boolean startNewReport = true;
        if (this.c == null) {
            startNewReport = false;
        } else {
            this.c.a(new com.google.android.gms.ads.c.a.a_2(instanceId, enable));
            this.d_3 = true;
        }
        return startNewReport;
    }

    @Override
    public com.google.android.gms.a.c b(com.google.android.gms.a.c uri, com.google.android.gms.a.c context) {
        return a(uri, context, false);
    }

    @Override
    public boolean b(com.google.android.gms.a.c uri) {
        Uri parsedUri = (Uri) com.google.android.gms.a.d.a(uri);
        return b.c(parsedUri);
    }

    @Override
    public String c(com.google.android.gms.a.c context) {
        Context realContext = (Context) com.google.android.gms.a.d.a(context);
        String baseSignal = a.a(realContext);
        String editId;
        if (this.c != null && this.d_3) {
            editId = this.c.a(realContext);
            baseSignal = this.c.a(baseSignal, editId);
            // Clearing d_3 limits the merge to one c(...) call per successful a(String, boolean)
            // call.
            this.d_3 = false;
        }
        return baseSignal;
    }

    @Override
    public void d(com.google.android.gms.a.c event) {
        b.a((MotionEvent) com.google.android.gms.a.d.a(event));
    }
}
