// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): the payment result, which this host never produces.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /** Always null: no Google Pay sheet is ever shown, so no result intent carries payment data. */
    public static PaymentData getFromIntent(Intent data) {
        // Ignores data; Google Pay reads payment data from it.
        return null;
    }

    public String toJson() {
        return json;
    }
}
