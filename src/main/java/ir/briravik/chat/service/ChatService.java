package ir.briravik.chat.service;

import a.b.d.g;
import a.b.e.b.s;
import a.b.g_2;
import a.b.k;
import a.b.l;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.onesignal.as;

import ir.briravik.chat.ChatFactory;
import ir.briravik.chat.ChatPreferences;
import ir.briravik.chat.data.actions.ChatLocalStore;
import ir.briravik.chat.data.actions.ChatLocalStore$2;
import ir.briravik.chat.data.actions.ChatRepository;
import ir.briravik.chat.data.bus.events.ChatEvent;
import ir.briravik.chat.data.bus.events.NotificationChangedEvent;
import ir.briravik.chat.data.model.Peer;
import ir.briravik.chat.service.notification.ChatNotifier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChatService extends Service {
    private final IBinder binder = new ChatBinder(this);
    ChatRepository repository;
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    public String userId = "";
    private NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        this.repository = ChatFactory.createChatRepository(this);
        Log.e("Service", "registered to bus");
        final g_2<ChatEvent> events = this.repository.bus.events;
        g_2 notificationEvents = events.a(new g<ChatEvent>() {
            @Override
            public final boolean a(ChatEvent chatEvent) throws Exception {
                return "notification_changed".equals(chatEvent.name);
            }
        });
        // Collect notification changes in one-second windows
        TimeUnit unit = TimeUnit.SECONDS;
        l bufferScheduler = a.b.h.a_2.a();
        Callable callable = a.b.e.h.b_2.a();
        s.a(unit, "unit is null");
        s.a(bufferScheduler, "scheduler is null");
        s.a(callable, "bufferSupplier is null");
        s.a(Integer.MAX_VALUE, "count");
        a.b.g.a_2.a(new a.b.e.e.b.b_2(notificationEvents, unit, bufferScheduler, callable)).a(new k<List<ChatEvent>>() {
            @Override
            public void c_() {

            }

            @Override
            public final void a(a.b.b.b_2 disposable) {

            }

            @Override
            public final void a(Throwable th) {

            }

            @Override
            public final void a_(List<ChatEvent> chatEvents) {
                List<ChatEvent> eventList = chatEvents;
                if (eventList.size() != 0) {
                    Set<String> ids = new HashSet<>();
                    for (ChatEvent event : eventList) {
                        String id = ((NotificationChangedEvent) event).conversationId;
                        if (ids.contains(id)) {
                            continue;
                        }
                        scheduler.execute(new ChatSyncTask(ChatService.this, repository, userId, id));
                        ids.add(id);
                    }
                }
            }
        });
        events.a(new k<ChatEvent>() {
            @Override
            public void c_() {

            }

            @Override
            public final void a(Throwable th) {

            }

            @Override
            public void a(a.b.b.b_2 disposable) {

            }

            @Override
            public final void a_(ChatEvent obj) {
                ChatEvent event = obj;
                Log.e("new event", String.valueOf(event));
                switch (event.name) {
                    case "profile_changed":
                        ChatLocalStore store = repository.store;
                        g_2.a(new ChatLocalStore$2(store))
                                .a(a.b.a.b.a_2.a())
                                .b(a.b.h.a_2.b())
                                .a(new k<Peer>() {
                                    @Override
                                    public void c_() {

                                    }

                                    @Override
                                    public final void a(Throwable th) {

                                    }

                                    @Override
                                    public final void a(a.b.b.b_2 disposable) {

                                    }

                                    @Override
                                    public final void a_(Peer peer) {
                                        Peer peer2 = peer;
                                        SharedPreferences prefs = ChatPreferences.getPreferences(ChatService.this);
                                        if (prefs.getBoolean("push_notification_is_tagged", false)) {
                                            return;
                                        }
                                        as.a("user_id", peer2.id);
                                        prefs.edit().putBoolean("push_notification_is_tagged", true).apply();
                                    }
                                });
                        return;
                    case "logout":
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
                        as.a("user_id");
                        ChatPreferences.getPreferences(ChatService.this).edit().putBoolean("push_notification_is_tagged", false).apply();
                        return;
                    default:
                        return;
                }
            }
        });
        networkReceiver = new NetworkStateReceiver(repository);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        userId = "";
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }

    public static void clearCache() {
        ChatNotifier.getInstance().pendingMessages.clear();
    }
}
