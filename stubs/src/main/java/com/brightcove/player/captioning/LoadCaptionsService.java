// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): loads captions files (the stand-in renders no captions).
package com.brightcove.player.captioning;

import android.net.Uri;

public class LoadCaptionsService {

    /** Does nothing: the stand-in renders no captions. */
    public void loadCaptions(Uri uri, String mimeType) {
    }
}
