/*
 * Maps a Jackson tree node onto Peer's annotated constructor, using a fresh ObjectMapper for each
 * call; a JsonProcessingException is printed and null is returned.
 */
package ir.briravik.chat.data.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class PeerJson {

    public static Peer parsePeer(JsonNode peer) {
        ObjectMapper mapper = new ObjectMapper();
        Peer user = null;
        try {
            user = mapper.treeToValue(peer, Peer.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return user;
    }
}
