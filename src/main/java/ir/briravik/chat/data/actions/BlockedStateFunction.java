package ir.briravik.chat.data.actions;

import a.b.g_2;

/**
 * Ignores its input and asks the store whether peerId is blocked.
 */
public final class BlockedStateFunction implements a.b.d.e {
    final ChatManager manager;
    final String peerId;

    public BlockedStateFunction(ChatManager chatManager, String str) {
        this.manager = chatManager;
        this.peerId = str;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        return g_2.a(new IsBlockedCallable(manager.store, peerId));
    }
}
