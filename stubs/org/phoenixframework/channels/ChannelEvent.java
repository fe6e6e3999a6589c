// Stand-in for the Phoenix channels client (org.phoenixframework.channels): the protocol's own
// channel events and their names on the wire.
package org.phoenixframework.channels;

public enum ChannelEvent {
    CLOSE("phx_close"),
    JOIN("phx_join"),
    REPLY("phx_reply"),
    LEAVE("phx_leave");

    private final String phxEvent;

    ChannelEvent(String phxEvent) {
        this.phxEvent = phxEvent;
    }

    public String getPhxEvent() {
        return phxEvent;
    }
}
