// Stand-in for the app's Play Store billing helper (billing is not rebuilt): one purchase.
package com.eldanix.videos.inAppPurchase;

/**
 * A purchased item: its sku and the developer payload it was bought with.
 */
public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku) {
        this(sku, "");
    }

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
