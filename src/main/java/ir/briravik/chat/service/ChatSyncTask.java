package ir.briravik.chat.service;

import a.b.d.g;
import a.b.e.b.s;
import a.b.e.d.f;
import a.b.e.e.b.as;
import a.b.e.e.b.au;
import a.b.e_2;
import a.b.g_2;
import a.b.j;
import a.b.k;
import a.b.q;

import af.briravik.R;

import android.content.Context;

import ir.briravik.chat.ChatPreferences;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.PeerFlags;
import ir.briravik.chat.data.source.ChatSource;
import ir.briravik.chat.service.notification.ChatNotifier;
import ir.briravik.chat.service.notification.ChatNotifier$1;
import ir.briravik.chat.service.notification.ChatNotifier$2;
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
        final g_2<PeerFlags> flagsObs = source.getChats().a(new g<PeerFlags>() {
            @Override
            public final boolean a(PeerFlags peerFlags) throws Exception {
                return peerFlags.canSend;
            }
        });
        g_2 conversations = service.repository.loadConversation(conversationId);
        // Collect the conversation's messages into a single list
        s.a(16, "capacityHint");
        q single = new as<>(conversations);
        a.b.d.e onSingleAssembly = a.b.g.a_2.k;
        if (onSingleAssembly != null) {
            single = (q) a.b.g.a_2.a(onSingleAssembly, single);
        }
        g_2 conversationList;
        if (single instanceof a.b.e.c.a_2) {
            conversationList = ((a.b.e.c.a_2) single).a();
        } else {
            conversationList = a.b.g.a_2.a(new a.b.e.e.c.a_2(single));
        }
        a.b.d.b_2<PeerFlags, List<Conversation>, NotificationConfig> zipper =
                new a.b.d.b_2<PeerFlags, List<Conversation>, NotificationConfig>() {
                    @Override
                    public NotificationConfig a(PeerFlags peerFlags, List<Conversation> conversations) throws Exception {
                        return new NotificationConfig(conversations,
                                peerFlags.canSend, peerFlags.canReceive, peerFlags.canReceive);
                    }
                };
        s.a(conversationList, "other is null");
        s.a(flagsObs, "source1 is null");
        s.a(conversationList, "source2 is null");
        a.b.d.e zipFunction = a.b.e.b.a_2.a(zipper);
        int bufferSize = e_2.a();
        j[] sources = {flagsObs, conversationList};
        s.a(zipFunction, "zipper is null");
        s.a(bufferSize, "bufferSize");
        a.b.g.a_2.a(new au(sources, zipFunction, bufferSize))
                .b(new a.b.d.e<NotificationConfig, NotificationConfig>() {
                    @Override
                    public final NotificationConfig a(NotificationConfig config) throws Exception {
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
                .b(a.b.h.a_2.c())
                .a(a.b.a.b.a_2.a())
                .a(new k<NotificationConfig>() {
                    @Override
                    public final void c_() {

                    }

                    @Override
                    public final void a(a.b.b.b_2 disposable) {

                    }

                    @Override
                    public final void a(Throwable th) {
                        th.printStackTrace();
                    }

                    @Override
                    public final void a_(NotificationConfig obj) {
                        NotificationConfig config = obj;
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
                            g_2 notifications = g_2.a(new ChatNotifier$2(notifier)).b(a.b.h.a_2.c()).a(a.b.a.b.a_2.a());
                            ChatNotifier$1 onNext = new ChatNotifier$1(notifier, context, config);
                            a.b.d.d onError = a.b.e.b.a_2.f;
                            a.b.d.a_2 onComplete = a.b.e.b.a_2.c;
                            a.b.d.d onSubscribe = a.b.e.b.a_2.a();
                            s.a(onNext, "onNext is null");
                            s.a(onError, "onError is null");
                            s.a(onComplete, "onComplete is null");
                            s.a(onSubscribe, "onSubscribe is null");
                            notifications.a(new f(onNext, onError, onComplete, onSubscribe));
                        }
                    }
                });
    }
}
