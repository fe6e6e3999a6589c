/*
 * Keeps blocked peer ids as one-column rows in the blocked_peers_new table, opening the database
 * through the shared ChatDatabaseHelper on each call. Callers add one id, test one id, read all
 * ids as a set, or empty the table.
 */
package ir.briravik.chat.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.HashSet;
import java.util.Set;

public final class BlockedPeersDao {
    public static String ID_COLUMN = "id";
    public static String[] COLUMNS = new String[]{ID_COLUMN};
    public Context context;

    public BlockedPeersDao(Context context) {
        this.context = context;
    }

    public final void addBlockedPeer(String peerId) {
        try {
            SQLiteDatabase sqLiteDatabase = ChatDatabaseHelper.getInstance(this.context).getReadableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID_COLUMN, peerId);
            // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row clashing with a unique constraint is
            // replaced rather than making the insert fail.
            sqLiteDatabase.insertWithOnConflict(getTableName(), null, contentValues, 5);
            return;
        } catch (SQLiteException sqLiteException) {
            sqLiteException.printStackTrace();
            return;
        }
    }

    public final boolean isBlocked(String peerId) {
        boolean bool = false;
        Cursor cursor = ChatDatabaseHelper.getInstance(this.context).getReadableDatabase().query(getTableName(), COLUMNS, ID_COLUMN + "=?", new String[] { peerId }, null, null, null);
        if (cursor != null) {
            try {
                // Any matching row means blocked; a null cursor leaves the result false.
                boolean found = cursor.moveToFirst();
                if (found)
                    bool = true;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return bool;
    }

    public final void clearBlockedPeers() {
        SQLiteDatabase sqLiteDatabase = ChatDatabaseHelper.getInstance(this.context).getReadableDatabase();
        // Vacuum then rebuilds the file to give back pages freed by the delete.
        sqLiteDatabase.execSQL("delete FROM " + getTableName());
        sqLiteDatabase.execSQL("vacuum");
    }

    public static String getTableName() {
        return "blocked_peers_new";
    }

    public final Set<String> getBlockedPeers() {
        Cursor cursor = ChatDatabaseHelper.getInstance(this.context).getReadableDatabase().query(getTableName(), COLUMNS, null, null, null, null, null);
        Set<String> hashSet = new HashSet<>();
        try {
            // On an empty table the cursor starts after the last row, so an empty set is returned;
            // repeated ids collapse into one entry.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String str = cursor.getString(cursor.getColumnIndex(ID_COLUMN));
                hashSet.add(str);
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return hashSet;
    }
}
