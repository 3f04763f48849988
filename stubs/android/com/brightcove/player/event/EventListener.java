// Stand-in for the Brightcove player SDK's EventListener (not served by any registry): receives
// the events of one type from an EventEmitter.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
