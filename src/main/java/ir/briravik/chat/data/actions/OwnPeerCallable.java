/*
 * Builds a Peer for the signed-in user from cached auth data: the preference string stored under
 * "pucau" (empty if absent), the cached user id, and the cached ticket read from AuthManager's
 * prefs. AuthManager.getSession is called before the reads, but its results are discarded.
 */
package ir.briravik.chat.data.actions;

import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.chat.data.model.Peer;

import java.util.concurrent.Callable;

public final class OwnPeerCallable implements Callable<Peer> {

    final ChatLocalStore repository;

    public OwnPeerCallable(ChatLocalStore repository) {
        this.repository = repository;
    }

    @Override
    public final Peer call() throws Exception {
        AuthManager.getSession();
        String string = AuthManager
                .getPrefs().getString("pucau", "");
        String userId = AuthManager.getCachedUserId();
        AuthManager.getSession();
        String ticket = AuthSession
                .getCachedTicket(AuthManager.getPrefs());
        return new Peer(
                string,
                userId,
                ticket);
    }
}
