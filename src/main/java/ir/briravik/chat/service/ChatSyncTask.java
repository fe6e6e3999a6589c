package ir.briravik.chat.service;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Observer;

import af.briravik.R;

import android.content.Context;

import ir.briravik.chat.ChatPreferences;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.PeerFlags;
import ir.briravik.chat.data.source.ChatSource;
import ir.briravik.chat.service.notification.ChatNotifier;
import ir.briravik.chat.service.notification.NotificationCallback;
import ir.briravik.chat.service.notification.RecentMessagesSubscriber;
import ir.briravik.chat.service.notification.NotificationConfig;

import java.util.Iterator;
import java.util.List;

final class ChatSyncTask implements Runnable {
    final ChatService service;
    ChatSource source;
    String userId;
    final String conversationId;

    ChatSyncTask(ChatService service, ChatSource source, String userId, String conversationId) {
        this.service = service;
        this.source = source;
        this.userId = userId;
        this.conversationId = conversationId;
    }

    @Override
    public void run() {
        final Observable<PeerFlags> flagsObs = source.getChats().filter(new Predicate<PeerFlags>() {
            @Override
            public final boolean test(PeerFlags peerFlags) throws Exception {
                return peerFlags.notificationsEnabled;
            }
        });
        Observable conversations = service.repository.loadConversation(conversationId);
        // Collect the conversation's messages into a single list
        Observable conversationList = conversations.toList().toObservable();
        io.reactivex.functions.BiFunction<PeerFlags, List<Conversation>, NotificationConfig> zipper =
                new io.reactivex.functions.BiFunction<PeerFlags, List<Conversation>, NotificationConfig>() {
                    @Override
                    public NotificationConfig apply(PeerFlags peerFlags, List<Conversation> conversations) throws Exception {
                        return new NotificationConfig(conversations,
                                peerFlags.notificationsEnabled, peerFlags.vibrateEnabled, peerFlags.soundEnabled);
                    }
                };
        Observable.zip(flagsObs, conversationList, zipper)
                .map(new io.reactivex.functions.Function<NotificationConfig, NotificationConfig>() {
                    @Override
                    public final NotificationConfig apply(NotificationConfig config) throws Exception {
                        Iterator<Conversation> iterator = config.messages.iterator();
                        while (iterator.hasNext()) {
                            Conversation conversation = iterator.next();
                            if (conversation.id.equals(userId) || !conversation.unread) {
                                iterator.remove();
                            }
                        }
                        return config;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<NotificationConfig>() {
                    @Override
                    public final void onComplete() {

                    }

                    @Override
                    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public final void onError(Throwable th) {
                        th.printStackTrace();
                    }

                    @Override
                    public final void onNext(NotificationConfig config) {
                        if (config.messages.size() == 0) {
                            ChatNotifier.getInstance().pendingMessages.remove(conversationId);
                        } else {
                            ChatNotifier.getInstance().pendingMessages.remove(config.messages.get(0).id);
                            ChatNotifier.getInstance().pendingMessages.put(config.messages.get(0).id, config.messages.get(0));
                        }
                        ChatNotifier notifier = ChatNotifier.getInstance();
                        Context context = service;
                        if (ChatPreferences.getBoolean(context, "pref_enable_notifications",
                                context.getResources().getBoolean(R.bool.pref_default_enable_notifications))) {
                            Observable notifications = Observable.create(new RecentMessagesSubscriber(notifier)).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                            NotificationCallback onNext = new NotificationCallback(notifier, context, config);
                            notifications.subscribe(onNext);
                        }
                    }
                });
    }
}
