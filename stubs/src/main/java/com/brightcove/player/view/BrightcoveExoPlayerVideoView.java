// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): the ExoPlayer-based video view, usable from XML.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
