// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): an event listener.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
