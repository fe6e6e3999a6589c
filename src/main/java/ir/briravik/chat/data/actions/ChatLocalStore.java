/*
 * Persists chat conversations, messages, blocked peers and outbox requests in SQLite, with every
 * query going through ChatDatabaseHelper.getInstance for the relevant DAO's context. Saving a
 * single message upserts its row and then, if the conversation row exists, moves the
 * conversation's last-message columns forward and recomputes the unread flag from the owner's
 * seen-to UUID. Owner read-boundary updates feed the same unread computation. An in-memory map
 * holds conversations by id so block checks can fall back on it when the table has no row. The
 * store registers itself with the auth session on construction and forwards login changes to
 * connectionListener, which must be set before any auth callback arrives.
 */
package ir.briravik.chat.data.actions;

import io.reactivex.Completable;
import io.reactivex.Observable;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ir.briravik.auth.AuthListener;
import ir.briravik.auth.AuthManager;
import ir.briravik.auth.AuthSession;
import ir.briravik.chat.data.database.BlockedPeersDao;
import ir.briravik.chat.data.database.ChatDatabaseHelper;
import ir.briravik.chat.data.database.ConversationDao;
import ir.briravik.chat.data.database.MessageDao;
import ir.briravik.chat.data.database.RequestOutboxDao;
import ir.briravik.chat.data.model.ConversationMapper;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.Message;
import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.MetadataJson;
import ir.briravik.chat.data.model.Peer;
import ir.briravik.chat.data.model.b.Command;
import ir.briravik.chat.data.model.b.CommandFactory;
import ir.briravik.chat.data.model.a.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class ChatLocalStore implements AuthListener {

    public static ChatLocalStore instance;
    ConversationDao conversationDao;
    MessageDao messageDao;
    BlockedPeersDao blockedUserDao;
    RequestOutboxDao syncStateDao;
    public SharedPreferences prefs;
    ConnectionStateListener connectionListener;
    /**
     * Conversations kept only in memory, keyed by id; a plain HashMap with no synchronization,
     * read by isBlocked when the table lacks the id.
     */
    private HashMap<String, Conversation> conversationCache;

    /**
     * Drops conversations with blocked peers, or only marks them as blocked when {@code markOnly} is set.
     */
    static List processConversations(ChatLocalStore store, List list, boolean markOnly) {
        // The result list is new in both branches, but the filter branch keeps the same
        // conversation objects while the mark branch also mutates them.
        List<Conversation> result;
        if (!markOnly) {
            result = new ArrayList<>();
            // The blocked set is read once per call, so each peer check is a set lookup rather
            // than a query.
            Set<String> blockedPeers = store.blockedUserDao.getBlockedPeers();
            for (Conversation conversation : (List<Conversation>) list) {
                // A conversation with a null peer throws NullPointerException here.
                if (!blockedPeers.contains(conversation.peer.id)) {
                    result.add(conversation);
                }
            }
        } else {
            result = store.markBlocked(list);
        }
        return result;
    }

    public ChatLocalStore(ConversationDao conversationDao,
                          MessageDao messageDao,
                          BlockedPeersDao blockedUserDao,
                          SharedPreferences prefs,
                          RequestOutboxDao syncStateDao) {

        this.prefs = prefs;

        this.conversationDao = conversationDao;
        this.messageDao = messageDao;
        this.blockedUserDao = blockedUserDao;
        this.syncStateDao = syncStateDao;

        conversationCache = new HashMap<>();
        AuthSession session = AuthManager.getSession();
        AuthManager.getSession();
        // Registers for auth callbacks. Because connectionListener is still null at this point, a
        // callback arriving before it is assigned throws NullPointerException.
        session.listeners.add(this);
    }

    /**
     * Sets blockedError on each input conversation in place and returns a new list of the same
     * objects in the same order.
     */
    private List<Conversation> markBlocked(List<Conversation> conversationList) {

        List<Conversation> finalList = new ArrayList<>();

        Set<String> blockedPeers = blockedUserDao.getBlockedPeers();
        for (Conversation conversation : conversationList) {
            conversation.blockedError = blockedPeers.contains(conversation.peer.id);
            finalList.add(conversation);
        }
        return finalList;
    }

    /**
     * Deferred: the callable runs once per subscription, on whatever scheduler the subscriber
     * chooses.
     */
    public final Observable<Conversation> observeConversation(final String id) {
        return Observable.fromCallable(new StoredOrCachedConversationCallable(this, id));
    }


    /**
     * Logs out first, then removes the push-tag flag; apply() writes the preference change
     * asynchronously.
     */
    public final void clearPushTag() {
        AuthManager.logout();
        this.prefs.edit().remove("push_notification_is_tagged").apply();
    }


    /**
     * Upserts the whole row keyed by id. CONFLICT_REPLACE deletes the old row before inserting, so
     * columns not put here, such as the seen-to time columns, return to their defaults.
     */
    public final void saveConversation(final Conversation conversation) {

        SQLiteDatabase db = ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ConversationDao.idColumn, conversation.id);
        // With a null peer the peer name, avatar and id columns are left out and take their
        // defaults.
        if (conversation.peer != null) {
            contentValues.put(ConversationDao.peerNameColumn, conversation.peer.name);
            contentValues.put(ConversationDao.peerAvatarColumn, conversation.peer.avatar);
            contentValues.put(ConversationDao.peerIdColumn, conversation.peer.id);
        }
        contentValues.put(ConversationDao.lastMessageIdColumn, conversation.lastMessageId);
        contentValues.put(ConversationDao.lastMessageDataColumn, MessageJson.toJson(conversation.lastMessage));
        contentValues.put(ConversationDao.ownerSeenToColumn, conversation.ownerSeenTo);
        contentValues.put(ConversationDao.peerSeenToColumn, conversation.peerSeenTo);
        contentValues.put(ConversationDao.metadataColumn, MetadataJson.toJson(conversation.metadata));
        contentValues.put(ConversationDao.hasUnreadColumn, conversation.unread);
        contentValues.put(ConversationDao.hasUnloadedMessagesColumn, conversation.hasUnloadedMessages);

        // Without a last message the last-message time column is not set.
        if (conversation.lastMessage != null) {
            contentValues.put(ConversationDao.lastMessageTimeColumn, conversation.lastMessage.getSentAt());
        }

        contentValues.put(ConversationDao.fromMeColumn, conversation.fromMe);
        contentValues.put(ConversationDao.statusColumn, conversation.status);
        if (conversation.metadata != null) {
            contentValues.put(ConversationDao.adTokenColumn, conversation.metadata.token);
            contentValues.put(ConversationDao.adTitleColumn, conversation.metadata.title);
            contentValues.put(ConversationDao.adDescColumn, conversation.metadata.desc);
            contentValues.put(ConversationDao.adThumbnailColumn, conversation.metadata.thumbnail);
        }

        db.insertWithOnConflict(ConversationDao.getTableName(),
                null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Each subscription runs SaveMessageSource anew.
     */
    public final Observable<Token> observeMessage(final Message message) {
        return Observable.create(new SaveMessageSource(this, message));
    }

    /**
     * Upserts one message, then, for a stored conversation, advances its last message when the new
     * one is newer and refreshes the unread flag.
     */
    public final void saveMessage(Message message) {

        String text = "Adding message: " + message.getId();
        Log.e("I am db", text);
        String conversationId = message.getConversationId();
        // A failed insert is only printed; the conversation update below still runs for the
        // message.
        try {
            SQLiteDatabase db = ChatDatabaseHelper.getInstance(messageDao.context).getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageDao.conversationIdColumn, conversationId);
            values.put(MessageDao.idColumn, message.getId());
            values.put(MessageDao.fromMeColumn, message.isFromMe());
            values.put(MessageDao.sentAtColumn, message.getSentAt());
            String text2 = message.getText();
            values.put(MessageDao.dataColumn, text2);
            values.put(MessageDao.fromServerColumn, message.isFromServer());
            // Every saved message starts with blockedError 0, replacing any earlier value for the
            // same id.
            values.put(MessageDao.blockedErrorColumn, 0);
            values.put(MessageDao.typeColumn, message.getType());
            String tableName = MessageDao.getTableName();
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        String conversationId2 = message.getConversationId();
        // A message whose conversation has no row stops here, with only the message row written.
        if (hasConversation(conversationId2)) {
            Conversation conversation = conversationDao.getConversation(conversationId2);

            Message lastMessage = conversation.lastMessage;
            long sentAt = message.getSentAt();
            // An equal sentAt counts as not newer, so a tie keeps the current last message. A
            // conversation with no last message yet takes this one.
            if (lastMessage != null && sentAt <= lastMessage.getSentAt()) {
                // Keep the current last message when it is newer and already stored.
                String lastMessageId = lastMessage.getId();
                // Probes whether the current last message still has its own row. Example: stored
                // last sentAt 200, incoming 150; if that row exists the method returns, but if it
                // was deleted the conversation now points to the 150 message.
                Cursor cursor = ChatDatabaseHelper.getInstance(this.messageDao.context).getReadableDatabase()
                        .query(MessageDao.getTableName(), MessageDao.columns, MessageDao.idColumn + "=?",
                                new String[]{lastMessageId}, null, null, null, "1");
                boolean contains;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cursor.close();
                        contains = true;
                    } else {
                        cursor.close();
                        contains = false;
                    }
                } else {
                    contains = false;
                }
                if (contains) {
                    return;
                }
            }
            // Only the three last-message columns change; other conversation columns keep their
            // values under this update.
            ContentValues contentValues = new ContentValues();
            contentValues.put(ConversationDao.lastMessageIdColumn, message.getId());
            contentValues.put(ConversationDao.lastMessageDataColumn, MessageJson.toJson(message));
            contentValues.put(ConversationDao.lastMessageTimeColumn, message.getSentAt());
            SQLiteDatabase db2 = ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase();
            String tableName2 = ConversationDao.getTableName();
            String idColumn = ConversationDao.idColumn;
            StringBuilder sb = new StringBuilder();
            sb.append(idColumn);
            sb.append("=?");
            db2.update(tableName2, contentValues, sb.toString(), new String[]{conversationId2});
            String conversationId3 = message.getConversationId();
            // Recomputes unread against the last message just written.
            updateReadFlag(conversationId3);

            updateReadFlag(conversationId3);
        }
    }


    /**
     * Derives unread from the owner's seen-to UUID time versus the last message time and writes
     * the flag only when it differs from the stored one.
     */
    public final void updateReadFlag(String str) {

        Conversation conversation = this.conversationDao.getConversation(str);
        // With no last message there is nothing to compare, so the stored flag is left as is.
        if (conversation.lastMessage == null) {
            return;
        }
        String id = conversation.lastMessage.getId();
        long lastMessageTime;
        try {
            // A non-UUID id makes fromString throw, and a UUID that is not time-based makes
            // timestamp() throw; both fall back to sentAt.
            lastMessageTime = UUID.fromString(id).timestamp();
        } catch (Exception unused) {
            lastMessageTime = conversation.lastMessage.getSentAt();
        }
        // No fallback here: a null, non-UUID or non-time-based ownerSeenTo throws out to the
        // caller.
        long timestamp = UUID.fromString(conversation.ownerSeenTo).timestamp();
        boolean isNewerThan = ConversationMapper.isNewerThan(timestamp, lastMessageTime, conversation.lastMessage.isFromMe());
        // Skips the write when the computed flag already matches.
        if (conversation.unread != isNewerThan) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ConversationDao.hasUnreadColumn, Boolean.valueOf(isNewerThan));
            SQLiteDatabase db = ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase();
            String tableName = ConversationDao.getTableName();
            String idColumn = ConversationDao.idColumn;
            StringBuilder sb = new StringBuilder();
            sb.append(idColumn);
            sb.append("=?");
            db.update(tableName, contentValues, sb.toString(), new String[]{str});
        }
    }


    /**
     * Upserts a batch in one transaction. Unlike saveMessage it leaves the conversations'
     * last-message and unread columns alone. An empty list commits an empty transaction.
     */
    public final void saveMessages(List<Message> messages) {

        SQLiteDatabase db = ChatDatabaseHelper.getInstance(messageDao.context).getReadableDatabase();

        try {
            db.beginTransaction();
            // One ContentValues is reused across iterations; each pass overwrites the same eight
            // keys, so no value carries over from the previous message.
            ContentValues values = new ContentValues();

            for (Message message : messages) {

                String text = "Adding message: " + message.getId();
                Log.e("I am db", text);
                values.put(MessageDao.conversationIdColumn, message.getConversationId());
                values.put(MessageDao.idColumn, message.getId());
                values.put(MessageDao.fromMeColumn, message.isFromMe());
                values.put(MessageDao.sentAtColumn, message.getSentAt());
                values.put(MessageDao.dataColumn, message.getText());
                values.put(MessageDao.fromServerColumn, message.isFromServer());
                values.put(MessageDao.blockedErrorColumn, 0);
                values.put(MessageDao.typeColumn, message.getType());

                db.insertWithOnConflict(MessageDao.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Existence check limited to one row; a null cursor counts as absent. saveMessage and
     * isBlocked both depend on it.
     */
    public final boolean hasConversation(final String id) {
        Cursor cursor = ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase()
                .query(ConversationDao.getTableName(), ConversationDao.columns, ConversationDao.idColumn + "=?",
                        new String[]{id}, null, null, null, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }


    /**
     * Deletes by message id only. A conversation whose last message is removed keeps pointing at
     * it, and saveMessage then lets any incoming message replace it.
     */
    public final void deleteMessage(String str) {
        SQLiteDatabase db = ChatDatabaseHelper.getInstance(messageDao.context).getReadableDatabase();
        String tableName = MessageDao.getTableName();
        String id = MessageDao.idColumn;
        StringBuilder sb = new StringBuilder();
        sb.append(id);
        sb.append("=?");
        db.delete(tableName, sb.toString(), new String[]{str});
    }


    /**
     * Empties messages, conversations, blocked peers and the outbox, vacuuming after each table
     * delete to shrink the file. No transaction spans the steps, so a failure partway leaves
     * earlier tables already emptied. conversationCache is not touched.
     */
    public final void clearAll() {

        SQLiteDatabase db = ChatDatabaseHelper.getInstance(messageDao.context).getReadableDatabase();
        StringBuilder sb = new StringBuilder();

        sb.append("delete FROM ");
        String tableName = MessageDao.getTableName();
        sb.append(tableName);
        db.execSQL(sb.toString());
        db.execSQL("vacuum");

        SQLiteDatabase db2 = ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase();
        StringBuilder sb2 = new StringBuilder();

        sb2.append("delete FROM ");
        String tableName2 = ConversationDao.getTableName();
        sb2.append(tableName2);
        db2.execSQL(sb2.toString());
        db2.execSQL("vacuum");
        this.blockedUserDao.clearBlockedPeers();

        SQLiteDatabase db3 = ChatDatabaseHelper.getInstance(syncStateDao.context).getReadableDatabase();
        StringBuilder sb3 = new StringBuilder();

        sb3.append("delete FROM ");
        String tableName3 = RequestOutboxDao.getTableName();
        sb3.append(tableName3);
        db3.execSQL(sb3.toString());
        db3.execSQL("vacuum");
    }


    /**
     * Stores a seen-to boundary UUID and its derived timestamp for the owner when local is true,
     * otherwise for the peer. boundaryId must be a time-based UUID or parsing throws before
     * anything is written.
     */
    public final void updateBoundary(String conversationId, String boundaryId, boolean local) {

        if (local) {

            long timestamp = UUID.fromString(boundaryId).timestamp();
            ContentValues values = new ContentValues();
            values.put(ConversationDao.ownerSeenToColumn, boundaryId);
            values.put(ConversationDao.ownerSeenToTimeColumn, timestamp);
            ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase()
                    .update(ConversationDao.getTableName(), values, ConversationDao.idColumn + "=?",
                            new String[]{conversationId});
            // Only the owner's boundary feeds the unread flag, so only this branch recomputes it.
            updateReadFlag(conversationId);
        } else {
            long timestamp = UUID.fromString(boundaryId).timestamp();
            ContentValues values = new ContentValues();
            values.put(ConversationDao.peerSeenToColumn, boundaryId);
            values.put(ConversationDao.peerSeenToTimeColumn, timestamp);
            ChatDatabaseHelper.getInstance(conversationDao.context).getReadableDatabase()
                    .update(ConversationDao.getTableName(), values, ConversationDao.idColumn + "=?",
                            new String[]{conversationId});

        }
    }


    /**
     * Looks up the conversation as observeConversation does and maps it to a Peer through
     * ConversationPeerMapper.
     */
    public final Observable<Peer> observeConversationItem(final String id) {
        return this.observeConversation(id).map(new ConversationPeerMapper(this));
    }

    /**
     * A stored row takes precedence over the cache. Example: id absent from the table but cached,
     * so the cached peer is checked; absent from both, so the result is false.
     */
    public final boolean isBlocked(final String id) {
        boolean contains = this.hasConversation(id);
        if (contains) {
            // Runs a second query to load the row whose existence was just confirmed.
            return this.blockedUserDao.isBlocked(conversationDao.getConversation(id).peer.id);
        } else if (conversationCache.get(id) != null) {
            return this.blockedUserDao.isBlocked(conversationCache.get(id).peer.id);
        } else {
            return false;
        }
    }

    /**
     * Replaces any earlier entry with the same id.
     */
    public final void cacheConversation(Conversation conversation) {
        conversationCache.put(conversation.id, conversation);
    }

    public final void evictConversation(String str) {
        conversationCache.remove(str);
    }

    public final Conversation getCachedConversation(String str) {
        return conversationCache.get(str);
    }

    public final Conversation getConversation(String id) {
        return conversationDao.getConversation(id);
    }

    /**
     * Returns the callable without running it; the outbox read happens only when the caller
     * invokes it.
     */
    final PendingCommandsCallable fetchFailedCommands() {
        return new PendingCommandsCallable(this);
    }


    /**
     * Builds a range command, stores it in the outbox, and keeps whatever insertRequest returns in
     * the command's timestamp field.
     */
    public final Command createPendingMessage(String conversationId,
                                              String lastMessageId,
                                              String sentMessageId) {
        Command rangeCommand = CommandFactory.rangeCommand(conversationId, lastMessageId, sentMessageId);
        rangeCommand.timestamp = syncStateDao.insertRequest(rangeCommand);
        return rangeCommand;
    }


    /**
     * Removes one outbox row by id inside a transaction that is marked successful right after the
     * delete.
     */
    public final void deleteSyncState(long j) {
        SQLiteDatabase db = ChatDatabaseHelper.getInstance(syncStateDao.context).getReadableDatabase();
        db.beginTransaction();
        String tableName = RequestOutboxDao.getTableName();
        String idColumn = RequestOutboxDao.idColumn;
        StringBuilder sb = new StringBuilder();
        sb.append(idColumn);
        sb.append("=?");
        db.delete(tableName, sb.toString(), new String[]{String.valueOf(j)});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deferred: the delete runs on subscription and repeats on each new subscription.
     */
    public final Completable deleteOutboxCommand(final long id) {
        return Completable.fromAction(new DeleteOutboxCommandAction(this, id));
    }

    /**
     * Queues at most one peer command. If the outbox already holds a pending request nothing is
     * written and null is returned, so callers must handle null.
     */
    public final Command createOfflinePending(String str) {
        Command peerCommand;
        if (!this.syncStateDao.hasPendingRequest()) {
            peerCommand = CommandFactory.peerCommand(str);
            peerCommand.timestamp = syncStateDao.insertRequest(peerCommand);
            return peerCommand;
        }
        return null;
    }

    /**
     * Requires connectionListener to be assigned before the auth session fires this callback.
     */
    @Override
    public final void onAuthenticated() {
        this.connectionListener.onLoginChanged(true);
    }


    /**
     * Reports the logged-out state as false to the same listener.
     */
    @Override
    public final void onLoggedOut() {
        this.connectionListener.onLoginChanged(false);
    }
}
