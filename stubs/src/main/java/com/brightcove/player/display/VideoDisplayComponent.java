// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): the video view's display, which takes a stream-metadata listener.
package com.brightcove.player.display;

import com.brightcove.player.metadata.TextInformationFrameListener;

public class VideoDisplayComponent {

    private TextInformationFrameListener textInformationFrameListener = TextInformationFrameListener.DISABLED;

    /** The stand-in plays no stream, so the listener is kept but never called. */
    public void setTextInformationFrameListener(TextInformationFrameListener listener) {
        textInformationFrameListener = listener;
    }
}
