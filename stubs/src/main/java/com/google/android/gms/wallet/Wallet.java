// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): the entry point that makes a PaymentsClient.
package com.google.android.gms.wallet;

import android.content.Context;

public final class Wallet {

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        // Context and options are ignored here; the real method builds a client bound to both.
        return new PaymentsClient();
    }

    /** The Google Pay environment (WalletConstants.ENVIRONMENT_TEST). */
    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
