// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): event type names.
package com.brightcove.player.event;

public final class EventType {

    /** Listeners registered for ALL receive every event. */
    public static final String ALL = "*";

    // emitted by the stand-in video view
    public static final String DID_SELECT_SOURCE = "didSelectSource";
    public static final String DID_SET_SOURCE = "didSetSource";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_SEEK_TO = "didSeekTo";

    // listened for or emitted by the app
    public static final String CONFIGURATION_CHANGED = "configurationChanged";
    public static final String DID_HIDE_MEDIA_CONTROLS = "didHideMediaControls";
    public static final String DID_SHOW_MEDIA_CONTROLS = "didShowMediaControls";
    public static final String CAPTION = "caption";
    public static final String CAPTIONS_AVAILABLE = "captionsAvailable";
    public static final String CAPTIONS_DIALOG_OK = "captionsDialogOk";
    public static final String CAPTIONS_DIALOG_SETTINGS = "captionsDialogSettings";
    public static final String CAPTIONS_LANGUAGES = "captionsLanguages";
    public static final String TOGGLE_CLOSED_CAPTIONS = "toggleClosedCaptions";
    public static final String DID_LOAD_CLOSED_CAPTIONS = "didLoadClosedCaptions";
    public static final String CLOSED_CAPTIONING_ERROR = "closedCaptioningError";
    public static final String SELECT_CLOSED_CAPTION_TRACK = "selectClosedCaptionTrack";

    private EventType() {
    }
}
