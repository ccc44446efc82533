// Stand-in for the maker's SDK (com.core.sdk): a party that sends events and receives those addressed to its Location.
package com.core.sdk.core;

public interface MessageSendListener {

    void sendEvent(BaseEvent event);

    /** Called on the sender's thread for each event addressed to getLocation() or to Location.any. */
    void executeEvent(BaseEvent event);

    Location getLocation();
}
