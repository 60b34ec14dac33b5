// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): the media controller, which inflates its controls layout into the video view.
package com.brightcove.player.mediacontroller;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {

    /** Inflates {@code layoutResId} into {@code videoView} (attached to it). */
    public BrightcoveMediaController(BaseVideoView videoView, int layoutResId) {
        // Only inflates; the real controller also wires the controls to the player and shows and
        // hides them.
        LayoutInflater.from(videoView.getContext()).inflate(layoutResId, videoView, true);
    }

    /** True on a TV (UI mode type television). */
    public static boolean checkTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
