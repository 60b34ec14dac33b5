// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): the video view's captions controller.
package com.brightcove.player.captioning;

public class ClosedCaptioningController {

    private final LoadCaptionsService loadCaptionsService = new LoadCaptionsService();

    public LoadCaptionsService getLoadCaptionsService() {
        return loadCaptionsService;
    }
}
