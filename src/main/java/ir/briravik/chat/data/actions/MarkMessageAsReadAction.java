/*
 * Builds a MessageList for one conversation and emits it once before completing. The list holds
 * all the conversation's messages from messageDao, plus two values from the conversation's row:
 * the peer-seen-to column stored as lastId and the owner-seen-to column stored as firstId. Each
 * value comes from its own single-column query on the conversation table, run through the readable
 * database that ChatDatabaseHelper's instance gives for the DAO's context.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.database.Cursor;

import ir.briravik.chat.data.database.ChatDatabaseHelper;
import ir.briravik.chat.data.database.ConversationDao;
import ir.briravik.chat.data.model.MessageList;

public final class MarkMessageAsReadAction implements ObservableOnSubscribe<MessageList> {

    final String conversationId;
    final ChatLocalStore repository;

    public MarkMessageAsReadAction(ChatLocalStore repository, String conversationId) {
        this.repository = repository;
        this.conversationId = conversationId;
    }

    @Override
    public final void subscribe(ObservableEmitter<MessageList> emitter) throws Exception {
        MessageList list = new MessageList();
        list.addAll(repository.messageDao.getMessages(conversationId));
        ConversationDao conversationsDao = repository
                .conversationDao;
        String id = conversationId;
        // Selects only the peer-seen-to column of the row whose id equals conversationId; the id
        // is bound as an argument, not written into the selection text.
        Cursor query = ChatDatabaseHelper.getInstance(
                conversationsDao.context)
                .getReadableDatabase().query(
                        ConversationDao.getTableName(),
                        new String[]{ConversationDao.peerSeenToColumn},
                        ConversationDao.idColumn + "=?",
                        new String[]{id},
                        null,
                        null,
                        null);
        String lastId;
        try {
            // moveToFirst returns false when no row matches; getString on that cursor then throws,
            // and the exception reaches the emitter as an error.
            query.moveToFirst();
            lastId = query.getString(query.getColumnIndex(ConversationDao.peerSeenToColumn));
        } finally {
            query.close();
        }
        // ConversationMessagesSubscriber compares message timestamps against firstId, not against
        // this value.
        list.lastId = lastId;
        ConversationDao conversationsDao2 = repository
                .conversationDao;
        String id2 = conversationId;
        Cursor query2 = ChatDatabaseHelper.getInstance(
                conversationsDao2.context)
                .getReadableDatabase().query(
                        ConversationDao.getTableName(),
                        new String[]{ConversationDao.ownerSeenToColumn},
                        ConversationDao.idColumn + "=?",
                        new String[]{id2},
                        null,
                        null,
                        null);
        // Same lookup for the owner-seen-to column; an empty result throws here as well.
        query2.moveToFirst();
        String firstId = query2.getString(query2.getColumnIndex(ConversationDao.ownerSeenToColumn));
        query2.close();
        list.firstId = firstId;
        emitter.onNext(list);
        emitter.onComplete();
    }
}
