// Stand-in for the Brightcove cast plugin (not served by any registry; a cast device): the player's cast component; there is never a cast device here.
package com.brightcove.cast;

import android.content.Context;
import android.view.Menu;

import com.brightcove.cast.model.BrightcoveCastCustomData;
import com.brightcove.player.event.EventEmitter;
import com.google.android.gms.cast.framework.CastContext;

public class GoogleCastComponent {

    private GoogleCastComponent() {
    }

    /** Does nothing: no cast device is ever found, so there is no cast button to show. */
    public static void setUpMediaRouteButton(Context context, Menu menu) {
    }

    /** True only if the real CastContext has a current cast session. */
    public boolean isSessionAvailable() {
        try {
            CastContext castContext = CastContext.getSharedInstance();
            return castContext != null && castContext.getSessionManager().getCurrentCastSession() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static final class Builder {

        public Builder(EventEmitter eventEmitter, Context context) {
        }

        /**
         * The stub ignores this and every other builder setting, so build() returns an
         * unconfigured component; the real builder applies them to casting.
         */
        public Builder setAutoPlay(boolean autoPlay) {
            return this;
        }

        public Builder setEnableCustomData(boolean enableCustomData) {
            return this;
        }

        public Builder setCustomData(BrightcoveCastCustomData customData) {
            return this;
        }

        public GoogleCastComponent build() {
            return new GoogleCastComponent();
        }
    }
}
