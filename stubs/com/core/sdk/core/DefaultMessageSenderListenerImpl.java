// Stand-in for the maker's SDK (com.core.sdk): the application's event bus, a registry of receivers by Location.
package com.core.sdk.core;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMessageSenderListenerImpl {

    private final List<MessageSendListener> listeners = new CopyOnWriteArrayList<>();

    public void register(MessageSendListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(MessageSendListener listener) {
        listeners.remove(listener);
    }

    /** Delivers the event, on the calling thread, to each receiver at its "to" Location (all of them for Location.any). */
    public void sendEvent(BaseEvent event) {
        if (event == null || event.getTo() == null) return;
        for (MessageSendListener listener : listeners) {
            if (event.getTo() == Location.any || event.getTo().equals(listener.getLocation())) {
                try {
                    listener.executeEvent(event);
                } catch (RuntimeException e) {
                    Log.e("MessageSender", "event " + event.getWhat() + " failed at " + listener.getLocation(), e);
                }
            }
        }
    }
}
