/*
 * Reads four notification and listing settings from the store's shared preferences into a new
 * PeerFlags; each one defaults to true when its key has never been written.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.chat.data.model.PeerFlags;

import java.util.concurrent.Callable;

final class PeerFlagsCallable implements Callable<PeerFlags> {

    final ChatLocalStore repository;

    PeerFlagsCallable(ChatLocalStore chatLocalStore) {
        this.repository = chatLocalStore;
    }

    @Override
    public final PeerFlags call() throws Exception {
        PeerFlags peerFlags = new PeerFlags();
        peerFlags.soundEnabled = repository.prefs.getBoolean("notification_sound", true);
        peerFlags.vibrateEnabled = repository.prefs.getBoolean("notification_vibrate", true);
        peerFlags.notificationsEnabled = repository.prefs.getBoolean("notification_chat", true);
        // FetchPageFunction passes this value as the fromCache argument of the fetch actions.
        peerFlags.showBlocked = repository.prefs.getBoolean("show_blocked_conversations_key", true);
        return peerFlags;
    }
}
