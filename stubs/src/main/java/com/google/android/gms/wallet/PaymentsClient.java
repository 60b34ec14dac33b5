// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): a client that is never ready to pay.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PaymentsClient {

    PaymentsClient() {
    }

    /** Always false: there is no Google Pay on this host. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // The request is ignored; the real client checks its payment methods with Google Play
        // services before answering.
        return Tasks.forResult(false);
    }
}
