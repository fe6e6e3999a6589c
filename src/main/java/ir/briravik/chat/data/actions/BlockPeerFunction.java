/*
 * Maps a Peer to an Observable that, on subscribe, sends a block request for that peer's id over
 * the manager's socket repository, so it can serve as a flatMap step.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Observable;

import ir.briravik.chat.data.model.Peer;

public final class BlockPeerFunction implements io.reactivex.functions.Function {
    final ChatManager manager;

    public BlockPeerFunction(ChatManager chatManager) {
        this.manager = chatManager;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        // The input must be a Peer; any other type throws ClassCastException inside the stream.
        Peer it = (Peer) obj;
        ChatSocketRepository chatSocketRepository = manager.socket;
        String str = it.id;
        return Observable.create(new BlockPeerRequest(chatSocketRepository, str));
    }
}
