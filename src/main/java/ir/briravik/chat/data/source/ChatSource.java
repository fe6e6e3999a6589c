/*
 * Contract for a chat data source with a single Observable of PeerFlags, which ChatManager serves
 * from its local store.
 */
package ir.briravik.chat.data.source;

import io.reactivex.Observable;

import ir.briravik.chat.data.model.PeerFlags;

public interface ChatSource {
    Observable<PeerFlags> getChats();
}
