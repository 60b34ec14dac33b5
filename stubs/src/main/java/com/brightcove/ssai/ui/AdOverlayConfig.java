// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): which counters the ad overlay shows.
package com.brightcove.ssai.ui;

public final class AdOverlayConfig {

    private AdOverlayConfig() {
    }

    public static final class Builder {

        public Builder setRemainingAdBreakDurationEnabled(boolean enabled) {
            return this;
        }

        public Builder setNumberOfRemainingAdsEnabled(boolean enabled) {
            return this;
        }

        public Builder setRemainingAdDurationEnabled(boolean enabled) {
            return this;
        }

        public AdOverlayConfig build() {
            return new AdOverlayConfig();
        }
    }
}
