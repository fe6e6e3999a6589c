/*
 * Ignores its input and maps it to a one-shot Observable that checks, on the manager's store,
 * whether the peer id captured at construction is blocked.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;

public final class BlockedStateFunction implements io.reactivex.functions.Function {
    final ChatManager manager;
    final String peerId;

    public BlockedStateFunction(ChatManager chatManager, String str) {
        this.manager = chatManager;
        this.peerId = str;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // fromCallable defers the store lookup until subscription, so the answer reflects the
        // store at that moment.
        return Observable.fromCallable(new IsBlockedCallable(manager.store, peerId));
    }
}
