/*
 * Sends chat commands that the local store still holds back to the server and applies each reply
 * to local data. processQueue loads the stored commands on a background scheduler and copies them
 * into queue. It then starts one asynchronous request per command whose timestamp is not already
 * in the shared pendingIds set of the ChatManager. Each reply updates or deletes local messages
 * and stored commands and posts change events on the manager's bus. The isWorking and
 * hasNewRequest flags, guarded by this object's monitor, merge calls that arrive during a pass
 * into one more pass. History and sync replies that carry messages create a follow-up command and
 * call processQueue again, so paging continues until a page comes back empty.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.ContentValues;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.data.database.ChatDatabaseHelper;
import ir.briravik.chat.data.database.MessageDao;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.b.Command;
import ir.briravik.chat.data.model.c.MessageResponse;
import ir.briravik.chat.data.model.c.MessagesResponse;
import ir.briravik.chat.data.model.c.MessagesSyncResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are driven only through processQueue. Every request callback runs on a background
 * thread, so any state changed from those callbacks is either the monitor-guarded flags or
 * collections owned by the manager and the local store.
 */
final class OutboxSender {
    /**
     * Supplies the pendingIds set, which marks commands with a request in flight, and the bus that
     * receives change events. Both are shared with whatever else holds the manager.
     */
    final ChatManager store;
    /**
     * Holds the commands of the current pass. Its contents are replaced each time the stored
     * commands are loaded, so it never carries commands over between passes.
     */
    List<Command> queue;
    /**
     * Turns each command into a server request. Every call here is wrapped with Observable.create,
     * so nothing is sent until the chain is subscribed.
     */
    ChatSocketRepository repository;
    /**
     * True from the start of a pass until the loop in onComplete has started every request, or
     * until loading the commands fails. Calls made while it is true only set hasNewRequest.
     */
    boolean isWorking;
    /**
     * Records that processQueue was called during a running pass, so one more pass runs when the
     * current one ends. Several such calls still cause only one extra pass.
     */
    boolean hasNewRequest;
    /**
     * A newThread scheduler. In RxJava each subscribeOn or observeOn worker taken from it gets its
     * own thread, so the chains below do not share a single thread.
     */
    Scheduler scheduler;
    /**
     * Local storage for stored commands, messages and sync state. Its delete calls return streams
     * that do nothing until subscribed, which is why the code below subscribes to them right away.
     */
    ChatLocalStore cache;

    /**
     * Only stores the collaborators and creates the empty queue and the scheduler. No work starts
     * until processQueue is called.
     */
    OutboxSender(ChatManager store, ChatSocketRepository repository, ChatLocalStore cache) {
        this.store = store;
        this.queue = new ArrayList<>();
        this.scheduler = Schedulers.newThread();
        this.repository = repository;
        this.cache = cache;
    }

    /**
     * Starts a pass, or marks one as wanted when a pass is already running. It returns at once,
     * because all the work happens in subscriptions on other threads. Being synchronized, it can
     * be called from any thread, including the callbacks below.
     */
    public final synchronized void processQueue() {
        // Debug logging of the two coordination flags at the moment of the call.
        Log.e("isworking", isWorking + "");
        Log.e("hasnewrequest", hasNewRequest + "");
        // Only one pass may be loading and dispatching at a time. A second caller falls through to
        // the else branch and only leaves a flag for the running pass to act on.
        if (!isWorking) {
            // Cleared before starting, so only calls that arrive after this point trigger another
            // pass.
            hasNewRequest = false;
            isWorking = true;
            // fetchFailedCommands is passed as a Callable, so the load runs on the scheduler
            // thread. Its result then comes to onNext on that scheduler too.
            Observable.fromCallable(cache.fetchFailedCommands())
                    .subscribeOn(scheduler)
                    .observeOn(scheduler)
                    .subscribe(new Observer() {
                        @Override
                        public void onNext(Object o) {
                            // The untyped Observer receives the loaded list as an Object, and here
                            // it is cast back to a list of commands.
                            List<Command> commands = (List<Command>) o;
                            // Clearing before adding makes the queue equal the latest stored
                            // state, so commands deleted after an earlier pass do not reappear.
                            queue.clear();
                            queue.addAll(commands);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load ends the pass by clearing the busy flag, so a later
                            // call can start again. Unlike onComplete, this path does not check
                            // hasNewRequest.
                            isWorking = false;
                        }

                        @Override
                        public void onComplete() {
                            // Runs on the scheduler thread after the load completes. Each case
                            // only subscribes to a request and moves on, so the loop ends long
                            // before the replies arrive.
                            for (Command command : queue) {
                                // The timestamp identifies a command across passes. If it is
                                // already in pendingIds, a request for it is still open, so a
                                // repeated pass does not send the same command twice. For example,
                                // a seen command with timestamp 1000 is skipped until its
                                // callbacks remove 1000 from the set.
                                if (!store.pendingIds.contains(command.timestamp)) {
                                    store.pendingIds.add(command.timestamp);
                                    // The type selects the request: 0 sends a message, 1 marks a
                                    // message seen, 2 pages through a conversation's history and 4
                                    // syncs the backlog. Any other type has no case here, so its
                                    // timestamp is added to pendingIds and nothing else is done.
                                    switch (command.type) {
                                        case 0: // send a message
                                            try {
                                                // The payload of a send command is the message
                                                // serialised as JSON, which Jackson reads back into
                                                // a Message before sending.
                                                Message message = new ObjectMapper().readValue(command.payload, Message.class);
                                                Log.e("Send message", "Called");
                                                // The request starts only when subscribed on the
                                                // scheduler below, and each reply goes to onNext on
                                                // that scheduler.
                                                Observable.create(repository.sendMessage(message))
                                                        .doAfterNext(new Consumer<MessageResponse>() {
                                                            @Override
                                                            public void accept(MessageResponse messageResponse) throws Exception {
                                                                // doAfterNext runs once the observer's onNext has
                                                                // returned, so the command leaves pendingIds only
                                                                // after its reply has been applied to local data.
                                                                store.pendingIds.remove(command.timestamp);
                                                            }
                                                        })
                                                        .subscribeOn(scheduler)
                                                        .observeOn(scheduler)
                                                        .subscribe(new Observer<MessageResponse>() {
                                                            @Override
                                                            public void onError(Throwable e) {
                                                                e.printStackTrace();
                                                                // A failed send only frees the timestamp. The stored
                                                                // command is kept, so a later pass sends it again.
                                                                store.pendingIds.remove(command.timestamp);
                                                            }

                                                            @Override
                                                            public void onComplete() {

                                                            }

                                                            @Override
                                                            public void onNext(MessageResponse value) {
                                                                // A value of -1 means the error text matched no
                                                                // known case. It selects no branch below, so the
                                                                // stored command and the local message are both
                                                                // kept.
                                                                int requestErrorCode = -1;
                                                                // Any status other than "ok" or "error" leaves local
                                                                // data unchanged, apart from the pendingIds cleanup
                                                                // in doAfterNext.
                                                                switch (value.status) {
                                                                    case "ok":
                                                                        // The reply carries two messages. In every path
                                                                        // here, secondMessage is the one whose id is deleted
                                                                        // or updated locally and whose conversation gets the
                                                                        // failure event, and firstMessage is handed to
                                                                        // observeMessage on success.
                                                                        cache.deleteMessage(value.secondMessage.getId());
                                                                        // The stored command is deleted on the io scheduler
                                                                        // and the result is not awaited, so deleting it does
                                                                        // not hold up the reply handling.
                                                                        cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();

                                                                        // The message from the server is passed to the local
                                                                        // store on the io scheduler. Only its onComplete,
                                                                        // delivered on the Android main thread, does any
                                                                        // work.
                                                                        cache.observeMessage(value.firstMessage).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                                                                            @Override
                                                                            public void onSubscribe(Disposable d) {

                                                                            }

                                                                            @Override
                                                                            public void onNext(Object message) {

                                                                            }

                                                                            @Override
                                                                            public void onError(Throwable e) {

                                                                            }

                                                                            @Override
                                                                            public void onComplete() {
                                                                                // The message event is posted only after
                                                                                // observeMessage completes, so listeners that react
                                                                                // to it see the stored message.
                                                                                store.bus.post(ChatEvents.createMessageChanged(value.firstMessage.getConversationId(), value.firstMessage.isFromMe()));
                                                                                Log.e("message event sent in", "CR" + value.firstMessage.getConversationId());
                                                                            }
                                                                        });

                                                                        break;
                                                                    case "error":
                                                                        // Turns the server's error text into a small code
                                                                        // for the switch below. For example, "blocked" gives
                                                                        // 2 and "limit_reached" gives 7.
                                                                        switch (value.errorMessage) {
                                                                            case "already_exists":
                                                                                requestErrorCode = 0;
                                                                                break;
                                                                            case "invalid_conversation":
                                                                                requestErrorCode = 1;
                                                                                break;
                                                                            case "blocked":
                                                                                requestErrorCode = 2;
                                                                                break;
                                                                            case "blocked_by_me":
                                                                                requestErrorCode = 3;
                                                                                break;
                                                                            case "peer_not_found":
                                                                                requestErrorCode = 4;
                                                                                break;
                                                                            case "message_too_short":
                                                                                requestErrorCode = 5;
                                                                                break;
                                                                            case "message_too_long":
                                                                                requestErrorCode = 6;
                                                                                break;
                                                                            case "limit_reached":
                                                                                requestErrorCode = 7;
                                                                                break;
                                                                        }

                                                                        // Every known error deletes the stored command, so
                                                                        // it is not retried. All codes except 2 also delete
                                                                        // the local message.
                                                                        switch (requestErrorCode) {
                                                                            case 0:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 1:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 2:
                                                                                // For a blocked send, the stored command is still
                                                                                // deleted, but the local message is kept and marked
                                                                                // through the blocked error column.
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                // keep the message but flag it as blocked
                                                                                String messageId = value.secondMessage.getId();
                                                                                MessageDao messageDao = cache.messageDao;
                                                                                ContentValues values = new ContentValues();
                                                                                // The flag is stored as the integer 1 in the column
                                                                                // named by MessageDao.
                                                                                values.put(MessageDao.blockedErrorColumn, Integer.valueOf(1));
                                                                                // Writes straight to the messages table through the
                                                                                // shared database helper, matching the row by the
                                                                                // message id from the reply.
                                                                                ChatDatabaseHelper.getInstance(messageDao.context).getReadableDatabase()
                                                                                        .update(MessageDao.getTableName(), values, MessageDao.idColumn + "=?",
                                                                                        new String[]{messageId});
                                                                                break;
                                                                            case 3:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 4:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 5:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 6:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                break;
                                                                            case 7:
                                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                                                cache.deleteMessage(value.secondMessage.getId());
                                                                                // Along with removing the command and the message,
                                                                                // this code posts a limit-reached event, so
                                                                                // listeners can tell this case apart from the other
                                                                                // errors.
                                                                                store.bus.post(ChatEvents.createLimitReached());
                                                                                break;
                                                                        }
                                                                        // Posted after any error reply, including unknown
                                                                        // error texts, for the conversation of
                                                                        // secondMessage. The from-me flag is passed as
                                                                        // false.
                                                                        store.bus.post(ChatEvents.createMessageChanged(value.secondMessage.getConversationId(), false));
                                                                        break;
                                                                }
                                                            }

                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }
                                                        });
                                            } catch (IOException e) {
                                                // A payload Jackson cannot read is only logged. No
                                                // request is sent for that command.
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 1: // mark a message as seen
                                            try {
                                                // The seen payload is a JSON object with
                                                // conversationId, messageId and fromMe. getString
                                                // and getBoolean throw if a key is missing, which
                                                // ends up in the catch below.
                                                JSONObject seenPayload = new JSONObject(command.payload);
                                                Observable.create(repository.sendSeen(
                                                        seenPayload.getString("conversationId"),
                                                        seenPayload.getString("messageId"),
                                                        seenPayload.getBoolean("fromMe")
                                                ))
                                                        .subscribeOn(scheduler)
                                                        .observeOn(scheduler)
                                                        .subscribe(new Observer<Object>() {
                                                            @Override
                                                            public void onSubscribe(Disposable d) {

                                                            }

                                                            @Override
                                                            public void onNext(Object o) {
                                                                Log.e("Send seen", "success");
                                                                // The stored seen command is deleted as soon as the
                                                                // server answers. Its timestamp stays in pendingIds
                                                                // until onComplete or onError.
                                                                cache.deleteOutboxCommand(command.timestamp).subscribeOn(Schedulers.io()).subscribe();
                                                            }

                                                            @Override
                                                            public void onError(Throwable e) {
                                                                e.printStackTrace();
                                                                // Only the in-flight mark is cleared on failure. The
                                                                // stored command stays, so the next pass sends it
                                                                // again.
                                                                store.pendingIds.remove(command.timestamp);
                                                                Log.e("Send seen", "error");
                                                            }

                                                            @Override
                                                            public void onComplete() {
                                                                // Completion frees the timestamp. The stored command
                                                                // has already been deleted by onNext if a reply
                                                                // arrived.
                                                                store.pendingIds.remove(command.timestamp);
                                                            }
                                                        });
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case 2: // fetch a conversation's history
                                            // A one-element array, because the anonymous classes
                                            // below can only capture effectively final locals. The
                                            // first flatMap writes the peer id into it, and
                                            // onComplete reads it to name the conversation in the
                                            // events.
                                            final String[] peerId = new String[1];
                                            // The chain runs four steps: parse and fetch one page,
                                            // store it, turn the page into a follow-up command,
                                            // and call processQueue again through the subscriber.
                                            Observable.just(command)
                                                    .flatMap(new Function<Command, Observable<MessagesResponse>>() {
                                                        @Override
                                                        public Observable<MessagesResponse> apply(Command command) throws Exception {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(command.payload);

                                                                Log.e("sending payload", jsonObject.toString());
                                                                // The peer id is saved before the request, so the
                                                                // events posted in onComplete name the same
                                                                // conversation.
                                                                peerId[0] = jsonObject.getString("id");
                                                                // A missing startSegment is passed as null and a
                                                                // missing endSegment as an empty string. For
                                                                // example, the payload {"id":"p"} fetches with id p,
                                                                // null and "".
                                                                return Observable.create(repository.fetchLocalChatHistory(
                                                                        jsonObject.getString("id"),
                                                                        jsonObject.optString("startSegment", null),
                                                                        jsonObject.optString("endSegment", "")
                                                                ));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Reached only after a parse failure. In RxJava 2 a
                                                            // null returned from a flatMap mapper signals an
                                                            // error, so the chain ends in onError, which frees
                                                            // the timestamp.
                                                            return null;
                                                        }
                                                    })
                                                    .doAfterNext(new Consumer<MessagesResponse>() {
                                                        @Override
                                                        public void accept(MessagesResponse messagesResponse) throws Exception {
                                                            // Runs after the page has gone through doOnNext and
                                                            // the second flatMap, so the timestamp stays
                                                            // reserved until the page is saved and the follow-up
                                                            // command exists.
                                                            store.pendingIds.remove(command.timestamp);
                                                        }
                                                    })
                                                    .doOnNext(new Consumer<MessagesResponse>() {
                                                        @Override
                                                        public void accept(MessagesResponse value) throws Exception {
                                                            // The sync state keyed by this command's timestamp
                                                            // is cleared once a reply arrives, before its
                                                            // messages are saved. A page without messages still
                                                            // clears it.
                                                            cache.deleteSyncState(command.timestamp);
                                                            if (value.messages != null) {
                                                                cache.saveMessages(value.messages);
                                                            }
                                                        }
                                                    })

                                                    .flatMap(new Function<MessagesResponse, Observable<Command>>() {
                                                        @Override
                                                        public Observable<Command> apply(MessagesResponse messagesResponse) throws Exception {
                                                            // An empty or null page yields no command, which
                                                            // stops paging. For example, with 3 messages the last one
                                                            // is at index 2, and its id becomes the cursor for
                                                            // the next command.
                                                            if (messagesResponse.messages == null || messagesResponse.messages.size() == 0) {
                                                                return Observable.empty();
                                                            }
                                                            Message lastMessage = messagesResponse.messages.get(messagesResponse.messages.size() - 1);
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(command.payload);
                                                                // The follow-up command reuses the same conversation
                                                                // id and passes null and the last message's id. The
                                                                // next pass picks it up as a new command.
                                                                return Observable.just(cache.createPendingMessage(jsonObject.getString("id"), null, lastMessage.getId()));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            return Observable.empty();
                                                        }
                                                    })
                                                    .subscribeOn(scheduler)
                                                    .observeOn(scheduler)
                                                    .subscribe(new Observer<Command>() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Command s) {
                                                            // Only a follow-up command starts another pass. No
                                                            // command means the history ends here.
                                                            if (s != null) {
                                                                // processQueue is synchronized. If the current pass
                                                                // is still busy, this only sets hasNewRequest and
                                                                // the pass repeats itself at the end.
                                                                processQueue();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            e.printStackTrace();
                                                            // A failed page frees the timestamp. No events are
                                                            // posted, because onComplete does not run after an
                                                            // error.
                                                            store.pendingIds.remove(command.timestamp);
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // Sent when the chain completes: every conversation
                                                            // is marked changed, and the message and
                                                            // notification views of the fetched peer are
                                                            // refreshed.
                                                            store.bus.post(ChatEvents.createConversationChanged(ChatEvents.WILDCARD));
                                                            store.bus.post(ChatEvents.createMessageChanged(peerId[0], false));
                                                            store.bus.post(ChatEvents.createNotificationChanged(peerId[0]));
                                                        }
                                                    });
                                            break;
                                        // Unlike the other cases, this chain uses fresh newThread
                                        // schedulers rather than the shared field.
                                        case 4: // sync messages received since the given id
                                            Observable.just(command)
                                                    .flatMap(new Function<Command, Observable<MessagesSyncResponse>>() {
                                                        @Override
                                                        public Observable<MessagesSyncResponse> apply(Command command) throws Exception {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(command.payload);
                                                                // The payload's from_id is the starting point of the
                                                                // backlog request.
                                                                return Observable.create(repository.fetchChatBacklog(
                                                                        jsonObject.getString("from_id")
                                                                ));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                            // As in the history case, a null return after a
                                                            // parse failure makes flatMap signal an error, which
                                                            // reaches onError.
                                                            return null;
                                                        }
                                                    }).doAfterNext(new Consumer<MessagesSyncResponse>() {
                                                @Override
                                                public void accept(MessagesSyncResponse messagesSyncResponse) throws Exception {
                                                    // doAfterNext frees the timestamp only after the
                                                    // page has been stored and the next command created
                                                    // downstream.
                                                    store.pendingIds.remove(command.timestamp);
                                                }
                                            })
                                                    .doOnNext(new Consumer<MessagesSyncResponse>() {
                                                        @Override
                                                        public void accept(MessagesSyncResponse value) throws Exception {
                                                            // Of the error texts, only limit_reached has an
                                                            // effect here: it posts the limit event. Other
                                                            // statuses and errors fall through to saving.
                                                            switch (value.status) {
                                                                case "ok":
                                                                    break;
                                                                case "error":
                                                                    switch (value.errorMessage) {
                                                                        case "limit_reached":
                                                                            store.bus.post(ChatEvents.createLimitReached());
                                                                            break;
                                                                    }
                                                                    break;
                                                            }

                                                            // Messages are saved whatever the status is, as long
                                                            // as the reply carries some.
                                                            if (value.messages != null) {
                                                                cache.saveMessages(value.messages);
                                                            }
                                                        }
                                                    })
                                                    .flatMap(new Function<MessagesSyncResponse, Observable<Command>>() {
                                                        @Override
                                                        public Observable<Command> apply(MessagesSyncResponse messagesSyncResponse) throws Exception {
                                                            // Only an "ok" reply clears the sync state. After an
                                                            // error the state is kept, so it remains for a later
                                                            // sync.
                                                            switch (messagesSyncResponse.status) {
                                                                case "ok":
                                                                    cache.deleteSyncState(command.timestamp);
                                                                    break;
                                                                case "error":

                                                                    break;
                                                            }
                                                            // An empty or missing page ends paging without a
                                                            // follow-up command, so the chain only completes and
                                                            // posts its events.
                                                            if (messagesSyncResponse.messages == null || messagesSyncResponse.messages.size() == 0) {
                                                                return Observable.empty();
                                                            }
                                                            Message lastMessage = messagesSyncResponse.messages.get(messagesSyncResponse.messages.size() - 1);
                                                            // The id of the last message in this page becomes
                                                            // the starting point of the next sync. A command
                                                            // leads to another pass.
                                                            return Observable.just(cache.createOfflinePending(lastMessage.getId()));
                                                        }
                                                    })
                                                    .subscribeOn(Schedulers.newThread())
                                                    .observeOn(Schedulers.newThread())
                                                    .subscribe(new Observer<Command>() {
                                                        @Override
                                                        public void onSubscribe(Disposable d) {

                                                        }

                                                        @Override
                                                        public void onNext(Command s) {
                                                            // Each follow-up command triggers a new processQueue
                                                            // call, and that pass loads the command from the
                                                            // store and requests the next page.
                                                            if (s != null) {
                                                                processQueue();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // A failed sync only frees the timestamp, so a later
                                                            // pass can send the same stored command again.
                                                            store.pendingIds.remove(command.timestamp);
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            // After the whole sync chain completes, every
                                                            // conversation and every message view is marked
                                                            // changed through the wildcard.
                                                            store.bus.post(ChatEvents.createConversationChanged(ChatEvents.WILDCARD));
                                                            store.bus.post(ChatEvents.createMessageChanged(ChatEvents.WILDCARD, false));
                                                        }
                                                    });
                                            break;
                                    }
                                }
                            }

                            // This callback runs on a scheduler thread without the monitor, so the
                            // flags are read and written inside a synchronized block, just as
                            // processQueue does. Clearing isWorking here lets later calls start a
                            // pass even while replies are still arriving.
                            synchronized (OutboxSender.this) {
                                isWorking = false;
                                if (hasNewRequest) {
                                    // A call that came in during the pass reruns it now. The lock
                                    // is re-entrant, so calling processQueue while holding it only
                                    // starts a new asynchronous load and returns.
                                    processQueue();
                                }
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                    });
        } else {
            // The running pass checks this flag when it finishes, so the request is delayed rather
            // than lost.
            hasNewRequest = true;
        }
    }
}
