/*
 * Creates and versions the single SQLite file holding the chat data. The helper is one
 * process-wide instance, built lazily by getInstance, and ConversationDao, MessageDao and
 * RequestOutboxDao call it to open their database. onCreate builds four tables whose names and
 * column names come from the static fields of those DAO classes, so editing a column name there
 * changes the schema built for a new database. A schema version change runs onUpgrade, which drops
 * all four tables and recreates them empty, discarding every stored conversation, message, blocked
 * peer and queued request.
 */
package ir.briravik.chat.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set by the first getInstance call and kept in a static field, so every later caller shares
     * the same helper and connection.
     */
    private static ChatDatabaseHelper instance = null;

    /**
     * Private so getInstance is the only way to get a helper. The null selects the default cursor
     * factory, and 1 is the schema version: raising it makes SQLiteOpenHelper run onUpgrade on
     * existing databases.
     */
    private ChatDatabaseHelper(Context context) {
        super(context, "chat_briravik.db", null, 1);
    }

    /**
     * Synchronized so two threads on the first call cannot build two helpers. The context passed
     * on later calls is ignored; the first caller's context is the one kept.
     */
    public static synchronized ChatDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // The id is the primary key, so the CONFLICT_REPLACE upsert in
        // ConversationDao.saveConversations swaps out the whole row for a repeated id. Flags and
        // timestamps are integer columns; ids, names and JSON payloads are text.
        db.execSQL("CREATE TABLE " + ConversationDao.getTableName() + "(" +
                ConversationDao.idColumn + " text primary key," +
                ConversationDao.lastMessageDataColumn + " text," +
                ConversationDao.lastMessageIdColumn + " text," +
                ConversationDao.metadataColumn + " text," +
                ConversationDao.ownerSeenToColumn + " text," +
                ConversationDao.ownerSeenToTimeColumn + " text," +
                ConversationDao.peerAvatarColumn + " text," +
                ConversationDao.peerIdColumn + " text," +
                ConversationDao.peerNameColumn + " text," +
                ConversationDao.peerSeenToColumn + " text," +
                ConversationDao.peerSeenToTimeColumn + " text," +
                ConversationDao.hasUnreadColumn + " integer," +
                ConversationDao.lastMessageTimeColumn + " integer," +
                ConversationDao.fromMeColumn + " integer," +
                ConversationDao.adTokenColumn + " text," +
                ConversationDao.adTitleColumn + " text," +
                ConversationDao.adThumbnailColumn + " text," +
                ConversationDao.adDescColumn + " text," +
                ConversationDao.hasUnloadedMessagesColumn + " integer," +
                ConversationDao.statusColumn + " text);");

        // conversation_id holds the owning conversation's id, but no foreign key is declared, so
        // deleting a conversation leaves its messages in place.
        db.execSQL("CREATE TABLE " + MessageDao.getTableName() + "(" +
                MessageDao.idColumn + " text primary key," +
                MessageDao.sentAtColumn + " integer," +
                MessageDao.conversationIdColumn + " text," +
                MessageDao.dataColumn + " text," +
                MessageDao.fromMeColumn + " integer," +
                MessageDao.fromServerColumn + " integer," +
                MessageDao.blockedErrorColumn + " integer," +
                MessageDao.typeColumn + " integer);");

        // This table name is a literal, unlike the others, so it must match the literal in
        // onUpgrade and the name used by BlockedPeersDao.
        db.execSQL("CREATE TABLE blocked_peers_new(" +
                BlockedPeersDao.ID_COLUMN + " text primary key);");


        // An integer primary key makes id the SQLite rowid, so inserts that omit it get a new,
        // higher id, and RequestOutboxDao reads the queue in that order.
        db.execSQL("CREATE TABLE " + RequestOutboxDao.getTableName() + "(" +
                RequestOutboxDao.idColumn + " integer primary key," +
                RequestOutboxDao.typeColumn + " integer," +
                RequestOutboxDao.payloadColumn + " text);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The old and new version numbers are ignored: every upgrade wipes and rebuilds. The drops
        // must come first because onCreate uses CREATE TABLE without IF NOT EXISTS and would fail
        // on tables that already exist.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ConversationDao.getTableName());
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + MessageDao.getTableName());
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS blocked_peers_new");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + RequestOutboxDao.getTableName());

        onCreate(sqLiteDatabase);
    }

}
