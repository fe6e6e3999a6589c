// Stand-in for the Phoenix channels client (org.phoenixframework.channels): a topic on a socket.
// join/leave/push send messages and give back a Push for the reply; other messages for the topic
// go to the callbacks bound with on(event, ...).
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel {

    private final Socket socket;
    private final String topic;
    private final JsonNode joinPayload;
    private final Map<String, List<IMessageCallback>> bindings = new ConcurrentHashMap<>();
    private final Map<String, Push> awaitingReply = new ConcurrentHashMap<>();

    Channel(Socket socket, String topic, JsonNode joinPayload) {
        this.socket = socket;
        this.topic = topic;
        this.joinPayload = joinPayload;
    }

    public Socket getSocket() {
        return socket;
    }

    public String getTopic() {
        return topic;
    }

    public Push join() throws IOException {
        return push(ChannelEvent.JOIN.getPhxEvent(), joinPayload);
    }

    /** Leaves the topic; once the server answers ok, the channel's phx_close callbacks run. */
    public Push leave() throws IOException {
        return push(ChannelEvent.LEAVE.getPhxEvent(), null).receive("ok", new IMessageCallback() {
            @Override
            public void onMessage(Envelope envelope) {
                trigger(new Envelope(topic, ChannelEvent.CLOSE.getPhxEvent(), null, envelope.getRef()));
                socket.remove(Channel.this);
            }
        });
    }

    public Push push(String event) throws IOException {
        return push(event, null);
    }

    public Push push(String event, JsonNode payload) throws IOException {
        Push push = new Push(this, event, payload);
        push.send();
        return push;
    }

    public Channel on(String event, IMessageCallback callback) {
        List<IMessageCallback> list = bindings.get(event);
        if (list == null)
            bindings.put(event, list = new CopyOnWriteArrayList<>());
        list.add(callback);
        return this;
    }

    public Channel off(String event) {
        bindings.remove(event);
        return this;
    }

    void awaitReply(Push push) {
        awaitingReply.put(push.getRef(), push);
    }

    /** A message for this topic: a reply goes to its push, anything else to the event's callbacks. */
    void trigger(Envelope envelope) {
        if (ChannelEvent.REPLY.getPhxEvent().equals(envelope.getEvent()) && envelope.getRef() != null) {
            Push push = awaitingReply.remove(envelope.getRef());
            if (push != null)
                push.matchReceive(envelope);
            return;
        }
        List<IMessageCallback> list = bindings.get(envelope.getEvent());
        if (list != null)
            for (IMessageCallback callback : new ArrayList<>(list))
                callback.onMessage(envelope);
    }
}
