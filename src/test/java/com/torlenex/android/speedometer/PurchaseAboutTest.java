/*
 * Robolectric tests of the purchase, about, other-apps and help screens. Each test builds its
 * activity with setup() and drives it by clicking views or by calling onPurchasesUpdated directly.
 * It then checks the latest dialog message, the latest toast, the "appIsPurchased" flag in
 * "purchase_pref", or the intent the activity started. Simulated main-looper time is advanced with
 * idleMainLooper so that delayed work runs before each check.
 */
package com.torlenex.android.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseAboutTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Defaults to false when the flag was never written, so a fresh app reads as unpaid.
     */
    private boolean purchased() {
        return app.getSharedPreferences("purchase_pref", 0).getBoolean("appIsPurchased", false);
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet, which the first check after clicking buy
        // relies on.
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static BillingResult result(int code) {
        // Only the response code is set; the callbacks under test are fed nothing else.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Test
    public void buyWithoutStoreWaitsThenShowsErrorAndStaysUnpaid() {
        PurchaseApp a = Robolectric.buildActivity(PurchaseApp.class).setup().get();
        Button buy = a.findViewById(R.id.buy_button);
        buy.performClick();
        // Right after setup, a click shows no dialog at all.
        assertNull(message());
        // After 4 s of looper time a click shows the wait message. After a further 5 s (9 s in
        // all) it shows the billing problem message instead.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        buy.performClick();
        assertEquals(app.getString(R.string.connecting_to_billing_wait), message());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        buy.performClick();
        assertEquals(app.getString(R.string.problem_with_billing), message());
        // Both results pass a null purchase list. A cancel gives the cancelled toast, an error
        // gives the purchasing error toast, and neither sets the purchased flag.
        a.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertEquals(app.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        a.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        assertEquals(app.getString(R.string.purchasing_error), ShadowToast.getTextOfLatestToast());
        assertFalse(purchased());
        assertEquals("", ((TextView) a.findViewById(R.id.purchase_price)).getText().toString());
    }

    @Test
    public void purchaseHandedInMarksAppPurchased() throws Exception {
        PurchaseApp a = Robolectric.buildActivity(PurchaseApp.class).setup().get();
        // The JSON stops before the purchaseState value, so appending "4}" or "0}" makes two
        // purchases that differ only in state. The billing library reads 4 as pending and 0 as
        // purchased, and only the purchased one sets the flag.
        String json = "{\"productId\":\"purchase_ads3\",\"purchaseToken\":\"tok\",\"acknowledged\":false,\"purchaseState\":";
        a.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase(json + "4}", "sig")));
        assertFalse(purchased());
        a.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase(json + "0}", "sig")));
        assertTrue(purchased());
        // The button label and the background colour are checked only after 2 s of looper time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.purchased), ((Button) a.findViewById(R.id.buy_button)).getText().toString());
        assertEquals(app.getResources().getInteger(R.integer.darkGreen),
                ((ColorDrawable) a.findViewById(R.id.purchase_layout).getBackground()).getColor());
    }

    @Test
    public void aboutShowsVersionAndOpensOtherApps() {
        about a = Robolectric.buildActivity(about.class).setup().get();
        // The version text ends with a line break followed by "V.1.0".
        assertTrue(((TextView) a.findViewById(R.id.version)).getText().toString().endsWith("\nV.1.0"));
        a.findViewById(R.id.other_apps_button).performClick();
        assertEquals(OtherAppsBanners.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAppsListsBannersUnderHeaderAndTapOpensStore() {
        OtherAppsBanners a = Robolectric.buildActivity(OtherAppsBanners.class).setup().get();
        ListView list = a.getListView();
        assertEquals(app.getString(R.string.other_apps), ((TextView) list.getChildAt(0)).getText().toString());
        // Fourteen adapter positions, with position 13 the compass banner.
        assertEquals(14, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(13)).startsWith("Our compass"));
        // Position 0 is the header row, so clicking it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(null, 13, 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Only the end of the store link is checked: its id parameter names the compass package.
        assertTrue(i.getDataString().endsWith("id=com.example.android.compass"));
    }

    @Test
    public void helpShowsItsText() {
        Help h = Robolectric.buildActivity(Help.class).setup().get();
        assertEquals(app.getString(R.string.help_text), ((TextView) h.findViewById(R.id.text)).getText().toString());
    }
}
