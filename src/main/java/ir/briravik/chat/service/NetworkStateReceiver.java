package ir.briravik.chat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.network.ApiClient;

/**
 * Passes connectivity changes on to the chat, which connects when the network comes back and
 * disconnects when it goes away. ChatService registers one for CONNECTIVITY_ACTION. The copy the
 * manifest declares has no chat to tell (BriravikApp disables it while the chat runs).
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private final ConnectionListener listener;

    public NetworkStateReceiver() {
        this(null);
    }

    public NetworkStateReceiver(ChatManager repository) {
        this.listener = repository;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.setConnected(ApiClient.isNetworkAvailable(context));
        }
    }
}
