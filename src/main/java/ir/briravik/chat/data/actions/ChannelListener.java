/*
 * Callbacks a channel reports: incoming events and open, close, join, leave and error transitions.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.event.Event;

interface ChannelListener {

    void onEvent(Event event);
    void onOpen();
    void onClose();
    void onJoin();
    void onLeave();
    void onError();
}
