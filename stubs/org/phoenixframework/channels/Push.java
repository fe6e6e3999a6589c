// Stand-in for the Phoenix channels client (org.phoenixframework.channels): one message pushed on a
// channel; its reply (the phx_reply with the same ref) goes to the callbacks registered for the
// reply's status.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Push {

    private final Channel channel;
    private final String event;
    private final JsonNode payload;
    private final Map<String, List<IMessageCallback>> hooks = new LinkedHashMap<>();
    private String ref;
    private Envelope reply;

    Push(Channel channel, String event, JsonNode payload) {
        this.channel = channel;
        this.event = event;
        this.payload = payload;
    }

    /** Calls the callback with the reply when its status is the given one (at once if already here). */
    public Push receive(String status, IMessageCallback callback) {
        synchronized (this) {
            if (reply == null) {
                List<IMessageCallback> list = hooks.get(status);
                if (list == null)
                    hooks.put(status, list = new ArrayList<>());
                list.add(callback);
                return this;
            }
        }
        if (status.equals(reply.getResponseStatus()))
            callback.onMessage(reply);
        return this;
    }

    String getRef() {
        return ref;
    }

    void send() throws IOException {
        Socket socket = channel.getSocket();
        ref = socket.makeRef();
        channel.awaitReply(this);
        socket.push(new Envelope(channel.getTopic(), event, payload, ref));
    }

    void matchReceive(Envelope envelope) {
        List<IMessageCallback> callbacks;
        synchronized (this) {
            reply = envelope;
            List<IMessageCallback> list = hooks.get(envelope.getResponseStatus());
            callbacks = list == null ? new ArrayList<IMessageCallback>() : new ArrayList<>(list);
        }
        for (IMessageCallback callback : callbacks)
            callback.onMessage(envelope);
    }
}
