// Stand-in for the Brightcove SSAI plugin (not served by any registry; an ad service): the playhead ticker that SSAI observers register with; the stand-in's never ticks.
package com.brightcove.ssai.timeline.ticker;

import java.util.ArrayList;
import java.util.List;

public class Ticker {

    /** Something that follows the playhead. */
    public interface Observer {
    }

    private final List<Observer> observers = new ArrayList<>();

    public void registerObserver(Observer observer) {
        observers.add(observer);
    }

    /** Drops every observer. */
    public void reset() {
        observers.clear();
    }
}
