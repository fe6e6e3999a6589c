/*
 * Drives the conversation screen of a MessageActivity: it loads a conversation through ChatManager
 * and shows its title and peer name, reacts to chat bus events while resumed, and starts a
 * conversation on the server when none is stored locally. resume() subscribes to the bus, reads
 * the post title and image URL from the launch intent, then calls hasConversation. Depending on
 * the result it either calls loadConversation() or saves a placeholder and sends a
 * ConversationInitRequest that is sent again after a channel_connected event. peerName is shared
 * by the load path, the start path and the typing timer, which puts it back as the title. Each
 * subscription's Disposable goes into the inherited disposables, and destroy() cancels any pending
 * typing reset.
 */
package ir.briravik.chat.presentation.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import af.briravik.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Observer;

import ir.briravik.app.ExpiredActivity;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.ConversationCreatedConsumer;
import ir.briravik.chat.data.actions.ConversationInitRequest;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.bus.events.ConversationEvent;
import ir.briravik.chat.data.bus.events.ConversationTypingEvent;
import ir.briravik.chat.data.model.AdDetails;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.Peer;
import ir.briravik.chat.data.model.c.ConversationResponse;
import ir.briravik.chat.presentation.base.BasePresenter;
import ir.briravik.chat.presentation.view.activity.ChatLoginActivity;
import ir.briravik.chat.presentation.view.activity.MessageActivity;

public final class MessagePresenter extends BasePresenter<MessageActivity> {
    public final ChatManager chatManager;
    /**
     * Id of the conversation shown; it is used to drop bus events for other peers, to load or
     * create the conversation, and as the id of the placeholder and its init request.
     */
    public String conversationId;
    /**
     * Event names that pass the first filter in resume(); each one has a case in the onNext
     * switch, so a new case there only takes effect once its name is added here too.
     */
    String[] triggerNames = new String[]{"no_name", "disable_chat", "conversation_changed", "conversation_typing", "logout", "limit_reached"};
    /**
     * Last known peer name, set by loadConversation() or by an ok start response; while it is
     * null, the typing reset shows the chat_user string resource instead.
     */
    String peerName;
    /**
     * handler and typingRunnable stay null until the first typing event, so every removal checks
     * both first.
     */
    Handler handler;
    Runnable typingRunnable;
    /**
     * Token from the metadata of the conversation returned by an ok start response.
     */
    String adId;

    public MessagePresenter(String conversationId, ChatManager chatManager) {
        this.chatManager = chatManager;
        this.conversationId = conversationId;
    }

    /**
     * Loads on a new thread and handles results on the main thread; each emitted conversation sets
     * the subtitle to its metadata title and, when the peer has a name, the title and peerName.
     * Completion and error both end with reset() on the view.
     */
    public final void loadConversation() {
        chatManager.loadConversation(conversationId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Conversation>() {

                    @Override
                    public final void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public final void onNext(Conversation conversation) {
                        // The view can detach while the load runs, so each callback checks
                        // isViewAttached() before touching it.
                        if (isViewAttached()) {
                            getView().setSubtitle(conversation.metadata.title);
                            // A null peer name leaves both the current title and peerName
                            // unchanged.
                            if (conversation.peer.name != null) {
                                getView().setTitle(conversation.peer.name);
                                peerName = conversation.peer.name;
                            }
                        }
                    }

                    @Override
                    public final void onError(Throwable t) {
                        t.printStackTrace();
                        if (isViewAttached()) {
                            getView().reset();
                        }
                    }

                    @Override
                    public final void onComplete() {
                        if (isViewAttached()) {
                            getView().reset();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Cancels a pending typing reset so it does not run after the presenter is destroyed.
        if ((handler != null) && (typingRunnable != null)) {
            handler.removeCallbacks(typingRunnable);
        }
        super.destroy();
    }

    @Override
    public final void pause() {
        super.pause();
    }

    @Override
    public final void resume() {
        // Subscribes to the bus on each resume: events pass a name filter, then a conversation
        // filter, and are handled on the main thread.
        chatManager.bus.events.filter(new Predicate<ChatEvent>() {
            @Override
            public boolean test(ChatEvent event) throws Exception {
                // An event passes when its name equals any entry exactly; other names are dropped
                // here before the switch sees them.
                for (String name : triggerNames) {
                    if (event.name.equals(name)) {
                        return true;
                    }
                }
                return false;
            }
        }).filter(new Predicate<ChatEvent>() {
            // conversation events pass only for this conversation or the wildcard id
            @Override
            public boolean test(ChatEvent event) throws Exception {
                // Events that are not a ConversationEvent pass whatever their peer; for example, a
                // ConversationEvent with peerId equal to conversationId or WILDCARD passes, while
                // one for any other id is dropped.
                return !(event instanceof ConversationEvent) ||
                    (((ConversationEvent) event).peerId.equals(conversationId) ||
                        ((ConversationEvent) event).peerId.equals(ChatEvents.WILDCARD));
            }
        })
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Observer<ChatEvent>() {

                @Override
                public final void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public final void onNext(ChatEvent event) {
                    switch (event.name) {
                        case "no_name":
                            if (isViewAttached()) {
                                MessageActivity activity = getView();
                                Intent chatLoginIntent = new Intent(activity, ChatLoginActivity.class);
                                // Opens ChatLoginActivity for a result with request code 625.
                                activity.startActivityForResult(chatLoginIntent, 625);
                            }
                            break;
                        case "disable_chat":
                            if (isViewAttached()) {
                                MessageActivity activity = getView();
                                Intent expiredIntent = new Intent(activity, ExpiredActivity.class);
                                // ExpiredActivity starts in a new task with chat_only and
                                // force_update set, and this screen is finished right after it is
                                // started.
                                expiredIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                expiredIntent.putExtra("chat_only", true);
                                expiredIntent.putExtra("force_update", true);
                                activity.startActivity(expiredIntent);
                                activity.finish();
                            }
                            break;
                        case "conversation_changed": {
                            // Runs even when the view is detached, because loadConversation()
                            // checks attachment in each of its own callbacks.
                            loadConversation();
                            break;
                        }
                        case "conversation_typing":
                            if (isViewAttached()) {
                                // A typing event shows is_typing and schedules a title reset 2000
                                // ms later; any earlier reset is cancelled first, so with events
                                // at 0 ms and 1500 ms the title changes back at 3500 ms.
                                if (((ConversationTypingEvent) event).isTyping) {
                                    getView().setTitle(getView().getString(R.string.is_typing));
                                    if ((handler != null) && (typingRunnable != null)) {
                                        handler.removeCallbacks(typingRunnable);
                                    }
                                    typingRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isViewAttached()) {
                                                if (peerName != null) {
                                                    getView().setTitle(peerName);
                                                } else {
                                                    getView().setTitle(getView().getString(R.string.chat_user));
                                                }
                                            }
                                        }
                                    };
                                    // A new Handler is made on each typing event; the no-argument
                                    // constructor binds it to the current thread's Looper, which
                                    // here is the main thread because of observeOn.
                                    handler = new Handler();
                                    handler.postDelayed(typingRunnable, 2000);
                                } else {
                                    // A stop-typing event sets the title at once and leaves any
                                    // pending reset in place, which later sets the same title
                                    // again.
                                    if (peerName != null) {
                                        getView().setTitle(peerName);
                                    } else {
                                        getView().setTitle(getView().getString(R.string.chat_user));
                                    }
                                }
                            }
                            break;
                        case "logout": {
                            if (isViewAttached()) {
                                getView().finish();
                            }
                            break;
                        }
                        case "limit_reached": {
                            if (isViewAttached()) {
                                // Shows limit_reached_error; the screen stays open.
                                getView().showToast(R.string.limit_reached_error);
                            }
                            break;
                        }
                    }
                }

                @Override
                public final void onError(Throwable t) {
                    // Only prints the error; after onError this subscription receives no more
                    // events until the next resume subscribes again.
                    t.printStackTrace();
                }

                @Override
                public final void onComplete() {

                }
            });

        // The post title and the post image URL from the launch intent are captured before reset
        // runs. They seed the ad details if a new conversation has to be created.
        String conversationText = getView().getIntent().getExtras().getString("briravik.intent.EXTRA_POST_TITLE");
        // The extras are read again for the image URL; initialText and img are final copies
        // captured by the anonymous observers below.
        Intent i = getView().getIntent();
        Bundle extras = i.getExtras();
        final String img = extras.getString("briravik.intent.EXTRA_POST_IMAGE_URL");
        final String initialText = conversationText;
        // The view is reset before the lookup starts, and the load and start paths each reset it
        // again when they complete.
        getView().reset();
        // An existing conversation is loaded. Otherwise, or while only the placeholder is stored
        // (its start found the chat not connected), a placeholder is saved locally and the server
        // is asked to start it.
        chatManager.hasConversation(conversationId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean temp) {
                        // && short-circuits, so getConversation runs only when hasConversation
                        // emitted true; true with peer id "chat_user" is treated as missing, and
                        // false also starts a new conversation.
                        boolean b = temp && !"chat_user".equals(chatManager.store.getConversation(conversationId).peer.id);
                        if (b) {
                            loadConversation();
                        } else {
                            if (isViewAttached()) {
                                // The placeholder peer carries "chat_user". ConversationFlagsFunction
                                // gives default flags to a peer with that id.
                                Conversation conv = new Conversation(conversationId, new AdDetails(conversationId, initialText, img), (new Peer("", "chat_user", "کاربر چت")));

                                String convId = conv.id;
                                // The placeholder is saved before the server call. A call made
                                // before the chat is connected fails at once and is made again
                                // when the channel connects.
                                chatManager.store.saveConversation(conv);
                                // retryWhen turns each error into a wait for the next
                                // channel_connected event; take(1) makes that one event
                                // resubscribe once, which sends the init request again.
                                Observable.create(new ConversationInitRequest(chatManager.socket, conv.id))
                                        .retryWhen(errors -> errors.flatMap(e -> chatManager.bus.events.filter(event -> event.name.equals("channel_connected")).take(1)))
                                        .doOnNext(new ConversationCreatedConsumer(chatManager, convId))
                                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ConversationResponse>() {


                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(ConversationResponse response) {
                                        Log.e("RESPONSE on", "startconversation");
                                        if (isViewAttached()) {
                                            // "ok" updates subtitle, title and peerName like
                                            // loadConversation() and also stores adId. "error"
                                            // shows errorMessage as a toast. Any other status does
                                            // nothing.
                                            switch (response.status) {
                                                case "ok": {
                                                    Conversation temp = response.conversation;
                                                    getView().setSubtitle(temp.metadata.title);
                                                    if (temp.peer.name != null) {
                                                        getView().setTitle(temp.peer.name);
                                                        peerName = temp.peer.name;
                                                    }
                                                    adId = temp.metadata.token;
                                                    break;
                                                }
                                                case "error": {
                                                    Toast.makeText(getView(), response.errorMessage, Toast.LENGTH_SHORT).show();
                                                    // Only invalid_conversation and peer_not_found
                                                    // finish the screen; blocked, blocked_by_me,
                                                    // already_exists and any other message leave it open
                                                    // after the toast.
                                                    switch (response.errorMessage) {
                                                        case "blocked":
                                                            break;
                                                        case "blocked_by_me":
                                                            break;
                                                        case "invalid_conversation":
                                                            getView().finish();
                                                            break;
                                                        case "peer_not_found":
                                                            getView().finish();
                                                            break;
                                                        case "already_exists":
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        t.printStackTrace();
                                        // Only logs; the view is not reset on this path, unlike
                                        // onComplete.
                                        Log.e("ERROR on", "startconversation");
                                    }

                                    @Override
                                    public void onComplete() {
                                        getView().reset();
                                    }
                                });
                            }

                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // refresh() is called right after subscribing, without waiting for the hasConversation
        // result, which arrives later on the main thread.
        chatManager.refresh();
    }

}
