package ir.briravik.chat.data.actions;

import a.b.g_2;

import ir.briravik.chat.data.model.Peer;

/**
 * Maps a Peer to a block request for that peer's id over the manager's socket.
 */
public final class BlockPeerFunction implements a.b.d.e {
    final ChatManager manager;

    public BlockPeerFunction(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        Peer it = (Peer) obj;
        ChatSocketRepository chatSocketRepository = manager.socket;
        String str = it.id;
        return g_2.a(new BlockPeerRequest(chatSocketRepository, str));
    }
}
