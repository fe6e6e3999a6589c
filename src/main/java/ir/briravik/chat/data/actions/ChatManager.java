/*
 * Singleton hub of the chat data layer: it wires the local store and socket repository together,
 * listens to connection and channel callbacks, and turns server events into store writes and bus
 * events for the screens. When the channel opens, it rebinds the server event handler and sends a
 * conversations init request built from the last downloaded id and the known conversation ids. It
 * then replaces the blocked list, saves conversations and their last messages, and drains the
 * outbox through OutboxSender. onEvent dispatches on the event type code, mostly writing on the io
 * scheduler and posting bus events on the main thread once the write is done. bus, socket and
 * store are public fields that the small action classes in this package read.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.Observer;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.auth.AuthState;
import ir.briravik.chat.ChatConstants;
import ir.briravik.chat.data.bus.ChatEventBus;
import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.database.BlockedPeersDao;
import ir.briravik.chat.data.database.ChatDatabaseHelper;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.Peer;
import ir.briravik.chat.data.model.PeerFlags;
import ir.briravik.chat.data.model.c.ErrorResponse;
import ir.briravik.chat.data.model.event.Event;
import ir.briravik.chat.data.model.event.MessageChangeEvent;
import ir.briravik.chat.data.model.event.MessageEvent;
import ir.briravik.chat.data.model.event.MessageReadEvent;
import ir.briravik.chat.data.model.event.PeerChangeEvent;
import ir.briravik.chat.data.model.event.ProfileEvent;
import ir.briravik.chat.data.model.event.StatusEvent;
import ir.briravik.chat.data.model.event.TypingEvent;
import ir.briravik.chat.data.source.ChatSource;
import ir.briravik.chat.service.ConnectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ChatManager implements ChatSource, ConnectionStateListener, ChannelListener, ConnectionListener {
    /**
     * Created once by getInstance; arguments passed on later calls are ignored.
     */
    private static ChatManager instance;
    public ChatEventBus bus;
    public ChatSocketRepository socket;
    public ChatLocalStore store;
    /**
     * Drains the outbox; onOpen, refresh and several observers in this package call processQueue,
     * and onClose resets its flags.
     */
    final OutboxSender handler;
    /**
     * Synchronized so that several threads can touch it; onOpen empties it each time the channel
     * opens.
     */
    Set<Long> pendingIds;
    private int syncCount = 0;
    private int pendingRequests = 0;
    /**
     * Set true by onError and false by onJoin. refresh reads it to repost the
     * disable event.
     */
    private boolean connected = false;
    private int retryCount = 0;

    /**
     * Registers itself as listener of both the store and the socket, hands the socket the active
     * token and cached user id, and only then starts connecting.
     */
    private ChatManager(ChatLocalStore store, ChatSocketRepository socket) {
        this.store = store;
        this.store.connectionListener = this;

        this.socket = socket;
        socket.listener = this;
        socket.setCredentials(AuthManager.getActiveToken(), AuthManager.getCachedUserId());
        socket.connect();

        // bus and handler are assigned after connect(), so a listener callback fired from inside
        // connect() would see them null. onLeave is the only callback that checks bus for
        // null.
        bus = ChatEventBus.getInstance();
        handler = new OutboxSender(this, socket, store);
        pendingIds = Collections.synchronizedSet(new HashSet<Long>());
    }

    /**
     * Synchronized so that two concurrent first calls still build a single instance.
     */
    public static synchronized ChatManager getInstance(ChatLocalStore store, ChatSocketRepository repository) {
        if (instance == null) {
            instance = new ChatManager(store, repository);
        }
        return instance;
    }

    public final Observable<Conversation> loadConversation(String conversationId) {
        return this.store.observeConversation(conversationId);
    }

    @Override
    public final Observable<PeerFlags> getChats() {
        // fromCallable defers reading PeerFlags until subscription, on whatever scheduler the
        // caller chooses.
        return Observable.fromCallable(new PeerFlagsCallable(store));
    }

    /**
     * Clears the push tag before wiping all stored data; ClearOnOkConsumer calls this after an ok
     * acknowledgement.
     */
    public final void clearData() {
        store.clearPushTag();
        store.clearAll();
    }

    public final Observable<Boolean> hasConversation(String conversationId) {
        // store.hasConversation runs when this method is called, not on subscribe, because just
        // wraps a value that is already computed.
        return Observable.just(store.hasConversation(conversationId));
    }

    public final Observable<ErrorResponse> unblockConversation(String conversationId) {
        // For each conversation item the store emits, sends an unblock request for that item's id;
        // the stream carries the server's ErrorResponse.
        return store.observeConversationItem(conversationId).flatMap(next -> Observable.create(new UnblockPeerRequest(socket, next.id)));
    }

    /**
     * Sends one typing notice for the conversation; the caller subscribes.
     */
    public final Observable<Object> notifyTyping(String conversationId) {
        return Observable.create(new TypingSender(socket, conversationId));
    }

    /**
     * Tells the screens that show this conversation to reload it.
     */
    public final void refreshConversation(String conversationId) {
        bus.post(ChatEvents.createConversationChanged(conversationId));
    }

    public final void deleteConversation(String conversationId) {
        // The observer discards every signal, so results and errors of this request are dropped.
        Observable.create(new TypingSender(socket, conversationId)).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }
        });
    }

    @Override
    public final void onOpen() {
        bus.post(ChatEvents.createChannelConnected());
        // Ids tracked during the previous connection are dropped on each open.
        pendingIds.clear();
        // holds the last downloaded id for the later steps of the chain
        String[] ids = new String[1];
        Observable.fromCallable(new LastDownloadedIdCallable(store))
                .doOnNext(next -> {
                    // Removes the earlier 'event' binding before adding a new ServerEventHandler,
                    // so repeated opens leave the channel with one fresh handler rather than
                    // stacking them.
                    socket.channel.off("event");
                    socket.channel.on("event", new ServerEventHandler(socket));
                })
                .flatMap(next -> {
                    // Kept in the array because a lambda can capture only effectively final
                    // locals, and the later steps still need this id.
                    ids[0] = next;
                    return Observable.fromCallable(new ConversationIdsCallable(store));
                })
                .flatMap(next -> {
                    // The flag is true when the last downloaded id is null or empty, i.e. nothing
                    // has been downloaded yet.
                    return Observable.create(new ConversationsInitRequest(socket, TextUtils.isEmpty(ids[0]), next));
                })
                .doOnNext(next -> {
                    // The server's list replaces the local one: clearing first and then inserting
                    // each returned id means peers unblocked elsewhere disappear locally.
                    store.blockedUserDao.clearBlockedPeers();
                    BlockedPeersDao blockedPeersDao = store.blockedUserDao;
                    for (String id : next.ids) {
                        blockedPeersDao.addBlockedPeer(id);
                    }
                    // Collects each conversation's last message so the messages table stays in
                    // step with the saved conversations.
                    List<Message> messages = new ArrayList<>();
                    for (Conversation c : next.conversations) {
                        messages.add(c.lastMessage);
                    }

                    store.conversationDao.saveConversations(next.conversations);
                    store.saveMessages(messages);
                    // WILDCARD tells every conversation screen to reload after the bulk save.
                    bus.post(ChatEvents.createConversationChanged(ChatEvents.WILDCARD));
                    if (!TextUtils.isEmpty(ids[0])) {
                        // Created only when a previous download id exists; an empty id skips this
                        // step.
                        store.createOfflinePending(ids[0]);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the outbox is not drained here. It waits for a later processQueue,
                // for example from refresh.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // A second wildcard refresh once the whole chain has finished; the outbox is
                // drained only at this point, after the init data is stored.
                bus.post(ChatEvents.createConversationChanged(ChatEvents.WILDCARD));
                handler.processQueue();
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }
        });
    }

    @Override
    public final void onClose() {
        bus.post(ChatEvents.createChannelDisconnected());
        // Clears OutboxSender's working flags on disconnect so they are not left set by a send the
        // disconnect cut off.
        handler.isWorking = false;
        handler.hasNewRequest = false;
        Log.e(this.getClass().getSimpleName() + "::" + ChatConstants.LOG_CHANNEL, ChatConstants.LOG_CHANNEL_DISCONNECTED);
    }

    @Override
    public final void onEvent(Event event) {
        // Each case casts the event to the class that matches its type code; any other code falls
        // to default and is ignored.
        switch (event.getType()) {
            case 1:
                MessageEvent messageEvent = (MessageEvent) event;
                // The message is stored on the io scheduler; bus events follow on the main thread
                // only after the store emits.
                store.observeMessage(messageEvent.message)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onNext(Object o) {
                                // A non-null reference is the id of a message that is deleted once
                                // the incoming one is stored.
                                if (messageEvent.reference != null) {
                                    store.deleteMessage(messageEvent.reference);
                                }
                                bus.post(ChatEvents.createMessageChanged(messageEvent.conversationId, messageEvent.message.isFromMe()));
                                // Messages from other people also refresh notifications; the
                                // user's own messages do not.
                                if (!messageEvent.message.isFromMe()) {
                                    bus.post(ChatEvents.createNotificationChanged(messageEvent.conversationId));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {

                            }
                        });
                break;
            case 14:
                MessageChangeEvent messageChangeEvent = (MessageChangeEvent) event;

                io.reactivex.Completable.fromAction(new SaveConversationAction(store, messageChangeEvent.message))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.CompletableObserver() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                // The conversation is saved (by the action above); its last
                                // message moves only forward, past messages stored meanwhile.
                                store.saveMessage(messageChangeEvent.message.lastMessage);
                                // Posted under the conversation id carried in the changed message.
                                bus.post(ChatEvents.createConversationChanged(messageChangeEvent.message.id));
                                if ("new".equals(messageChangeEvent.change)) {
                                    // Only a change of 'new' posts a notification event, keyed by
                                    // the event's own id rather than by the conversation id.
                                    bus.post(ChatEvents.createNotificationChanged(messageChangeEvent.id));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                break;
            case 10:
                MessageReadEvent messageReadEvent = (MessageReadEvent) event;

                // The read state is written on the io scheduler first; the bus posts in onComplete
                // run on the main thread after that write.
                io.reactivex.Completable.fromAction(new MarkAsReadAction(store, messageReadEvent.conversationId, messageReadEvent.messageId, messageReadEvent.fromMe))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.CompletableObserver() {
                            @Override
                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                bus.post(ChatEvents.createMessageChanged(messageReadEvent.conversationId, messageReadEvent.fromMe));
                                // Notifications refresh only when fromMe is true.
                                if (messageReadEvent.fromMe) {
                                    bus.post(ChatEvents.createNotificationChanged(messageReadEvent.conversationId));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                break;
            case 601:
                // This event's peerId is used as the new auth token: it is always set on the
                // in-memory session but written to prefs under 'auth_token' only when the session
                // state is AUTHENTICATED.
                String conversationId = ((StatusEvent) event).peerId;
                AuthSession session = AuthManager.getSession();
                SharedPreferences preferences = AuthManager.getPrefs();
                session.authToken = conversationId;
                if (session.state == AuthState.AUTHENTICATED) {
                    preferences.edit().putString("auth_token", conversationId).apply();
                }
                break;
            case 13:
                PeerChangeEvent peerChangeEvent = (PeerChangeEvent) event;
                // Any change value other than 'blocked' is treated as an unblock; a null change
                // throws NullPointerException here.
                if (peerChangeEvent.change.equals("blocked")) {
                    store.blockedUserDao.addBlockedPeer(peerChangeEvent.peerId);
                } else {
                    // unblocked: remove the peer from the blocked table
                    SQLiteDatabase readableDatabase = ChatDatabaseHelper.getInstance(store.blockedUserDao.context).getReadableDatabase();
                    // The delete runs inside a transaction that setTransactionSuccessful then
                    // endTransaction commits.
                    readableDatabase.beginTransaction();
                    readableDatabase.delete(BlockedPeersDao.getTableName(), BlockedPeersDao.ID_COLUMN + "=?",
                            new String[]{peerChangeEvent.peerId});
                    readableDatabase.setTransactionSuccessful();
                    readableDatabase.endTransaction();
                }
                // Posted in both branches so screens re-read the peer's block state.
                bus.post(ChatEvents.createBlockStateChanged(peerChangeEvent.peerId));
                break;
            case 11:
                TypingEvent typingEvent = (TypingEvent) event;
                bus.post(ChatEvents.createConversationTyping(typingEvent.conversationId, typingEvent.typing));
                break;
            case 602:
                // The server-forced logout wipes stored data and the push tag before telling
                // screens.
                store.clearAll();
                store.clearPushTag();
                bus.post(ChatEvents.createLogout());
                break;
            case 12:
                Peer peer = ((ProfileEvent) event).profile;
                // The profile name is cached through setCachedTicket, while the avatar and user id
                // go to prefs under 'pucau' and 'pucui'.
                AuthManager.setCachedTicket(peer.name);
                String avatar = peer.avatar;
                AuthManager.getSession();
                AuthManager.getPrefs().edit().putString("pucau", avatar).apply();
                String userId = peer.id;
                AuthManager.getSession();
                AuthManager.getPrefs().edit().putString("pucui", userId).apply();
                // A null or empty name posts NoName, otherwise NewName; ProfileChanged is posted
                // in both cases.
                if(peer.name==null || peer.name.equals("")){
                    bus.post(ChatEvents.createNoName());
                }else {
                    Log.e("new name in CP","sent");
                    bus.post(ChatEvents.createNewName());

                }


                bus.post(ChatEvents.createProfileChanged());

                break;
            default:
                break;
        }
    }

    @Override
    public final void onJoin() {
        this.connected = false;
    }

    @Override
    public final void onLeave() {
        if (bus != null) {
            bus.post(ChatEvents.createChannelConnecting());
        }
    }

    @Override
    public final void onError() {
        this.connected = true;
        bus.post(ChatEvents.createDisableChat());

    }

    @Override
    public final void setConnected(boolean ready) {
        this.socket.setConnected(ready);
    }

    @Override
    public final void onLoginChanged(boolean isConnected) {
        // The store is reset on the io scheduler first; the login or logout step runs on the main
        // thread after it.
        io.reactivex.Completable.fromAction(new StoreResetAction(store)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.CompletableObserver() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
            }

            @Override
            public void onComplete() {
                // true refreshes the socket's token and user id and posts login; false logs the
                // socket out and posts logout.
                if (isConnected) {
                    socket.setCredentials(AuthManager.getActiveToken(), AuthManager.getCachedUserId());
                    bus.post(ChatEvents.createLogin());
                } else {
                    socket.logout();
                    bus.post(ChatEvents.createLogout());
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // A failed reset still runs the login or logout step by calling onComplete
                // directly.
                onComplete();
            }
        });
    }

    public final void refresh() {
        // Drains the outbox, re-posts the channel state from socket.channelStatus, and finally
        // asks the socket to connect.
        this.handler.processQueue();
        // DisableChat is re-posted only after onError has set connected and while the status
        // equals CONNECT_ACTION.
        if (this.connected && socket.channelStatus.equals(ChatConstants.CONNECT_ACTION)) {
            bus.post(ChatEvents.createDisableChat());
        }
        if (socket.channelStatus.equals(ChatConstants.CONNECT_ACTION)) {
            bus.post(ChatEvents.createChannelConnected());
        } else {
            bus.post(ChatEvents.createChannelDisconnected());
        }
        this.socket.connect();
    }
}
