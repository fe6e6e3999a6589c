// Stand-in for the Phoenix channels client (org.phoenixframework.channels): a message for a channel
// event or a push reply.
package org.phoenixframework.channels;

public interface IMessageCallback {
    void onMessage(Envelope envelope);
}
