// Stand-in for the Brightcove cast plugin (not served by any registry; a cast device): messages to the cast receiver.
package com.brightcove.cast.util;

import com.brightcove.cast.model.SplashScreen;
import com.google.android.gms.cast.framework.CastSession;

public final class BrightcoveChannelUtil {

    private BrightcoveChannelUtil() {
    }

    /** Does nothing: the stand-in has no receiver channel. */
    public static void castSplashScreen(CastSession castSession, SplashScreen splashScreen) {
    }
}
