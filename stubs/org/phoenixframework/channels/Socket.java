// Stand-in for the Phoenix channels client (org.phoenixframework.channels): a Phoenix V1 JSON
// socket over OkHttp 3's WebSocket. Messages are dispatched to the channels by topic; messages
// pushed before the socket opens wait for it; a heartbeat on topic "phoenix" keeps the connection
// alive; open, close and error callbacks report the socket's state.
package org.phoenixframework.channels;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Socket {

    static final int HEARTBEAT_SECONDS = 30;
    static final int RECONNECT_SECONDS = 5;

    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "phoenix-socket-timer");
        thread.setDaemon(true);
        return thread;
    });

    private final String endpointUri;
    private static final OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final List<ISocketOpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<ISocketCloseCallback> closeCallbacks = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final List<String> sendBuffer = new ArrayList<>();
    private final AtomicLong refCounter = new AtomicLong();
    private boolean reconnectOnFailure = true;
    private WebSocket webSocket;
    private boolean open;
    private ScheduledFuture<?> heartbeat;
    private ScheduledFuture<?> reconnect;

    public Socket(String endpointUri) throws IOException {
        this.endpointUri = endpointUri;
    }

    /** Opens the WebSocket (closing any earlier one); the open or error callbacks tell the outcome. */
    public void connect() throws IOException {
        disconnect();
        Request request;
        try {
            request = new Request.Builder().url(endpointUri).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad socket url: " + endpointUri, e);
        }
        synchronized (this) {
            webSocket = httpClient.newWebSocket(request, new Listener());
        }
    }

    /** Closes the WebSocket; the close callbacks run at once. */
    public void disconnect() throws IOException {
        WebSocket closing;
        synchronized (this) {
            closing = webSocket;
            webSocket = null;
            open = false;
            cancelTimers();
        }
        if (closing != null) {
            closing.close(1000, "disconnected by client");
            for (ISocketCloseCallback callback : closeCallbacks)
                callback.onClose();
        }
    }

    public synchronized boolean isConnected() {
        return webSocket != null && open;
    }

    public Channel chan(String topic, JsonNode payload) {
        Channel channel = new Channel(this, topic, payload);
        channels.add(channel);
        return channel;
    }

    public Socket onOpen(ISocketOpenCallback callback) {
        openCallbacks.add(callback);
        return this;
    }

    public Socket onClose(ISocketCloseCallback callback) {
        closeCallbacks.add(callback);
        return this;
    }

    public Socket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    /** Whether a failed socket tries again by itself after a few seconds. */
    public void reconectOnFailure(boolean reconnect) {
        reconnectOnFailure = reconnect;
    }

    String makeRef() {
        return String.valueOf(refCounter.incrementAndGet());
    }

    void remove(Channel channel) {
        channels.remove(channel);
    }

    /** Sends the message now, or once the socket is open. */
    synchronized void push(Envelope envelope) {
        String text = envelope.toJson();
        if (isConnected())
            webSocket.send(text);
        else
            sendBuffer.add(text);
    }

    private synchronized void cancelTimers() {
        if (heartbeat != null)
            heartbeat.cancel(false);
        if (reconnect != null)
            reconnect.cancel(false);
        heartbeat = null;
        reconnect = null;
    }

    private void sendHeartbeat() {
        push(new Envelope("phoenix", "heartbeat", Envelope.MAPPER.createObjectNode(), makeRef()));
    }

    /** Events of one WebSocket; those of a socket already replaced or closed are ignored. */
    private final class Listener extends WebSocketListener {

        private boolean isCurrent(WebSocket ws) {
            synchronized (Socket.this) {
                return ws == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (Socket.this) {
                if (ws != webSocket)
                    return;
                open = true;
                for (String text : sendBuffer)
                    ws.send(text);
                sendBuffer.clear();
                heartbeat = timer.scheduleAtFixedRate(Socket.this::sendHeartbeat, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
            }
            for (ISocketOpenCallback callback : openCallbacks)
                callback.onOpen();
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            if (!isCurrent(ws))
                return;
            Envelope envelope;
            try {
                envelope = Envelope.fromJson(text);
            } catch (IOException e) {
                return;
            }
            for (Channel channel : channels)
                if (channel.getTopic().equals(envelope.getTopic()))
                    channel.trigger(envelope);
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            synchronized (Socket.this) {
                if (ws != webSocket)
                    return;
                webSocket = null;
                open = false;
                cancelTimers();
            }
            for (ISocketCloseCallback callback : closeCallbacks)
                callback.onClose();
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (Socket.this) {
                if (ws != webSocket)
                    return;
                webSocket = null;
                open = false;
                cancelTimers();
                if (reconnectOnFailure)
                    reconnect = timer.schedule(() -> {
                        try {
                            connect();
                        } catch (IOException ignored) {
                        }
                    }, RECONNECT_SECONDS, TimeUnit.SECONDS);
            }
            for (IErrorCallback callback : errorCallbacks)
                callback.onError(String.valueOf(t));
        }
    }
}
