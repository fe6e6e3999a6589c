package ir.briravik.chat.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ChatServiceConnection<A extends ChatServiceCallback> implements ServiceConnection {
    private A callback;

    public ChatServiceConnection(A callback) {
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ChatBinder binder = (ChatBinder) service;
        callback.onConnectionChanged(true);
        callback.attachService(binder.service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        callback.onConnectionChanged(false);
    }
}
