/*
 * Builds the chat manager from database access objects, the app's private preferences and the
 * current network state. The local store and socket repository live in static fields shared by all
 * callers, so only the first call's access objects, preferences and network flag reach them; later
 * calls build new access objects that are then left unused.
 */
package ir.briravik.chat;

import android.content.Context;
import android.content.SharedPreferences;

import ir.briravik.chat.data.actions.ChatLocalStore;
import ir.briravik.chat.data.actions.ChatManager;
import ir.briravik.chat.data.actions.ChatSocketRepository;
import ir.briravik.chat.data.database.BlockedPeersDao;
import ir.briravik.chat.data.database.ConversationDao;
import ir.briravik.chat.data.database.MessageDao;
import ir.briravik.chat.data.database.RequestOutboxDao;
import ir.briravik.network.ApiClient;

public final class ChatFactory {
    public static ChatManager createChatRepository(Context context) {
        ConversationDao conversationDao = new ConversationDao(context);
        MessageDao messageDao = new MessageDao(context);
        BlockedPeersDao blockedPeersDao = new BlockedPeersDao(context);
        SharedPreferences preferences = ChatPreferences.getPreferences(context);
        RequestOutboxDao requestOutboxDao = new RequestOutboxDao(context);
        // The local store and socket repository are shared, created on first use.
        if (ChatLocalStore.instance == null) {
            ChatLocalStore.instance = new ChatLocalStore(conversationDao, messageDao, blockedPeersDao, preferences, requestOutboxDao);
        }
        ChatLocalStore localStore = ChatLocalStore.instance;
        // Network availability is read on every call but used only when the socket repository is
        // first created, so it reflects the state at that moment.
        boolean networkAvailable = ApiClient.isNetworkAvailable(context);
        if (ChatSocketRepository.instance == null) {
            ChatSocketRepository.instance = new ChatSocketRepository(networkAvailable, context);
        }
        return ChatManager.getInstance(localStore, ChatSocketRepository.instance);
    }
}
