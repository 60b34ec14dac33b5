// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): the result code and status of a payment sheet.
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class AutoResolveHelper {

    /** The activity result code of a failed payment sheet. */
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /** Always null: no Google Pay sheet is ever shown, so no result intent carries a status. */
    public static Status getStatusFromIntent(Intent data) {
        // Ignores data; Google Pay reads the Status it carries.
        return null;
    }
}
