// Stand-in for the app's Play Store billing helper (billing is not rebuilt): the result of a billing call.
package com.eldanix.videos.inAppPurchase;

/**
 * A billing response code (0 = OK) and its message.
 */
public class BillingResult {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
