/*
 * Runs the in-app purchase screen for the one-time product purchase_ads3 through the Play Billing
 * library. onCreate connects the client. When setup succeeds, the screen checks past purchases and
 * loads the product details, whose price is posted to the UI. The buy button launches the billing
 * flow only once details are loaded, and otherwise shows timed waiting or error dialogs. Past and
 * new purchases set the appIsPurchased flag in purchase_pref, which other screens read, and switch
 * the layout to its purchased look after a delay.
 */
package com.torlenex.android.speedometer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseApp extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener, AcknowledgePurchaseResponseListener {

    /**
     * Replaced by each startBillingConnection call, so a reconnect discards the previous client.
     */
    private BillingClient billingClient;
    private ProductDetails productDetails;
    /**
     * Elapsed-realtime timestamp of the latest connection attempt. The buy button uses it to
     * decide between ignoring a tap, asking the user to wait, or giving up.
     */
    private long connectStartTime;
    /**
     * Set only when the details query returns at least one product, at the same time as
     * productDetails.
     */
    private boolean productDetailsLoaded = false;
    /**
     * Both runnables are kept so that onDestroy can cancel them if they are still pending.
     */
    private Runnable purchasedRunnable;
    private Runnable priceRunnable;

    private Handler handler;

    /**
     * Only a PURCHASED purchase that is not yet acknowledged gets acknowledged and recorded.
     * Already acknowledged purchases are picked up by queryPurchases instead. A PENDING purchase
     * causes no change.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase( acknowledgePurchaseParams, this);

                SharedPreferences purchasePref = getSharedPreferences("purchase_pref", 0);
                // The flag is written right after the acknowledge request is sent, without waiting
                // for its result, since onAcknowledgePurchaseResponse takes no action.
                purchasePref.edit().putBoolean("appIsPurchased", true).commit();
                // Show success
                setPurchasedState(true);

            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

        }

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A null list with an OK code, or a null entry, is skipped. Cancellation and every other
        // failure code only show a toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase == null) continue;
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, R.string.cancelled, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.purchasing_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {


    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Any response code other than OK leaves the product unloaded, and the buy button then
        // falls back to its timed dialogs.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Check past purchases
            queryPurchases();
            // Loads the product details used by the purchase button.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("purchase_ads3")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            // Wrapping the list makes it unmodifiable after it is built.
            productList = Collections.unmodifiableList(productList);
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, List<ProductDetails> productDetailsList) {
                    // Only the first returned product is used, since only purchase_ads3 was
                    // requested.
                    if (productDetailsList != null && productDetailsList.size() > 0) {
                        productDetails = productDetailsList.get(0);
                        productDetailsLoaded = true;
                        // For an INAPP product, the price comes from its one-time purchase offer.
                        String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        priceRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TextView textView = findViewById(R.id.purchase_price);

                                    textView.setText(price);

                                } catch(Exception e) {

                                }

                            }
                        };
                        // Posting to the handler created in onCreate runs the TextView update on
                        // that handler's looper.
                        handler.post(priceRunnable);

                    }
                }
            });

        }
    }

    /**
     * Builds a new client with this activity as the purchases listener, starts connecting, and
     * records the start time. It is called from onCreate and again when the disconnected dialog
     * closes.
     */
    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(this);
        connectStartTime = SystemClock.elapsedRealtime();

    }

    public void queryPurchases() {
        if(billingClient == null) return;
        // Asks for owned INAPP purchases. The first PURCHASED entry stores the flag and triggers
        // the purchased look, then the loop stops.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result == null) {
                            return;
                        }

                        if (purchases != null && purchases.size() != 0) {
                            for (Purchase purchase : purchases) {
                                if (purchase == null) {
                                    continue;
                                }
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    SharedPreferences purchasePref = PurchaseApp.this.getSharedPreferences("purchase_pref", 0);
                                    purchasePref.edit().putBoolean("appIsPurchased", true).commit();
                                    setPurchasedState(true);
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Dismissing this dialog, whether by OK or any other way, starts a new billing connection and
     * resets the connection timer.
     */
    public void showDisconnectedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog_Material_WithTitle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.disconnected_from_billing);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startBillingConnection();
            }
        });
        ad.show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_layout);

        // The handler must exist before connecting, because the billing callbacks post runnables
        // to it.
        handler = new Handler();
        startBillingConnection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
        if(handler != null) {
            // Pending UI runnables are removed so that they do not run against a destroyed
            // activity.
            handler.removeCallbacks(purchasedRunnable);
            handler.removeCallbacks(priceRunnable);
        }
    }

    @Override
    public void onResume() {
        // Purchases are checked on every resume, so a purchase made while the screen was hidden
        // also shows as purchased.
        queryPurchases();
        super.onResume();
    }

    /**
     * Launches the purchase once product details are available. Example: a tap 2500 ms after
     * connecting starts is ignored, a tap at 5000 ms shows the connecting dialog, and a tap at
     * 8000 ms or later ends the connection and shows the billing error dialog.
     */
    public void onUpgradeAppButtonClicked(View view) {
        if (billingClient == null) return;

        long currentTime = SystemClock.elapsedRealtime();
        if (!productDetailsLoaded) {
            long millisSinceStartingConnect = currentTime - connectStartTime;
            if (millisSinceStartingConnect <= 3000) {
                return;
            } else if (millisSinceStartingConnect > 3000 && millisSinceStartingConnect < 8000) {
                try {
                    showConnectingDialog();
                } catch (Exception e) {
                    // NOOP
                }
            } else {
                // From here on, only a new connection can recover, and that happens through
                // onBillingServiceDisconnected or by reopening the screen.
                if(billingClient != null) { billingClient.endConnection(); }
                try {
                    showBillingErrorDialog();
                } catch (Exception e) {
                    // NOOP
                }
            }
            return;
        }

        // The same time thresholds as above apply when the product details object is still null.
        if (productDetails == null) {
            long millisSinceStartingConnect = currentTime - connectStartTime;
            if (millisSinceStartingConnect <= 3000) {
                return;
            } else if (millisSinceStartingConnect > 3000 && millisSinceStartingConnect < 8000) {
                try {
                    showConnectingDialog();
                } catch (Exception e) {
                    // NOOP
                }
            } else {
                if(billingClient != null) { billingClient.endConnection(); }
                try {
                    showBillingErrorDialog();
                } catch (Exception e) {
                    // NOOP
                }
            }
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build());
        productDetailsParamsList = Collections.unmodifiableList(productDetailsParamsList);

        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        // Only a failure to launch is handled here. The outcome of the purchase arrives later in
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            try {
                showBillingErrorDialog();
            } catch (Exception e) {
                // NOOP
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Any exception while showing the dialog is caught and ignored.
        try {
            showDisconnectedDialog();
        } catch (Exception e) {
            // NOOP
        }
    }

    public void showBillingErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog_Material_WithTitle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.problem_with_billing);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showConnectingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog_Material_WithTitle);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.connecting_to_billing_wait);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Passing false does nothing. Passing true changes the button text and the background colour
     * after 1300 ms, on the handler's looper.
     */
    public void setPurchasedState(final boolean purchased) {

        if (purchased) {
            purchasedRunnable = new Runnable() {
                @Override
                public void run() {
                    Button button = findViewById(R.id.buy_button);
                    button.setText(getString(R.string.purchased));

                    ViewGroup viewGroup = findViewById(R.id.purchase_layout);
                    // The colour value is stored as an integer resource.
                    viewGroup.setBackgroundColor(getResources().getInteger(R.integer.darkGreen));
                }
            };
            handler.postDelayed(purchasedRunnable, 1300);
        }
    }
}
