/*
 * Keeps outgoing Command objects in request_outbox_new in the order they were added. insertRequest
 * appends a command's type and payload and returns the new row id. getRequests reads commands back
 * oldest first by id, and hasPendingRequest reports whether any row of type 4 is queued. Ids come
 * from the table's integer primary key, so id order matches insertion order. Insert errors are
 * printed and reported as -1 instead of being thrown.
 */
package ir.briravik.chat.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import ir.briravik.chat.data.model.b.Command;

import java.util.ArrayList;
import java.util.List;

public final class RequestOutboxDao {
    public static String idColumn = "id";
    public static String payloadColumn = "payload";
    public static String typeColumn = "type";
    /**
     * The shared projection for both read methods. The id is included so each Command returned by
     * getRequests carries its row id.
     */
    private static String[] columns = new String[]{idColumn, typeColumn, payloadColumn};
    public Context context;

    public RequestOutboxDao(Context context) {
        this.context = context;
    }

    /**
     * No id is put in the values, so SQLite assigns a new rowid. That means the replace policy
     * never finds an existing row to overwrite.
     */
    public final long insertRequest(Command requestCommandModel) {
        // Stays -1 when an SQLiteException is caught; insertWithOnConflict also returns -1 on
        // failure, so callers test for -1 either way.
        long id = -1;

        try {
            SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(payloadColumn, requestCommandModel.payload);
            contentValues.put(typeColumn, requestCommandModel.type);

            id = database.insertWithOnConflict(getTableName(), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return id;
    }

    public final List<Command> getRequests(int count) {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();

        List<Command> requests = new ArrayList<>();

        Cursor cursor;
        // A count of -1 means no limit. Any other value becomes the LIMIT string: count 10 returns
        // the ten oldest commands, and count 0 returns an empty list. SQLite treats other negative
        // limits as unbounded.
        if (count != -1) {
            cursor = database.query(getTableName(), columns, null, null, null, null, idColumn + " ASC", String.valueOf(count));
        } else {
            cursor = database.query(getTableName(), columns, null, null, null, null, idColumn + " ASC");
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each Command is rebuilt from its row id, its integer type and its text payload.
                requests.add(new Command(cursor.getLong(cursor.getColumnIndex(idColumn)),
                        cursor.getInt(cursor.getColumnIndex(typeColumn)),
                        cursor.getString(cursor.getColumnIndex(payloadColumn))));
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return requests;
    }

    public static String getTableName() {
        return "request_outbox_new";
    }

    /**
     * The "1" limit plus moveToFirst turns this into an existence test. It returns true when at
     * least one queued row has type equal to 4.
     */
    public final boolean hasPendingRequest() {
        SQLiteDatabase database = ChatDatabaseHelper.getInstance(context).getReadableDatabase();
        List<Command> requests = new ArrayList<>();

        Cursor cursor = database.query(getTableName(), columns, typeColumn + "=?", new String[]{"4"}, null, null, idColumn + " ASC", "1");
        try {
            cursor.moveToFirst();
            return !cursor.isAfterLast();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
