/*
 * Reads chat messages from messages_new and rebuilds Message objects. The blocked flag is applied
 * through setBlockedError after each Message is constructed. getMessages lists one conversation;
 * getLatestServerMessage picks the newest message across all conversations whose from_server is 1,
 * and getFirstServerMessage picks the oldest such message in one conversation. Both single-message
 * lookups return null when nothing matches. Integer flags become booleans by comparing them with
 * 1, and ChatDatabaseHelper creates the table from the column names defined here.
 */
package ir.briravik.chat.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.briravik.chat.data.model.Message;

import java.util.ArrayList;
import java.util.List;

public final class MessageDao {
    public static String idColumn = "id";
    public static String fromMeColumn = "from_me";
    public static String sentAtColumn = "sent_at";
    public static String dataColumn = "data";
    public static String conversationIdColumn = "conversation_id";
    public static String fromServerColumn = "from_server";
    public static String blockedErrorColumn = "blocked_error";
    public static String typeColumn = "type";

    /**
     * Values are read back by name through getColumnIndex, so the order here only affects the
     * projection.
     */
    public static String[] columns = new String[]{
            idColumn, fromMeColumn, sentAtColumn, dataColumn, conversationIdColumn, fromServerColumn, blockedErrorColumn, typeColumn};

    public Context context;

    public MessageDao(Context context) {
        this.context = context;
    }

    public final List<Message> getMessages(String conversationId) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        List<Message> messages = new ArrayList<>();
        // "from_server OR blocked_error" is 0 when both flags are 0 and 1 when either is set.
        // Sorting it ascending puts unflagged messages first, then flagged ones, each group newest
        // first. Example: an unflagged message at 300 and server messages at 500 and 200 come out
        // as 300, 500, 200.
        Cursor cursor = database.query(getTableName(), columns, conversationIdColumn + "=?", new String[]{conversationId}, null, null, fromServerColumn + " OR " + blockedErrorColumn + " asc, " + sentAtColumn + " desc", null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The conversation id comes from the parameter rather than the column, since the
                // where clause makes them equal.
                Message message = new Message(cursor.getString(cursor.getColumnIndex(idColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromMeColumn)) == 1,
                        cursor.getLong(cursor.getColumnIndex(sentAtColumn)),
                        cursor.getString(cursor.getColumnIndex(dataColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromServerColumn)) == 1,
                        conversationId, cursor.getInt(cursor.getColumnIndex(typeColumn)));
                // The blocked flag is not a constructor argument, so it is set on each message
                // before the message is added.
                message.setBlockedError(cursor.getInt(cursor.getColumnIndex(blockedErrorColumn)) == 1);
                messages.add(message);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messages;
    }

    public static String getTableName() {
        return "messages_new";
    }

    /**
     * Sorts every server message by sent_at descending with a limit of 1, so it returns the newest
     * one in any conversation, or null when there are none.
     */
    public final Message getLatestServerMessage() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        Message message = null;
        //select true
        Cursor cursor = database.query(getTableName(), columns, fromServerColumn + "=?", new String[]{"1"}, null, null, sentAtColumn + " desc", "1");
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                message = new Message(
                        cursor.getString(cursor.getColumnIndex(idColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromMeColumn)) == 1,
                        cursor.getLong(cursor.getColumnIndex(sentAtColumn)),
                        cursor.getString(cursor.getColumnIndex(dataColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromServerColumn)) == 1,
                        cursor.getString(cursor.getColumnIndex(conversationIdColumn)),
                        cursor.getInt(cursor.getColumnIndex(typeColumn)));
                message.setBlockedError(cursor.getInt(cursor.getColumnIndex(blockedErrorColumn)) == 1);
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Matches the conversation id and from_server 1 together, then sorts by sent_at ascending with
     * a limit of 1, returning that conversation's earliest server message or null.
     */
    public final Message getFirstServerMessage(String conversationId) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        Message message = null;
        //select true
        Cursor cursor = database.query(getTableName(), columns,
                conversationIdColumn + "=? AND " + fromServerColumn + "=?",
                new String[]{conversationId, "1"}, null, null, sentAtColumn + " asc", "1");
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                message = new Message(
                        cursor.getString(cursor.getColumnIndex(idColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromMeColumn)) == 1,
                        cursor.getLong(cursor.getColumnIndex(sentAtColumn)),
                        cursor.getString(cursor.getColumnIndex(dataColumn)),
                        cursor.getInt(cursor.getColumnIndex(fromServerColumn)) == 1,
                        cursor.getString(cursor.getColumnIndex(conversationIdColumn)),
                        cursor.getInt(cursor.getColumnIndex(typeColumn)));
                message.setBlockedError(cursor.getInt(cursor.getColumnIndex(blockedErrorColumn)) == 1);
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }
}
