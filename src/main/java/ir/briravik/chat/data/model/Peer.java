/*
 * Chat participant with an avatar, an id and a name. Jackson builds it through the annotated
 * constructor; it can also be built directly from an org.json object.
 */
package ir.briravik.chat.data.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.json.JSONObject;

public class Peer {
    public String avatar;
    public String id;
    public String name;
    @JsonCreator
    public Peer(@JsonProperty("avatar") String avatar, @JsonProperty("id") String id, @JsonProperty("name") String name) {
        this.avatar = avatar;
        this.id = id;
        this.name = name;
    }

    /**
     * optString turns each missing key into an empty string rather than null.
     */
    public Peer(JSONObject peer) {
        this.avatar = peer.optString("avatar");
        this.id = peer.optString("id");
        this.name = peer.optString("name");
    }
}
