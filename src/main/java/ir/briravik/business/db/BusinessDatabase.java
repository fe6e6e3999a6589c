/*
 * Opens the process-wide SQLite helper for briravik_business.db, whose own schema is a single
 * fields table holding one JSON text column per row. Upgrading drops a set of older tables and
 * recreates fields. It then reworks rows of a posts table: temporary posts are deleted, bookmark
 * rows lose their cached data, and tokens from an old bookmark_tokens table are copied in as
 * bookmark rows. Last, the card repository is initialized on the same database.
 */
package ir.briravik.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.briravik.business.BusinessCardRepository;
import ir.briravik.category.PostListKeys;

/**
 * Process-wide helper for briravik_business.db, schema version 1.
 */
public final class BusinessDatabase extends SQLiteOpenHelper {

    private final Context context;

    private static BusinessDatabase instance = null;

    private BusinessDatabase(Context context) {
        super(context, "briravik_business.db", null, 1);
        this.context = context;
    }

    /**
     * Lazily creates one shared helper; synchronized so that concurrent first calls build only
     * one. The context of the first call is the one kept, and later contexts are ignored.
     */
    public static synchronized BusinessDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BusinessDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fields(data TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS categories;");
        db.execSQL("DROP TABLE IF EXISTS checkbox_fields;");
        db.execSQL("DROP TABLE IF EXISTS offline_posts;");
        db.execSQL("DROP TABLE IF EXISTS my_posts;");

        db.execSQL("DROP TABLE IF EXISTS choice_fields;");
        db.execSQL("DROP TABLE IF EXISTS int_fields;");
        db.execSQL("DROP TABLE IF EXISTS text_fields;");
        db.execSQL("DROP TABLE IF EXISTS image_fields;");
        db.execSQL("DROP TABLE IF EXISTS place_fields;");


        onCreate(db);

        // Any failure in this block, for example when posts does not exist, is swallowed, so the
        // repository initialization below still runs.
        try {
            // Posts rows store their type as the PostListKeys value minus one. This delete removes
            // rows of the temporary list, and the update below targets the bookmark list.
            db.delete("posts", "type = ?", new String[]{PostListKeys.TEMPORARY - 1 + ""});

            ContentValues invalidate = new ContentValues();
            invalidate.put("data", (String) null);
            db.update("posts", invalidate,
                    "type = ?", new String[]{PostListKeys.BOOKMARKS - 1 + ""});

            Cursor checkBT = null;
            int count = 0;

            if (db != null && db.isOpen()) {
                // Checks sqlite_master first so the copy below runs only when the old table still
                // exists.
                checkBT = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "bookmark_tokens"});
                if (checkBT.moveToFirst()) {
                    count = checkBT.getInt(0);
                }
                checkBT.close();
            }

            // move tokens of the old bookmark table into the posts table
            if (count > 0) {
                Cursor token = db.query("bookmark_tokens", new String[]{"token"}, null, null, null, null, null);
                token.moveToFirst();
                while (!token.isAfterLast()) {
                    ContentValues values = new ContentValues();
                    values.put("token", token.getString(0));
                    values.put("type", PostListKeys.BOOKMARKS - 1);
                    db.insert("posts", null, values);
                    token.moveToNext();
                }
                token.close();

                db.execSQL("DROP TABLE IF EXISTS bookmark_tokens;");
            }
        } catch (Exception ex) {
            // ignore exception
        }

        BusinessCardRepository.initialize(db);
    }
}
