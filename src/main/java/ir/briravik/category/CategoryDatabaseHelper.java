/*
 * Opens the local SQLite database that holds places, categories, fields and posts through one
 * shared helper. Creating the schema also clears two stored metadata preferences. Moving to a new
 * schema version drops the old tables, rebuilds them, migrates saved bookmarks into the posts
 * table and finally passes the database to MetaUpdater.resetAndUpdate.
 */
package ir.briravik.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.briravik.download.MetaUpdater;

public class CategoryDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = CategoryDatabaseHelper.class.getName();

	private static final int DATABASE_VERSION = 22;

	private static final String DATABASE_NAME = "briravik.db";

	/**
	 * Shared instance; the context given on the first getInstance call is kept for the lifetime of
	 * the instance.
	 */
	private static CategoryDatabaseHelper instance = null;
	private final Context context;

	private CategoryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public static boolean isUpToDate(Context context) {
		// Opening a writable database first runs onCreate or onUpgrade when the stored version
		// differs, so this compares the version left after that step.
		return getInstance(context).getWritableDatabase().getVersion() == DATABASE_VERSION;
	}

	/**
	 * @return singleton instance.
	 */
	public static synchronized CategoryDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CategoryDatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// clear the update data
		final SharedPreferences.Editor editor = context.getSharedPreferences("briravik.pref", Context.MODE_PRIVATE).edit();
		// Removes the stored local metadata version and last check time, so neither survives the
		// newly created tables.
		editor.remove("local_meta_version");
		editor.remove("meta_last_check");
		editor.commit();
		// create database tables
		db.execSQL("CREATE TABLE IF NOT EXISTS places( "//
				+ "id INTEGER PRIMARY KEY, " //
				+ "container_id INTEGER, " // may be zero, the SQL logic operators works fine with it.
				+ "level TEXT, " //
				+ "input_ordering INTEGER DEFAULT 0, " //
				+ "data TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + CategoryRepository.getTableName() + "( "//
				+ "id INTEGER PRIMARY KEY, " //
				+ "parent_id INTEGER, " //
				+ "level TEXT, " //
				+ "input_ordering INTEGER DEFAULT 0," //
				+ "slug TEXT, "//
				+ "data TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS fields( "//
				+ "id INTEGER PRIMARY KEY, " //
				+ "category_id INTEGER, " //
				+ "level TEXT, " //
				+ "input_ordering INTEGER DEFAULT 0, " //
				+ "list_visible INTEGER DEFAULT 0, " //
				+ "data TEXT);");

		// Each post is keyed by token and list type; onUpgrade stores a list key minus one in the
		// type column.
		db.execSQL("CREATE TABLE IF NOT EXISTS posts( "//
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " //
				+ "token TEXT NOT NULL, " //
				+ "type INTEGER NOT NULL, " //
				+ "data TEXT, "
				+ "UNIQUE(token, type));");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table except posts is dropped. Because onCreate uses CREATE TABLE IF NOT EXISTS,
		// existing posts survive for the cleanup below.
		db.execSQL("DROP TABLE IF EXISTS places;");
		db.execSQL("DROP TABLE IF EXISTS " + CategoryRepository.getTableName() + ";");
		db.execSQL("DROP TABLE IF EXISTS checkbox_fields;");
		// follow-up of "my posts" data.
		db.execSQL("DROP TABLE IF EXISTS offline_posts;");
		db.execSQL("DROP TABLE IF EXISTS my_posts;");
		// some tables used in old version of briravik
		db.execSQL("DROP TABLE IF EXISTS choice_fields;");
		db.execSQL("DROP TABLE IF EXISTS int_fields;");
		db.execSQL("DROP TABLE IF EXISTS text_fields;");
		db.execSQL("DROP TABLE IF EXISTS image_fields;");
		db.execSQL("DROP TABLE IF EXISTS place_fields;");
		// anyway, create the data
		onCreate(db);

		// Failures in the post cleanup or the bookmark migration are swallowed, so the metadata
		// reset at the end still runs.
		try {
			// clear post data if exists.
			db.delete("posts", "type = ?", new String[]{"" + (PostListKeys.TEMPORARY - 1)});
			final int type = PostListKeys.BOOKMARKS;
			final ContentValues values = new ContentValues();
			values.put("data", (String) null);
			db.update("posts", values, "type = ?", new String[]{"" + (type - 1)});

			// update bookmark data
			boolean tableExists = false;
			// Checks sqlite_master for a bookmark_tokens table left by an older schema before
			// reading from it.
			if (db != null && db.isOpen()) {
				final Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{
						"table", "bookmark_tokens"});
				if (cursor.moveToFirst()) {
					tableExists = cursor.getInt(0) > 0;
					cursor.close();
				}
			}
			if (tableExists) {
				final Cursor results = db
						.query("bookmark_tokens", new String[]{"token"}, null, null, null, null, null);
				results.moveToFirst();
				while (!results.isAfterLast()) {
					final ContentValues bookmarkValues = new ContentValues();
					bookmarkValues.put("token", results.getString(0));
					bookmarkValues.put("type", (PostListKeys.BOOKMARKS - 1));
					// Each migrated bookmark gets a row with no data. Insert returns -1 instead of
					// throwing when the token and type pair already exists, so duplicates are
					// skipped.
					db.insert("posts", null, bookmarkValues);
					results.moveToNext();
				}
				results.close();
				db.execSQL("DROP TABLE IF EXISTS bookmark_tokens;");
			}
		} catch (Exception e) {
		}
		// force meta data update.
		MetaUpdater.resetAndUpdate(db);
	}
}
