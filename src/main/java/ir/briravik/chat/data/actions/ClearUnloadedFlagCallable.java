/*
 * Clears the unloaded-messages flag of one conversation. Each call writes false into that column
 * of the conversation row whose id matches, through the shared database helper, and returns null.
 */
package ir.briravik.chat.data.actions;

import android.content.ContentValues;

import ir.briravik.chat.data.database.ChatDatabaseHelper;
import ir.briravik.chat.data.database.ConversationDao;

import java.util.concurrent.Callable;

final class ClearUnloadedFlagCallable implements Callable<Void> {
    final String id;
    final boolean blocked;
    final ChatLocalStore repository;

    ClearUnloadedFlagCallable(ChatLocalStore chatLocalStore, String id) {
        this.repository = chatLocalStore;
        this.id = id;
        // The only constructor fixes this to false, so the stored flag is always false.
        this.blocked = false;
    }

    @Override
    public final Void call() throws Exception {
        ConversationDao conversationsDao = repository.conversationDao;
        ContentValues values = new ContentValues();
        values.put(ConversationDao.hasUnloadedMessagesColumn, Boolean.valueOf(blocked));
        // Only rows whose id column equals the given id change; when no row matches, nothing is
        // updated.
        ChatDatabaseHelper.getInstance(conversationsDao.context)
                .getReadableDatabase()
                .update(ConversationDao.getTableName(), values, ConversationDao.idColumn + "=?", new String[]{id});
        return null;
    }
}
