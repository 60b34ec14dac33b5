// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): a listener for a stream's text metadata (never called by the stand-in).
package com.brightcove.player.metadata;

public interface TextInformationFrameListener {

    TextInformationFrameListener DISABLED = new TextInformationFrameListener() {
    };
}
