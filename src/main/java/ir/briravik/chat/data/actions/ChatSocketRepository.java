/*
 * Holds the chat connection state and drives it: credentials and the auto-connect flag decide
 * whether a reconnect loop runs. Each loop tick calls connect, which posts the token to the init
 * endpoint, and InitStateObserver then opens the socket and joins the user channel. The socket,
 * channel, token, userId, channelStatus and listener are package fields that the handler and
 * request classes read and write directly. The connection handlers set channelStatus to
 * DISCONNECT_ACTION and call startReconnectLoop when something fails. The four request factory
 * methods only build ObservableOnSubscribe objects, and nothing is sent until a caller subscribes.
 */
package ir.briravik.chat.data.actions;

import static ir.briravik.chat.ChatConstants.CONNECTING_STATE;
import static ir.briravik.chat.ChatConstants.DISCONNECT_ACTION;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.phoenixframework.channels.Channel;
import org.phoenixframework.channels.Socket;

import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.service.ConnectionListener;

public final class ChatSocketRepository implements ConnectionListener {
    public static ChatSocketRepository instance;
    final OkHttpClient httpClient;
    boolean autoConnect = false;
    Context context;
    /**
     * Starts as DISCONNECT_ACTION, becomes CONNECTING_STATE inside connect and becomes
     * CONNECT_ACTION once the channel is joined; request classes refuse to push while it equals
     * DISCONNECT_ACTION.
     */
    String channelStatus;
    String token;
    String userId;
    /**
     * Non-null while a reconnect loop is subscribed. ReconnectObserver sets it on subscribe and
     * cancelReconnect clears it, and startReconnectLoop checks it so that a second loop is not
     * started.
     */
    Disposable reconnectSubscription = null;
    private final int initialDelayMillis = 1000;
    private final int maxBackoffSeconds = 64;
    private final double backoffFactor = 1.6;

    Channel channel;
    Socket socket;
    ChannelListener listener;

    public ChatSocketRepository(boolean autoConnect, Context context) {
        this.autoConnect = autoConnect;
        this.channelStatus = DISCONNECT_ACTION;
        this.httpClient = new OkHttpClient.Builder()
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        this.context = context;
    }

    /**
     * Each tick n is mapped to min(64, 1.6^n times a factor from 2/3 to 4/3) and truncated to
     * whole seconds. Tick 1 waits 1 or 2 seconds. From tick 10 on, even the lowest value, 1.6^10 ×
     * 2/3 ≈ 73, is above the cap, so the wait is 64 seconds.
     */
    final void startReconnectLoop() {
        if (reconnectSubscription == null) {
            // up to 999 attempts, each one delayed by a jittered exponential backoff
            Observable.range(1, 999)
                    .map(new BackoffCalculator(this))
                    .concatMap(new BackoffDelayMapper(this))
                    .subscribe(new ReconnectObserver(this));
        }
    }

    /**
     * Disposing stops further ticks, and clearing the field lets the next startReconnectLoop
     * subscribe a fresh loop.
     */
    final void cancelReconnect() {
        if (reconnectSubscription != null) {
            reconnectSubscription.dispose();
            reconnectSubscription = null;
        }
    }

    /**
     * Stores the credentials that connect and the socket URL read, then starts connecting if
     * auto-connect is on.
     */
    final void setCredentials(String token, String userId) {
        this.token = token;
        this.userId = userId;
        connectIfReady();
    }

    /**
     * Starts the reconnect loop only when auto-connect is on and a token is held. The first
     * connect attempt then comes after the first backoff delay, not at once.
     */
    final synchronized void connectIfReady() {
        if (autoConnect && !TextUtils.isEmpty(this.token)) {
            startReconnectLoop();
        }
    }

    /**
     * Retries are stopped first so that no tick reconnects during teardown. The method then leaves
     * the channel and disconnects both the channel's socket and the stored socket. The listener
     * hears onClose in the finally block even when a disconnect throws.
     */
    final synchronized void disconnect2() {
        try {
            cancelReconnect();
            this.channelStatus = DISCONNECT_ACTION;
            if (channel != null) {
                try {
                    channel.off("event");
                    channel.leave();
                    channel.getSocket().disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null)
                socket.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (listener != null)
                listener.onClose();
        }
    }

    final synchronized void connect() {
        Log.e("try connect", "called");
        Log.e("Channel status", channelStatus);
        Log.e("Token", TextUtils.isEmpty(this.token) ? "empty" : "present");
        // The status check makes connect a no-op while a connect is in flight or already
        // established, so repeated loop ticks don't start parallel init requests.
        if (!TextUtils.isEmpty(this.token) && this.channelStatus.equals(DISCONNECT_ACTION)) {
            channelStatus = CONNECTING_STATE;
            if (listener != null)
                listener.onLeave();
            // The blocking init HTTP call runs on the io scheduler, and its result reaches
            // InitStateObserver on the Android main thread.
            Observable.create(new InitRequest(this, this.token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new InitStateObserver(this));
        }
    }

    final SendMessageRequest sendMessage(Message message) {
        return new SendMessageRequest(this, message);
    }

    /**
     * The server's seen push takes only the conversation and message ids, so fromMe is not sent.
     */
    final SendSeenRequest sendSeen(String conversationId, String messageId, boolean fromMe) {
        return new SendSeenRequest(this, conversationId, messageId);
    }

    final ConversationMessagesRequest fetchLocalChatHistory(String conversationId, String fromId, String toId) {
        return new ConversationMessagesRequest(this, conversationId, fromId, toId);
    }

    final UserMessagesRequest fetchChatBacklog(String fromId) {
        return new UserMessagesRequest(this, fromId);
    }

    /**
     * Clearing the token before disconnect2 makes later failure handlers see an empty token, so
     * they do not restart the reconnect loop.
     */
    final void logout() {
        this.token = "";
        this.userId = null;
        disconnect2();
    }

    /**
     * Turning auto-connect on starts the loop if a token is held; turning it off cancels retries
     * and tears the connection down.
     */
    @Override
    public final void setConnected(boolean connected) {
        this.autoConnect = connected;
        if (this.autoConnect) {
            connectIfReady();
        } else {
            disconnect2();
        }
    }
}
