/*
 * Drives the app's chat stack end to end under Robolectric: helpers sign users in through two
 * JSON-RPC calls, name them with an HTTP profile POST, start and bind ChatService, and open
 * screens through LoginActivity deep-link intents. Peer plays a second user with its own Phoenix
 * socket and collects the events pushed to it. A test connects the app's user, lets a Peer push
 * channel events or reads what the Peer receives, and then checks the notification manager,
 * ConversationDao, the chat store or the screens. The collecting lists are CopyOnWriteArrayList so
 * callbacks can append while a waitFor condition iterates them.
 */
package ir.briravik.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import ir.briravik.StandInTest;
import ir.briravik.app.LoginActivity;
import ir.briravik.auth.AuthManager;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.data.database.ConversationDao;
import ir.briravik.chat.presentation.view.activity.ConversationListActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;
import ir.briravik.chat.service.ChatService;
import ir.briravik.controller.DeepLinkIntents;
import ir.briravik.d.request.JsonRpcRequest;
import ir.briravik.network.ApiClient;
import ir.briravik.network.ApiMethod;
import ir.briravik.network.RequestCallback;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.Socket;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import standin.Accounts;
import standin.Posts;

/** The chat's data side against the chat server stand-in: the app's user and another user on a socket of their own. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends StandInTest {

    /** A session token of phone, signed in through the backend's SMS code. */
    static String signIn(String phone) {
        // A one-element array gives the anonymous callback and the waitFor lambdas one mutable
        // slot. It holds either the response or the VolleyError, so a failed call makes the cast
        // at the return throw ClassCastException.
        Object[] result = new Object[1];
        RequestCallback callback = new RequestCallback() {
            @Override public void onSuccess(ApiMethod method, Object response) { result[0] = response; }
            @Override public void onFailure(ApiMethod method, VolleyError error) { result[0] = error; }
            // A captcha answer never fills the slot.
            @Override public void onStringResponse(ApiMethod method, String response) { }
        };
        // Step one asks the backend for an SMS code for phone. Its answer is only awaited and is
        // not inspected.
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_USER, callback, phone));
        waitFor(() -> result[0] != null);
        // The slot is cleared so that the second wait does not succeed on the first answer.
        result[0] = null;
        // The confirm call takes two params: the code from Accounts.codeFor, then the phone.
        ApiClient.getInstance().enqueue(new JsonRpcRequest(ApiMethod.AUTHENTICATE_CONFIRM, callback, Accounts.codeFor(phone), phone));
        waitFor(() -> result[0] != null);
        // optString does not throw when the answer lacks a token.
        return ((JSONObject) result[0]).optString("token");
    }

    /** Gives the user of token a chat name (as done from another device); returns the chat user's id. */
    static String name(String token, String name) throws Exception {
        // A blocking OkHttp call on the calling thread posts the session token and the chat name
        // as a form.
        Request request = new Request.Builder().url("https://chat.app.example/api/profile")
                .post(new FormBody.Builder().add("token", token).add("name", name).build()).build();
        // Reads user.id from the JSON answer. A missing key throws JSONException.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("user").getString("id");
    }

    /** Starts the chat service the app starts, for its screens to bind. */
    static void startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the intent the app recorded when it started ChatService and builds the service
        // from it. create() runs onCreate.
        ChatService service = Robolectric.buildService(ChatService.class, shadowOf(app).getNextStartedService()).create().get();
        // Registers this instance's binder for the ChatService component, so later bindService
        // calls from screens reach it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class), service.onBind(null));
    }

    /** Starts the chat service, then signs the app's user in (named, unless name is null). */
    static ChatManager signInApp(String phone, String name) throws Exception {
        // The service exists before any of the auth calls below.
        startService();
        Application app = RuntimeEnvironment.getApplication();
        String token = signIn(phone);
        if (name != null) {
            // The returned chat user id is not needed here.
            name(token, name);
        }
        // AuthManager is given the phone first, then the session token.
        AuthManager.startPhoneRequest(phone);
        AuthManager.authenticate(token);
        return ChatFactory.createChatRepository(app);
    }

    /** Another user, on a Phoenix socket of their own, whose events are collected. */
    static final class Peer {
        /**
         * The chat user id returned by name(). It also forms the channel topic user:<id>.
         */
        final String id;
        /**
         * Holds the payload of each "event" message on the peer's channel. received() scans this
         * list while the socket callback appends to it.
         */
        final List<JsonNode> events = new CopyOnWriteArrayList<>();
        final Channel channel;

        Peer(String phone, String name) throws Exception {
            String token = signIn(phone);
            id = name(token, name);
            // The socket authenticates by the session token in its query string.
            Socket socket = new Socket("wss://chat.app.example/socket/websocket?token=" + token);
            socket.connect();
            channel = socket.chan("user:" + id, null);
            // The handler is registered before join(), so events pushed right after joining are
            // collected too.
            channel.on("event", envelope -> events.add(envelope.getPayload()));
            channel.join();
        }

        /** Pushes event on the peer's channel; returns the reply's payload. */
        JsonNode call(String event, JSONObject payload) throws Exception {
            // The same one-slot pattern as signIn. Both ok and error replies fill the slot, so
            // callers must read the payload to tell them apart.
            JsonNode[] reply = new JsonNode[1];
            // Channel.push takes a Jackson JsonNode, so the org.json payload goes through its
            // string form.
            channel.push(event, new ObjectMapper().readTree(payload.toString())).receive("ok", envelope -> reply[0] = envelope.getPayload())
                    .receive("error", envelope -> reply[0] = envelope.getPayload());
            waitFor(() -> reply[0] != null);
            return reply[0];
        }
    }

    /**
     * Only events published after this subscription are collected, so a test records before the
     * action it expects an event from.
     */
    private static List<ChatEvent> record(ChatManager chat) {
        List<ChatEvent> events = new CopyOnWriteArrayList<>();
        chat.bus.events.subscribe(events::add);
        return events;
    }

    /**
     * A linear search by event name. An event with a null name never matches, because
     * name.equals(null) is false.
     */
    private static boolean has(List<ChatEvent> events, String name) {
        for (ChatEvent event : events) {
            if (name.equals(event.name)) {
                return true;
            }
        }
        return false;
    }

    /** Signs the app's user in and waits until the chat is connected. */
    static ChatManager connected(String phone, String name) throws Exception {
        ChatManager chat = signInApp(phone, name);
        // The recorder is attached right after sign-in. The wait then looks for channel_connected
        // on the chat bus.
        List<ChatEvent> events = record(chat);
        waitFor(() -> has(events, "channel_connected"));
        return chat;
    }

    /** The conversation screen the post's contact -> chat opens (sign-in 9006). */
    static MessageActivity openChat(JSONObject post) throws Exception {
        // The chat deep link is sent to LoginActivity. The extras below ride along to the
        // conversation screen.
        Intent intent = DeepLinkIntents.loginIntent(9006, "chat");
        intent.putExtra(ChatConstants.EXTRA_SHOW_CONVERSATION_ACTIVITY, false);
        // The post's token serves as the conversation id.
        intent.putExtra(ChatConstants.EXTRA_CONVERSATION_ID, post.getString("token"));
        intent.putExtra("briravik.intent.EXTRA_POST_TITLE", post.getString("title"));
        intent.putExtra("briravik.intent.EXTRA_POST_IMAGE_URL", (String) null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // MessageActivity is built from the intent LoginActivity started, taken from its shadow.
        return Robolectric.buildActivity(MessageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The message event that brought text to peer, or null. */
    static JsonNode received(Peer peer, String text) {
        for (JsonNode event : peer.events) {
            // Jackson's path() returns missing nodes instead of null, so events without
            // message.data simply fail to match.
            if (event.path("message").path("data").asText().equals(text)) {
                return event;
            }
        }
        return null;
    }

    /** Sends text from the conversation screen. */
    static void send(MessageActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.text_editor)).setText(text);
        // Clicking the send button sends whatever the editor holds.
        screen.findViewById(R.id.send_button).performClick();
    }

    /**
     * Sets the active network to a connected Wi-Fi NetworkInfo when up is true, or to none when it
     * is false. It then broadcasts CONNECTIVITY_ACTION so that registered receivers react to the
     * change.
     */
    static void network(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The shown TextView under view with text, or null. */
    static View find(View view, String text) {
        // Takes the first TextView among views(view) whose text equals text exactly and which
        // isShown(). A match inside a hidden parent is skipped.
        return views(view).filter(shown -> shown instanceof TextView && ((TextView) shown).getText().toString().equals(text) && shown.isShown())
                .findFirst().orElse(null);
    }

    /** The conversation list the profile's conversations row opens (sign-in 9005). */
    static ConversationListActivity openList() {
        // Like openChat, the list screen is the activity LoginActivity starts for the chat deep
        // link.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, DeepLinkIntents.loginIntent(9005, "chat")).setup().get();
        return Robolectric.buildActivity(ConversationListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void signedInUserConnectsAndTheToolbarShowsIt() throws Exception {
        signInApp("09120000001", "علی");
        ConversationListActivity list = openList();
        // The toolbar title changes to the R.string.online text once the chat reports being
        // connected.
        waitFor(() -> list.toolbar.titleView.getText().toString().equals(list.getString(R.string.online)));
    }

    @Test
    public void messageFromThePeerIsStoredAndNotified() throws Exception {
        // The post belongs to the app user's phone, so the buyer's message reaches this app.
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000004").put("title", "میز"));
        connected("09120000004", "علی");
        Peer buyer = new Peer("09120000005", "رضا");
        // The buyer initialises the conversation state before it sends.
        buyer.call("conversation:init.state", new JSONObject().put("conversation_id", post.getString("token")));
        // The id the server gives the message is read from response.id in the reply. It is later
        // compared with the stored last message.
        String id = buyer.call("conversation:send.text", new JSONObject().put("conversation_id", post.getString("token"))
                .put("text", "هنوز هست؟").put("reference", "r1")).path("response").path("id").asText();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The chat notification is expected under id 101 on channel "chat".
        waitFor(() -> shadowOf(notifications).getNotification(101) != null);
        assertEquals("chat", shadowOf(notifications).getNotification(101).getChannelId());
        // Reads the first stored conversation, the one this message created.
        assertEquals(id, new ConversationDao(RuntimeEnvironment.getApplication()).getAllConversations().get(0).lastMessage.getId());
        // Tapping is simulated by building MessageActivity from the intent saved in the
        // notification's content PendingIntent.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(101).contentIntent).getSavedIntent();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, tap).setup().get();
        waitFor(() -> find(screen.getWindow().getDecorView(), "هنوز هست؟") != null);
    }

    @Test
    public void messageQueuedOfflineGoesOutOnReconnect() throws Exception {
        Peer seller = new Peer("09120000007", "رضا");
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000007").put("title", "کتاب"));
        ChatManager chat = connected("09120000006", "علی");
        MessageActivity screen = openChat(post);
        // The title shows the seller's name once the conversation has loaded.
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals("رضا"));
        // This recorder is attached after connecting, so it sees the disconnect that
        // network(false) causes.
        List<ChatEvent> events = record(chat);
        network(false);
        waitFor(() -> has(events, "channel_disconnected"));
        // The message is sent while the channel is down. The assertion then needs it to reach the
        // seller after network(true).
        send(screen, "آفلاین");
        network(true);
        waitFor(() -> received(seller, "آفلاین") != null);
    }

    @Test
    public void seenEventMarksMessagesSeenAndTheTitleOpensThePost() throws Exception {
        Peer seller = new Peer("09120000009", "رضا");
        JSONObject post = Posts.add(new JSONObject().put("owner", "09120000009").put("title", "کتاب"));
        ChatManager chat = connected("09120000008", "علی");
        MessageActivity screen = openChat(post);
        waitFor(() -> screen.toolbar.titleView.getText().toString().equals("رضا"));
        send(screen, "سلام");
        waitFor(() -> received(seller, "سلام") != null);
        JsonNode message = received(seller, "سلام");
        // The seller marks the received message seen, using the conversation and message ids from
        // the event it got.
        seller.call("conversation:send.seen", new JSONObject().put("conversation_id", message.path("conversation_id").asText())
                .put("message_id", message.path("message").path("id").asText()));
        String token = post.getString("token");
        // The store's peerSeenTo for the post's conversation must become the seen message's id.
        waitFor(() -> message.path("message").path("id").asText().equals(chat.store.getConversation(token).peerSeenTo));
        // Clicking the title finishes the screen. It also starts an activity whose data string
        // contains the post token.
        screen.toolbar.titleView.performClick();
        waitFor(screen::isFinishing);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains(token));
    }

    @Test
    public void invalidTokenSignsTheUserOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but not bound. authenticate() is given a token the server does
        // not know, and the user must end up signed out.
        Robolectric.buildService(ChatService.class, shadowOf(app).getNextStartedService()).create();
        AuthManager.startPhoneRequest("09120000010");
        AuthManager.authenticate("no-such-session");
        waitFor(() -> !AuthManager.isAuthenticated());
    }
}
