/*
 * Answers chat requests from in-memory state: form posts to the init and profile paths and
 * websocket messages are each tied to a User found from the session token through Accounts, and an
 * unknown token gets an error body or a 403 upgrade. receive() handles Phoenix joins, leaves and
 * heartbeats, and hands other events to push(), which starts conversations, stores and pages
 * messages, and records seen marks and blocks. Changes are sent by event() to every socket the
 * concerned user has joined. Message ids are time-based UUIDs whose timestamps order and filter
 * the messages, in pages of twenty. Most methods that touch the static maps and lists synchronize
 * on the class.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the chat server (https://chat.app.example): POST /api/init and /api/profile, and
 * the Phoenix V1 websocket at /socket/websocket with its user:<id> channel. Users are the
 * signed-in phones of Accounts (the chat token is the session token); conversations are about a
 * post of Posts between the user who starts one and the post's owner; the starting user knows it
 * by the post's token. Pushes are answered from
 * this in-memory state, and the events go to the joined sockets of the users they concern.
 */
public final class ChatServer {

    /** Zero time: the seen boundary of a conversation nobody has read yet. */
    static final String NOTHING_SEEN = "00000000-0000-1000-8000-000000000000";
    private static final int PAGE = 20;
    /** 1970 in the 100 ns units of time-based UUIDs, which count from 1582. */
    private static final long EPOCH = 0x01B21DD213814000L;

    static final class User {
        final String id;
        final String phone;
        String name = "";
        final Set<String> blocked = new HashSet<>();
        final List<WebSocket> sockets = new ArrayList<>();

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        JSONObject json() throws Exception {
            return new JSONObject().put("id", id).put("name", name).put("avatar", JSONObject.NULL);
        }
    }

    static final class Conversation {
        final String id = uuid();
        final User buyer;
        final User seller;
        final JSONObject post;
        final List<JSONObject> messages = new ArrayList<>();
        final Map<User, String> seenTo = new HashMap<>();

        Conversation(User buyer, User seller, JSONObject post) {
            this.buyer = buyer;
            this.seller = seller;
            this.post = post;
        }

        User peerOf(User user) {
            return user == buyer ? seller : buyer;
        }

        /** The id user knows it by: the buyer by the post's token (as the app starts it), the seller by its own. */
        String idFor(User user) throws Exception {
            return user == buyer ? post.getString("token") : id;
        }

        /** The conversation as user sees it. */
        JSONObject json(User user) throws Exception {
            JSONObject metadata = new JSONObject().put("id", post.getString("token"))
                    .put("title", post.optString("title")).put("thumbnail", post.has("thumbnail") ? post.get("thumbnail") : JSONObject.NULL)
                    .put("desc", post.optString("description"));
            JSONObject last = messages.isEmpty() ? null : message(this, messages.get(messages.size() - 1), user);
            return new JSONObject().put("id", idFor(user)).put("peer", peerOf(user).json())
                    .put("owner_seen_to", seenTo.getOrDefault(user, NOTHING_SEEN))
                    .put("peer_seen_to", seenTo.getOrDefault(peerOf(user), NOTHING_SEEN))
                    .put("metadata", metadata).put("from_me", user == buyer)
                    .put("status", Posts.get(post.getString("token")) == null ? "deleted" : "active")
                    .put("last_message", last == null ? JSONObject.NULL : last);
        }
    }

    private static final Map<String, User> usersByPhone = new HashMap<>();
    private static final Map<String, User> usersById = new HashMap<>();
    private static final List<Conversation> conversations = new ArrayList<>();
    private static long lastTime;

    private ChatServer() {
    }

    static void install() throws Exception {
        StandIns.route("chat.app.example", "/api/init", request -> answer(ChatServer::init, request));
        StandIns.route("chat.app.example", "/api/profile", request -> answer(ChatServer::profile, request));
        StandIns.route("chat.app.example", "/socket/websocket", ChatServer::upgrade);
    }

    interface Form {
        JSONObject handle(HttpUrl form, User user) throws Exception;
    }

    private static MockResponse answer(Form handler, RecordedRequest request) {
        try {
            HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
            User user = userOf(form.queryParameter("token"));
            JSONObject body = user == null ? new JSONObject().put("status", "error").put("reason", "invalid_token")
                    : handler.handle(form, user);
            return new MockResponse().setBody(body.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized JSONObject init(HttpUrl form, User user) throws Exception {
        return new JSONObject().put("status", "ok").put("token", form.queryParameter("token"))
                .put("servers", new JSONArray().put("chat.app.example")).put("user", user.json());
    }

    private static synchronized JSONObject profile(HttpUrl form, User user) throws Exception {
        String name = form.queryParameter("name");
        if (name == null || name.trim().isEmpty()) {
            return new JSONObject().put("status", "error").put("reason", "invalid_name");
        }
        user.name = name.trim();
        event(user, new JSONObject().put("event_type", 12).put("profile", user.json()));
        return new JSONObject().put("status", "ok").put("user", user.json());
    }

    /** The chat user of a session token of Accounts, made on first use; or null. */
    static synchronized User userOf(String token) {
        String phone = Accounts.userOf(token);
        return phone == null ? null : userOfPhone(phone);
    }

    static synchronized User userOfPhone(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User(String.valueOf(usersByPhone.size() + 1), phone);
            usersByPhone.put(phone, user);
            usersById.put(user.id, user);
        }
        return user;
    }

    private static MockResponse upgrade(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("token");
        User user = userOf(token);
        if (user == null) {
            return new MockResponse().setResponseCode(403);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                try {
                    receive(user, token, socket, new JSONObject(text));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                gone(user, socket);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                gone(user, socket);
            }
        });
    }

    private static synchronized void gone(User user, WebSocket socket) {
        user.sockets.remove(socket);
    }

    /** One Phoenix message from user, on the socket of session token: a join, heartbeat, leave or push, answered with its reply. */
    static synchronized void receive(User user, String token, WebSocket socket, JSONObject message) throws Exception {
        String topic = message.getString("topic");
        String event = message.getString("event");
        JSONObject payload = message.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        Object reply;
        if (topic.equals("phoenix") || event.equals("phx_leave")) {
            reply = new JSONObject();
            if (event.equals("phx_leave")) {
                user.sockets.remove(socket);
            }
        } else if (!topic.equals("user:" + user.id)) {
            reply = "unauthorized";
        } else if (event.equals("phx_join")) {
            user.sockets.add(socket);
            reply = new JSONObject();
        } else {
            reply = push(user, token, event, payload);
        }
        JSONObject answer = reply instanceof String
                ? new JSONObject().put("status", "error").put("response", new JSONObject().put("reason", reply))
                : new JSONObject().put("status", "ok").put("response", reply);
        socket.send(new JSONObject().put("topic", topic).put("event", "phx_reply").put("payload", answer)
                .put("ref", message.opt("ref")).toString());
    }

    /** The response to a push on the user's channel (from the socket of session token), or the reason it is refused. */
    private static Object push(User user, String token, String event, JSONObject payload) throws Exception {
        Conversation conversation = find(user, payload.optString("conversation_id"));
        if (event.startsWith("conversation:") && !event.equals("conversation:init.state") && conversation == null) {
            return "invalid_conversation";
        }
        switch (event) {
            case "init:get.state": {
                JSONArray list = new JSONArray();
                for (Conversation c : conversations) {
                    if ((c.buyer == user || c.seller == user) && !c.messages.isEmpty()) {
                        list.put(c.json(user));
                    }
                }
                return new JSONObject().put("conversations", list).put("blocked_peers", new JSONArray(user.blocked));
            }
            case "conversation:init.state":
                return start(user, payload.getString("conversation_id"));
            case "conversation:get.messages":
                return new JSONObject().put("messages", messages(user, Collections.singletonList(conversation),
                        payload.optString("from_id"), payload.optString("to_id"), true));
            case "user:get.messages": {
                List<Conversation> own = new ArrayList<>();
                for (Conversation c : conversations) {
                    if (c.buyer == user || c.seller == user) {
                        own.add(c);
                    }
                }
                return new JSONObject().put("messages", messages(user, own, payload.optString("from_id"), "", false));
            }
            case "conversation:send.text":
                return send(user, conversation, payload.optString("text"), payload.optString("reference"));
            case "conversation:send.seen": {
                String id = payload.getString("message_id");
                conversation.seenTo.put(user, id);
                JSONObject seen = new JSONObject().put("event_type", 10).put("message_id", id);
                User peer = conversation.peerOf(user);
                event(peer, new JSONObject(seen.toString()).put("from_me", false).put("conversation_id", conversation.idFor(peer)));
                event(user, seen.put("from_me", true).put("conversation_id", conversation.idFor(user)));
                return new JSONObject();
            }
            case "conversation:send.typing":
                event(conversation.peerOf(user), new JSONObject().put("event_type", 11)
                        .put("conversation_id", conversation.idFor(conversation.peerOf(user))).put("typing", payload.optBoolean("typing")));
                return new JSONObject();
            case "user:block.peer":
            case "user:unblock.peer": {
                User peer = usersById.get(payload.optString("peer_id"));
                if (peer == null) {
                    return "peer_not_found";
                }
                boolean block = event.equals("user:block.peer");
                if (block) {
                    user.blocked.add(peer.id);
                } else {
                    user.blocked.remove(peer.id);
                }
                event(user, new JSONObject().put("event_type", 13).put("peer_id", peer.id)
                        .put("change", block ? "blocked" : "unblocked"));
                return new JSONObject();
            }
            case "user:revoke.session":
                return Accounts.revoke(payload.optString("id", token), user.phone) ? new JSONObject() : "session_not_found";
            default:
                return "unknown_event";
        }
    }

    /** The conversation user knows by id, or null. */
    private static Conversation find(User user, String id) throws Exception {
        for (Conversation c : conversations) {
            if ((c.buyer == user || c.seller == user) && c.idFor(user).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The conversation about the post whose token is given, started by user unless it exists. */
    private static Object start(User user, String id) throws Exception {
        Conversation existing = find(user, id);
        if (existing != null) {
            return existing.json(user);
        }
        JSONObject post = Posts.get(id);
        if (post == null) {
            return "invalid_conversation";
        }
        if (!post.has("owner")) {
            return "peer_not_found";
        }
        User seller = userOfPhone(post.getString("owner"));
        if (seller == user) {
            return "invalid_conversation";
        }
        if (seller.blocked.contains(user.id)) {
            return "blocked";
        }
        if (user.blocked.contains(seller.id)) {
            return "blocked_by_me";
        }
        Conversation conversation = new Conversation(user, seller, post);
        conversations.add(conversation);
        return conversation.json(user);
    }

    private static Object send(User user, Conversation conversation, String text, String reference) throws Exception {
        User peer = conversation.peerOf(user);
        if (peer.blocked.contains(user.id)) {
            return "blocked";
        }
        if (user.blocked.contains(peer.id)) {
            return "blocked_by_me";
        }
        if (text.trim().isEmpty()) {
            return "message_too_short";
        }
        if (text.length() > 1000) {
            return "message_too_long";
        }
        String id = uuid();
        JSONObject message = new JSONObject().put("id", id).put("from", user.id)
                .put("sent_at", (time(id) - EPOCH) / 10).put("data", text).put("type", 1);
        conversation.messages.add(message);
        if (conversation.messages.size() == 1) {
            JSONObject change = conversation.json(peer).put("event_type", 14).put("change", "new");
            event(peer, change);
        }
        event(peer, new JSONObject().put("event_type", 1).put("conversation_id", conversation.idFor(peer))
                .put("message", message(conversation, message, peer)));
        return message(conversation, message, user).put("reference", reference);
    }

    /** The messages of the conversations after fromId and before toId, oldest first unless descending. */
    private static JSONArray messages(User user, List<Conversation> list, String fromId, String toId, boolean descending)
            throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (Conversation c : list) {
            for (JSONObject m : c.messages) {
                long time = time(m.getString("id"));
                if ((fromId.isEmpty() || time > time(fromId)) && (toId.isEmpty() || time < time(toId))) {
                    found.add(message(c, m, user));
                }
            }
        }
        found.sort((a, b) -> Long.compare(time(a.optString("id")), time(b.optString("id"))));
        if (descending) {
            Collections.reverse(found);
        }
        JSONArray page = new JSONArray();
        for (JSONObject m : found.subList(0, Math.min(PAGE, found.size()))) {
            page.put(m);
        }
        return page;
    }

    /** A stored message as user sees it. */
    private static JSONObject message(Conversation conversation, JSONObject stored, User user) throws Exception {
        JSONObject json = new JSONObject(stored.toString()).put("conversation_id", conversation.idFor(user));
        json.put("from_me", json.remove("from").equals(user.id));
        return json;
    }

    /** Pushes an "event" to every joined socket of user. */
    private static void event(User user, JSONObject payload) throws Exception {
        String text = new JSONObject().put("topic", "user:" + user.id).put("event", "event").put("payload", payload)
                .put("ref", JSONObject.NULL).toString();
        for (WebSocket socket : user.sockets) {
            socket.send(text);
        }
    }

    private static long time(String uuid) {
        return UUID.fromString(uuid).timestamp();
    }

    /** A new time-based (version 1) UUID, a microsecond or more later than every earlier one. */
    static synchronized String uuid() {
        long time = Math.max(lastTime + 10, System.currentTimeMillis() * 10000 + EPOCH);
        lastTime = time;
        long high = (time << 32) | ((time >>> 16) & 0xFFFF0000L) | 0x1000 | ((time >>> 48) & 0x0FFF);
        return new UUID(high, 0x8000000000000001L).toString();
    }
}
