// Stand-in for the Brightcove cast plugin (not served by any registry; a cast device): the custom data sent to a cast receiver (never sent here).
package com.brightcove.cast.model;

import android.content.Context;

public final class BrightcoveCastCustomData {

    private BrightcoveCastCustomData() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Every setter drops its value, so build() carries none; the real builder puts them into
         * the custom data.
         */
        public Builder setAccountId(String accountId) {
            return this;
        }

        public Builder setPolicyKey(String policyKey) {
            return this;
        }

        public Builder setBrightcoveAuthorizationToken(String token) {
            return this;
        }

        public Builder setAdConfigId(String adConfigId) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public BrightcoveCastCustomData build() {
            return new BrightcoveCastCustomData();
        }
    }
}
