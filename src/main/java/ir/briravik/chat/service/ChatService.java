package ir.briravik.chat.service;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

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
import ir.briravik.chat.data.actions.OwnPeerCallable;
import ir.briravik.chat.data.actions.ChatManager;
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
    ChatManager repository;
    final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final io.reactivex.disposables.CompositeDisposable subscriptions = new io.reactivex.disposables.CompositeDisposable();
    public String userId = "";
    private NetworkStateReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        this.repository = ChatFactory.createChatRepository(this);
        Log.e("Service", "registered to bus");
        final Observable<ChatEvent> events = this.repository.bus.events;
        Observable notificationEvents = events.filter(new Predicate<ChatEvent>() {
            @Override
            public final boolean test(ChatEvent chatEvent) throws Exception {
                return "notification_changed".equals(chatEvent.name);
            }
        });
        // Collect notification changes in one-second windows
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler bufferScheduler = io.reactivex.schedulers.Schedulers.computation();
        notificationEvents.buffer(1, unit, bufferScheduler).subscribe(new Observer<List<ChatEvent>>() {
            @Override
            public void onComplete() {

            }

            @Override
            public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                subscriptions.add(disposable);
            }

            @Override
            public final void onError(Throwable th) {

            }

            @Override
            public final void onNext(List<ChatEvent> chatEvents) {
                if (chatEvents.size() != 0) {
                    Set<String> ids = new HashSet<>();
                    for (ChatEvent event : chatEvents) {
                        String id = ((NotificationChangedEvent) event).peerId;
                        if (ids.contains(id)) {
                            continue;
                        }
                        scheduler.execute(new ChatSyncTask(ChatService.this, repository, userId, id));
                        ids.add(id);
                    }
                }
            }
        });
        events.subscribe(new Observer<ChatEvent>() {
            @Override
            public void onComplete() {

            }

            @Override
            public final void onError(Throwable th) {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                subscriptions.add(disposable);
            }

            @Override
            public final void onNext(ChatEvent event) {
                Log.e("new event", String.valueOf(event));
                switch (event.name) {
                    case "profile_changed":
                        ChatLocalStore store = repository.store;
                        Observable.fromCallable(new OwnPeerCallable(store))
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(new Observer<Peer>() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public final void onError(Throwable th) {

                                    }

                                    @Override
                                    public final void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                    }

                                    @Override
                                    public final void onNext(Peer peer) {
                                        SharedPreferences prefs = ChatPreferences.getPreferences(ChatService.this);
                                        if (prefs.getBoolean("push_notification_is_tagged", false)) {
                                            return;
                                        }
                                        as.a("user_id", peer.id);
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
        subscriptions.dispose();
        scheduler.shutdown();
    }

    public static void clearCache() {
        ChatNotifier.getInstance().pendingMessages.clear();
    }
}
