package ir.briravik.chat.presentation.view.activity;

import af.briravik.R;

import android.content.SharedPreferences;
import android.view.MenuItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.ClearOnOkConsumer;
import ir.briravik.chat.data.actions.RevokeSessionRequest;
import ir.briravik.chat.data.bus.events.ChatEvents;
import ir.briravik.chat.presentation.conversation.LogoutResultSubscriber;
import ir.briravik.widget.menu.MenuSelectListener;

/**
 * Handles the chat settings menu that ChatSettingsMenuSubscriber shows. Each toggle flips the
 * preference ChatLocalStore's PeerFlags are read from; logout revokes this session on the server,
 * and ClearOnOkConsumer wipes the local chat once the server agrees.
 */
public final class ChatSettingsMenuListener implements MenuSelectListener {
    final ConversationListActivity activity;

    public ChatSettingsMenuListener(ConversationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        ChatManager chatManager = activity.presenter.repository;
        SharedPreferences prefs = chatManager.store.prefs;
        int id = item.getItemId();
        if (id == R.id.logout) {
            // An empty session id revokes the session of this device.
            Observable.create(new RevokeSessionRequest(chatManager.socket, ""))
                    .doOnNext(new ClearOnOkConsumer(chatManager))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LogoutResultSubscriber(activity.presenter));
        } else if (id == R.id.show_chat_notifications) {
            prefs.edit().putBoolean("notification_chat", !item.isChecked()).apply();
        } else if (id == R.id.enable_chat_sound) {
            prefs.edit().putBoolean("notification_sound", !item.isChecked()).apply();
        } else if (id == R.id.enable_chat_vibrate) {
            prefs.edit().putBoolean("notification_vibrate", !item.isChecked()).apply();
        } else if (id == R.id.show_blocked_conversations) {
            prefs.edit().putBoolean("show_blocked_conversations_key", !item.isChecked()).apply();
            // The lists reload on this event and read the new setting.
            chatManager.bus.post(ChatEvents.createConversationChanged(ChatEvents.WILDCARD));
        } else {
            return false;
        }
        return true;
    }
}
