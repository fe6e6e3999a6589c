// Stand-in for the Phoenix channels client (org.phoenixframework.channels): one Phoenix V1 message
// {"topic", "event", "payload", "ref"}.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public class Envelope {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final String topic;
    private final String event;
    private final JsonNode payload;
    private final String ref;

    public Envelope(String topic, String event, JsonNode payload, String ref) {
        this.topic = topic;
        this.event = event;
        this.payload = payload;
        this.ref = ref;
    }

    static Envelope fromJson(String text) throws IOException {
        JsonNode node = MAPPER.readTree(text);
        JsonNode ref = node.get("ref");
        return new Envelope(node.path("topic").asText(null), node.path("event").asText(null), node.get("payload"),
                ref == null || ref.isNull() ? null : ref.asText());
    }

    String toJson() {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("topic", topic);
        node.put("event", event);
        node.set("payload", payload != null ? payload : MAPPER.createObjectNode());
        node.put("ref", ref);
        return node.toString();
    }

    public String getTopic() {
        return topic;
    }

    public String getEvent() {
        return event;
    }

    public JsonNode getPayload() {
        return payload;
    }

    public String getRef() {
        return ref;
    }

    /** The status of a reply ("ok", "error"), or null. */
    public String getResponseStatus() {
        return payload == null ? null : payload.path("status").asText(null);
    }

    /** The reason of an error: the reply's response.reason, else a top-level reason; or null. */
    public String getReason() {
        if (payload == null)
            return null;
        JsonNode reason = payload.path("response").get("reason");
        if (reason == null)
            reason = payload.get("reason");
        return reason == null || reason.isNull() ? null : reason.asText();
    }

    @Override
    public String toString() {
        return "Envelope{topic='" + topic + "', event='" + event + "', payload=" + payload + ", ref='" + ref + "'}";
    }
}
