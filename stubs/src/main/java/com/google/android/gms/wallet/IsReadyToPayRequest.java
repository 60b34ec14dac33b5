// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): the isReadyToPay request.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {

    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    /** Keeps the JSON as given; nothing reads it. */
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
