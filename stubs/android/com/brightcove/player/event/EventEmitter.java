// Stand-in for the Brightcove player SDK's EventEmitter (not served by any registry): listeners per
// event type (on, once, off), delivered synchronously on the emitting thread in the order they
// were added; request/respond pass an event to its listeners and back to the requester.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private int nextToken = 1;

    /** Adds a listener for {@code type}; the returned token removes it with off(). */
    public synchronized int on(String type, EventListener listener) {
        return add(type, listener, false);
    }

    /** Adds a listener that is removed after its first event. */
    public synchronized int once(String type, EventListener listener) {
        return add(type, listener, true);
    }

    public synchronized void off(String type, int token) {
        List<Registration> list = listeners.get(type);
        if (list != null) {
            for (Iterator<Registration> it = list.iterator(); it.hasNext(); ) {
                if (it.next().token == token) {
                    it.remove();
                }
            }
        }
    }

    public void emit(String type) {
        emit(type, null);
    }

    public void emit(String type, Map<String, ?> properties) {
        dispatch(new Event(type, properties));
    }

    /** Emits an event whose listeners answer it with respond(event), which reaches {@code responder}. */
    public void request(String type, Map<String, ?> properties, EventListener responder) {
        Event event = new Event(type, properties);
        event.responder = responder;
        dispatch(event);
    }

    /** Hands a requested event (with the properties its listener added) back to its requester, once. */
    public void respond(Event event) {
        EventListener responder = event.responder;
        event.responder = null;
        if (responder != null) {
            responder.processEvent(event);
        }
    }

    private int add(String type, EventListener listener, boolean once) {
        int token = nextToken++;
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(new Registration(token, listener, once));
        return token;
    }

    private void dispatch(Event event) {
        List<Registration> current;
        synchronized (this) {
            List<Registration> list = listeners.get(event.getType());
            if (list == null) {
                return;
            }
            current = new ArrayList<>(list);
            for (Registration registration : current) {
                if (registration.once) {
                    list.remove(registration);
                }
            }
        }
        for (Registration registration : current) {
            registration.listener.processEvent(event);
        }
    }
}
