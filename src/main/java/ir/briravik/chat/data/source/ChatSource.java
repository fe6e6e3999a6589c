package ir.briravik.chat.data.source;

import a.b.g_2;

import ir.briravik.chat.data.model.PeerFlags;

/**
 * Read side of chat data. ChatManager implements it by reading from its local store.
 */
public interface ChatSource {
    g_2<PeerFlags> getChats();
}
