// Stand-in for the Brightcove Player SDK (not served by any registry; a video renderer): delivers emitted events to the listeners of their type.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * emit() calls, on the emitting thread and in registration order, every listener registered for
 * that event type and for {@link EventType#ALL}. A once() listener is dropped before its call.
 */
public class EventEmitter {

    private static final class Registration {
        final int token;
        final String type;
        final EventListener listener;
        final boolean once;

        Registration(int token, String type, EventListener listener, boolean once) {
            this.token = token;
            this.type = type;
            this.listener = listener;
            this.once = once;
        }
    }

    /**
     * The real SDK declares EventEmitter as an interface implemented by EventEmitterImpl; here
     * this class itself holds the registrations.
     */
    private final List<Registration> registrations = new ArrayList<>();
    private int nextToken = 1;

    /** Registers {@code listener} for events of {@code eventType}; returns a token for {@link #off}. */
    public synchronized int on(String eventType, EventListener listener) {
        return register(eventType, listener, false);
    }

    /** Like {@link #on}, for the next such event only. */
    public synchronized int once(String eventType, EventListener listener) {
        return register(eventType, listener, true);
    }

    /** Removes the listener registered for {@code eventType} under {@code token}. */
    public synchronized void off(String eventType, int token) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.token == token && registration.type.equals(eventType)) registrations.remove(i);
        }
    }

    public void emit(String eventType) {
        emit(eventType, null);
    }

    public void emit(String eventType, Map<String, Object> properties) {
        Event event = new Event(eventType, properties);
        List<Registration> targets = new ArrayList<>();
        synchronized (this) {
            for (Registration registration : new ArrayList<>(registrations)) {
                if (registration.type.equals(eventType) || registration.type.equals(EventType.ALL)) {
                    targets.add(registration);
                    if (registration.once) registrations.remove(registration);
                }
            }
        }
        for (Registration registration : targets) registration.listener.processEvent(event);
    }

    private int register(String eventType, EventListener listener, boolean once) {
        int token = nextToken++;
        registrations.add(new Registration(token, eventType, listener, once));
        return token;
    }
}
