/*
 * Maps rows of conversations_new to and from Conversation objects, each carrying a Peer, a last
 * message parsed from JSON by MessageJson, seen markers and an AdDetails. saveConversations is the
 * only method here that writes: it upserts a batch in one transaction and stores the last
 * message's sentAt as last_message_time. The three list queries sort on that column, newest first.
 * The ad columns are filled from the conversation's metadata when saving and read back as
 * AdDetails. The flag queries match integer 1 in has_unread and has_unloaded_messages. Each method
 * opens the shared database through ChatDatabaseHelper using the stored context.
 */
package ir.briravik.chat.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ir.briravik.chat.data.model.AdDetails;
import ir.briravik.chat.data.model.Conversation;
import ir.briravik.chat.data.model.MessageJson;
import ir.briravik.chat.data.model.MetadataJson;
import ir.briravik.chat.data.model.Peer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ConversationDao {
    /**
     * Static and non-final. ChatDatabaseHelper.onCreate also reads these names to build the table,
     * so a change here alters both the schema and every query.
     */
    public static String peerNameColumn = "peer_name";
    public static String peerIdColumn = "peer_id";
    public static String peerAvatarColumn = "peer_avatar";
    public static String idColumn = "id";
    public static String lastMessageIdColumn = "last_message_id";
    public static String lastMessageDataColumn = "last_message_data";
    public static String ownerSeenToColumn = "owner_seen_to";
    public static String peerSeenToColumn = "peer_seen_to";
    public static String metadataColumn = "metadata";
    public static String lastMessageTimeColumn = "last_message_time";
    public static String fromMeColumn = "from_me";
    public static String ownerSeenToTimeColumn = "owner_seen_to_time";
    public static String peerSeenToTimeColumn = "peer_seen_to_time";
    public static String adTokenColumn = "ad_token";
    public static String adTitleColumn = "ad_title";
    public static String adThumbnailColumn = "ad_thumbnail";
    public static String adDescColumn = "ad_desc";
    public static String hasUnreadColumn = "has_unread";
    public static String hasUnloadedMessagesColumn = "has_unloaded_messages";
    public static String statusColumn = "status";

    /**
     * The projection for full-row reads. It is built once at class load from the current field
     * values, so reassigning a column field afterwards does not change this array.
     */
    public static String[] columns = new String[]{idColumn, peerNameColumn, peerAvatarColumn, peerIdColumn,
            lastMessageIdColumn, lastMessageDataColumn, ownerSeenToColumn, ownerSeenToTimeColumn, peerSeenToColumn,
            peerSeenToTimeColumn, metadataColumn, fromMeColumn, adTokenColumn, adTitleColumn, adThumbnailColumn,
            adDescColumn, hasUnreadColumn, hasUnloadedMessagesColumn, statusColumn};


    /**
     * Used only to reach ChatDatabaseHelper.getInstance.
     */
    public Context context;

    public ConversationDao(Context context) {
        this.context = context;
    }

    public final List<Conversation> getAllConversations() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        List<Conversation> conversations = new ArrayList<>();

        // A null last_message_time sorts below every number in SQLite, so in this DESC order
        // conversations saved without a last message come after all timed ones. For example, times
        // 500, null and 900 list as 900, 500, null.
        Cursor cursor = database.query(getTableName(), columns, null, null, null, null, lastMessageTimeColumn + " DESC");
        try {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each integer flag becomes a boolean by comparing it with 1, so any other stored
                // value reads as false. Columns are looked up by name, so the order of the columns
                // array does not matter.
                conversations.add(new Conversation(
                        cursor.getString(cursor.getColumnIndex(idColumn)),
                        new Peer(cursor.getString(cursor.getColumnIndex(peerAvatarColumn)),
                                cursor.getString(cursor.getColumnIndex(peerIdColumn)),
                                cursor.getString(cursor.getColumnIndex(peerNameColumn))),

                        cursor.getString(cursor.getColumnIndex(lastMessageIdColumn)),

                        MessageJson.fromJson(cursor.getString(cursor.getColumnIndex(lastMessageDataColumn))),

                        cursor.getString(cursor.getColumnIndex(ownerSeenToColumn)),
                        cursor.getString(cursor.getColumnIndex(peerSeenToColumn)),

                        new AdDetails(
                                cursor.getString(cursor.getColumnIndex(adTokenColumn)),
                                cursor.getString(cursor.getColumnIndex(adTitleColumn)),
                                cursor.getString(cursor.getColumnIndex(adThumbnailColumn)),
                                cursor.getString(cursor.getColumnIndex(adDescColumn))),

                        1 == cursor.getInt(cursor.getColumnIndex(hasUnreadColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(fromMeColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(hasUnloadedMessagesColumn)),
                        cursor.getString(cursor.getColumnIndex(statusColumn))));

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conversations;
    }

    /**
     * Uses the same row mapping as getAllConversations, restricted to rows whose from_me equals 1.
     */
    public final List<Conversation> getConversationsFromMe() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        List<Conversation> conversations = new ArrayList<>();

        //select true
        Cursor cursor = database.query(getTableName(), columns, ConversationDao.fromMeColumn + "=?", new String[]{"1"}, null, null, lastMessageTimeColumn + " DESC");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                conversations.add(new Conversation(
                        cursor.getString(cursor.getColumnIndex(idColumn)),
                        new Peer(cursor.getString(cursor.getColumnIndex(peerAvatarColumn)),
                                cursor.getString(cursor.getColumnIndex(peerIdColumn)),
                                cursor.getString(cursor.getColumnIndex(peerNameColumn))),

                        cursor.getString(cursor.getColumnIndex(lastMessageIdColumn)),

                        MessageJson.fromJson(cursor.getString(cursor.getColumnIndex(lastMessageDataColumn))),

                        cursor.getString(cursor.getColumnIndex(ownerSeenToColumn)),
                        cursor.getString(cursor.getColumnIndex(peerSeenToColumn)),

                        new AdDetails(
                                cursor.getString(cursor.getColumnIndex(adTokenColumn)),
                                cursor.getString(cursor.getColumnIndex(adTitleColumn)),
                                cursor.getString(cursor.getColumnIndex(adThumbnailColumn)),
                                cursor.getString(cursor.getColumnIndex(adDescColumn))),

                        1 == cursor.getInt(cursor.getColumnIndex(hasUnreadColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(fromMeColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(hasUnloadedMessagesColumn)),
                        cursor.getString(cursor.getColumnIndex(statusColumn))));

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conversations;
    }

    /**
     * The complement of getConversationsFromMe for rows whose from_me is 0. A row with a NULL
     * from_me matches neither query and shows up only in getAllConversations.
     */
    public final List<Conversation> getConversationsFromPeer() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        List<Conversation> conversations = new ArrayList<>();

        // select false
        Cursor cursor = database.query(getTableName(), columns, ConversationDao.fromMeColumn + "=?", new String[]{"0"}, null, null, lastMessageTimeColumn + " DESC");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                conversations.add(new Conversation(
                        cursor.getString(cursor.getColumnIndex(idColumn)),
                        new Peer(cursor.getString(cursor.getColumnIndex(peerAvatarColumn)),
                                cursor.getString(cursor.getColumnIndex(peerIdColumn)),
                                cursor.getString(cursor.getColumnIndex(peerNameColumn))),

                        cursor.getString(cursor.getColumnIndex(lastMessageIdColumn)),

                        MessageJson.fromJson(cursor.getString(cursor.getColumnIndex(lastMessageDataColumn))),

                        cursor.getString(cursor.getColumnIndex(ownerSeenToColumn)),
                        cursor.getString(cursor.getColumnIndex(peerSeenToColumn)),

                        new AdDetails(
                                cursor.getString(cursor.getColumnIndex(adTokenColumn)),
                                cursor.getString(cursor.getColumnIndex(adTitleColumn)),
                                cursor.getString(cursor.getColumnIndex(adThumbnailColumn)),
                                cursor.getString(cursor.getColumnIndex(adDescColumn))),

                        1 == cursor.getInt(cursor.getColumnIndex(hasUnreadColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(fromMeColumn)),
                        1 == cursor.getInt(cursor.getColumnIndex(hasUnloadedMessagesColumn)),

                        cursor.getString(cursor.getColumnIndex(statusColumn))));

                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return conversations;
    }

    /**
     * Upserts the whole list in one transaction. An SQLiteException on any row rolls back every
     * row in the batch, is printed and rethrown to the caller.
     */
    public final void saveConversations(List<Conversation> conversations) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();

        try {
            database.beginTransaction();
            for (Conversation conversation : conversations) {
                // A fresh ContentValues per conversation keeps one row's columns from carrying
                // over into the next row.
                ContentValues contentValues = new ContentValues();
                contentValues.put(idColumn, conversation.id);
                // When peer is null the peer columns are left out. Because CONFLICT_REPLACE
                // deletes the old row before inserting, those columns become NULL rather than
                // keeping earlier values. The same holds for every other omitted column.
                if (conversation.peer != null) {
                    contentValues.put(peerNameColumn, conversation.peer.name);
                    contentValues.put(peerAvatarColumn, conversation.peer.avatar);
                    contentValues.put(peerIdColumn, conversation.peer.id);
                }
                contentValues.put(lastMessageIdColumn, conversation.lastMessageId);
                // Stored as JSON text. The read methods rebuild it with MessageJson.fromJson.
                contentValues.put(lastMessageDataColumn, MessageJson.toJson(conversation.lastMessage));
                contentValues.put(ownerSeenToColumn, conversation.ownerSeenTo);
                contentValues.put(peerSeenToColumn, conversation.peerSeenTo);
                contentValues.put(metadataColumn, MetadataJson.toJson(conversation.metadata));

                contentValues.put(hasUnreadColumn, conversation.unread);
                // has_unloaded_messages takes the hasUnloadedMessages field. hasUnloadedMessages() and
                // getUnloadedMessageIds() read this value.
                contentValues.put(hasUnloadedMessagesColumn, conversation.hasUnloadedMessages);

                // Without a last message, last_message_time stays NULL, which places the
                // conversation at the end of the DESC listings.
                if (conversation.lastMessage != null) {
                    contentValues.put(lastMessageTimeColumn, conversation.lastMessage.getSentAt());
                }
                contentValues.put(fromMeColumn, conversation.fromMe);

                contentValues.put(statusColumn, conversation.status);

                // The ad columns are copied from metadata so that the read methods can build
                // AdDetails from four plain columns.
                if (conversation.metadata != null) {
                    contentValues.put(adTokenColumn, conversation.metadata.token);
                    contentValues.put(adTitleColumn, conversation.metadata.title);
                    contentValues.put(adDescColumn, conversation.metadata.desc);
                    contentValues.put(adThumbnailColumn, conversation.metadata.thumbnail);
                }

                // Example: saving a conversation with id c1 twice leaves one row for c1 that holds
                // only the values of the second save.
                database.insertWithOnConflict(getTableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // Only a transaction marked successful is committed by endTransaction. If an exception
            // skips this line, endTransaction rolls back every row inserted in the loop.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * ChatDatabaseHelper also uses this name to create and drop the table.
     */
    public static String getTableName() {
        return "conversations_new";
    }

    /**
     * Expects a row with this id to exist, because the cursor is read straight after moveToFirst.
     * On an empty result the column reads throw instead of returning null. The "1" limit stops the
     * query after one row.
     */
    public final Conversation getConversation(String id) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = database.query(getTableName(), columns, idColumn + "=?", new String[]{id}, null, null, null, "1");
        cursor.moveToFirst();

        Conversation conversation = new Conversation(
                cursor.getString(cursor.getColumnIndex(idColumn)),
                new Peer(cursor.getString(cursor.getColumnIndex(peerAvatarColumn)),
                        cursor.getString(cursor.getColumnIndex(peerIdColumn)),
                        cursor.getString(cursor.getColumnIndex(peerNameColumn))),

                cursor.getString(cursor.getColumnIndex(lastMessageIdColumn)),

                MessageJson.fromJson(cursor.getString(cursor.getColumnIndex(lastMessageDataColumn))),

                cursor.getString(cursor.getColumnIndex(ownerSeenToColumn)),
                cursor.getString(cursor.getColumnIndex(peerSeenToColumn)),

                new AdDetails(
                        cursor.getString(cursor.getColumnIndex(ConversationDao.adTokenColumn)),
                        cursor.getString(cursor.getColumnIndex(ConversationDao.adTitleColumn)),
                        cursor.getString(cursor.getColumnIndex(ConversationDao.adThumbnailColumn)),
                        cursor.getString(cursor.getColumnIndex(ConversationDao.adDescColumn))),


                1 == cursor.getInt(cursor.getColumnIndex(hasUnreadColumn)),
                1 == cursor.getInt(cursor.getColumnIndex(fromMeColumn)),
                1 == cursor.getInt(cursor.getColumnIndex(hasUnloadedMessagesColumn)),
                cursor.getString(cursor.getColumnIndex(statusColumn))
        );

        // Reached only when the read succeeds, so the conversation is built before the cursor is
        // closed.
        cursor.close();

        return conversation;
    }

    /**
     * Projects only the flag column and returns true only when the stored value is 1. Like
     * getConversation, it reads the first row without checking that one was found.
     */
    public final boolean hasUnloadedMessages(String conversationId) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.query(getTableName(), new String[]{hasUnloadedMessagesColumn}, idColumn + "=?", new String[]{conversationId}, null, null, null);
        try {
            cursor.moveToFirst();
            return 1 == cursor.getInt(cursor.getColumnIndex(ConversationDao.hasUnloadedMessagesColumn));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The returned values are conversation ids from this table's id column, one for each row whose
     * has_unloaded_messages is 1. A HashSet is used, so no order is kept.
     */
    public final Set<String> getUnloadedMessageIds() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.query(getTableName(), new String[]{idColumn}, hasUnloadedMessagesColumn + "=?", new String[]{"1"}, null, null, null);
        Set<String> unloadedMessageIds = new HashSet<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                unloadedMessageIds.add(cursor.getString(cursor.getColumnIndex(idColumn)));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unloadedMessageIds;
    }

    /**
     * An existence check. The "1" limit means at most one row is fetched, and the loop sets the
     * result to true if any conversation has has_unread equal to 1.
     */
    public final Boolean hasUnread() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor cursor = database.query(getTableName(), new String[]{idColumn}, hasUnreadColumn + "=?", new String[]{"1"}, null, null, null, "1");
        Boolean hasItem = false;
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hasItem = true;
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasItem;
    }

}
