// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): the base of components that listen to and emit player events.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComponent {

    protected EventEmitter eventEmitter;
    private final List<Object[]> onceListeners = new ArrayList<>();

    /**
     * componentClass is ignored; the real SDK wraps the emitter to check events against the
     * class's Emits and ListensFor annotations.
     */
    protected AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
        this.eventEmitter = eventEmitter;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    /** Listens for the next event of {@code eventType} only. */
    protected void addOnceListener(String eventType, EventListener listener) {
        onceListeners.add(new Object[]{eventType, eventEmitter.once(eventType, listener)});
    }

    /** Removes the listeners this component added (subclasses also tear down their own). */
    public void removeListeners() {
        for (Object[] listener : onceListeners) eventEmitter.off((String) listener[0], (Integer) listener[1]);
        onceListeners.clear();
    }
}
