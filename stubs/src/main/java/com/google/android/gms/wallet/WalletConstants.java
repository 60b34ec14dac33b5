// Stand-in for Google Pay (play-services-wallet, not served by any registry; a billing service): the environment constants.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
