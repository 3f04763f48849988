/*
 * Extensions that register or unregister a subscriber only when its state differs; both act on
 * EventBus.getDefault(), not the receiver instance.
 */
package net.alsatro.english.util

import org.greenrobot.eventbus.EventBus

/**
 * Subscribe to Eventbus
 */
fun EventBus.subscribe(subscriber:Any){
    if (!EventBus.getDefault().isRegistered(subscriber)) {
        EventBus.getDefault().register(subscriber)
    }
}

/**
 * Unregistering Eventbus
 */
fun EventBus.unsubscribe(subscriber:Any){
    if (EventBus.getDefault().isRegistered(subscriber)) {
        EventBus.getDefault().unregister(subscriber)
    }
}
