// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): reports seeks across ad breaks (an empty timeline has none).
package com.brightcove.ssai.seek;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.timeline.Timeline;

import java.util.ArrayList;
import java.util.List;

public class SeekManager {

    /** Told about seeks across ad breaks (never, with an empty timeline). */
    public interface SeekListener {
    }

    private final List<SeekListener> seekListeners = new ArrayList<>();

    public SeekManager(EventEmitter eventEmitter, Timeline timeline) {
    }

    public void addSeekListener(SeekListener listener) {
        seekListeners.add(listener);
    }

    public void removeListeners() {
        seekListeners.clear();
    }
}
