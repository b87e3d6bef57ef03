// Stand-in for the app's Play Store billing helper (billing is not rebuilt): setup succeeds,
// the inventory is empty unless a test adds a purchase, and every purchase flow ends unpaid.
package com.eldanix.videos.inAppPurchase;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing calls of the app. Callbacks run synchronously.
 */
public class BillingHelper {

    /** Purchases a test has added; nothing in the app adds any. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the next inventory queries report this purchase as owned. */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only: removes every purchase added by addPurchaseForTest. */
    public static synchronized void clearPurchasesForTest() {
        testPurchases.clear();
    }

    /** This stand-in logs nothing. */
    public void setDebugLogging(boolean enable) {
    }

    public void startSetup(SetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(InventoryListener listener) throws BillingException {
        Inventory inventory = new Inventory();
        synchronized (BillingHelper.class) {
            for (Purchase purchase : testPurchases) {
                inventory.addPurchase(purchase);
            }
        }
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."), inventory);
    }

    /** Ends unpaid: reports "user cancelled" and no purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) throws BillingException {
        listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_USER_CANCELED, "User cancelled."), null);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when a billing call cannot start (never by this stand-in). */
    public static class BillingException extends Exception {
        public BillingException(String message) {
            super(message);
        }
    }
}
