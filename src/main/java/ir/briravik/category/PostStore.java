/*
 * Reads and writes rows of the posts table, keyed by token and a stored type, through the shared
 * CategoryDatabaseHelper. The four *Async methods wrap their work in a Runnable but call run()
 * directly, so the query and the callback both finish on the calling thread before the method
 * returns. Rows whose data is null hold only a token: isDataComplete counts them and loadTokens
 * lists them.
 */
package ir.briravik.category;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import ir.briravik.app.BriravikApp;
import ir.briravik.post.ManagedPost;
import ir.briravik.post.Post;
import ir.briravik.post.FullPost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public enum PostStore {
    INSTANCE;

    /**
     * Both paths go through the helper singleton built from the application context.
     */
    public static SQLiteDatabase getDatabase(boolean writeable) {
        CategoryDatabaseHelper dbHelper = CategoryDatabaseHelper.getInstance(BriravikApp.getInstance().getApplicationContext());
        if (writeable)
            return dbHelper.getWritableDatabase();
        else
            return dbHelper.getReadableDatabase();
    }

    /**
     * Returns true when no row of the type lacks data, and also when anything throws, so a failed
     * check reads as complete. For example, type 3 counts rows stored with type 2 and null data.
     */
    public static boolean isDataComplete(int currentType) {
        try {
            SQLiteDatabase database = getDatabase(false);
            SQLiteStatement statement = database.compileStatement(
                    "SELECT COUNT(*) FROM posts WHERE type = " + (currentType - 1) + " and data is NULL");
            long count;
            try {
                count = statement.simpleQueryForLong();
            } finally {
                statement.close();
            }
            if (count == 0)
                return true;
            else
                return false;
        } catch (Exception ex) {
            return true;
        }
    }

    public final void insertPostsAsync(Post post, int type, BoolCallback callback) {
        new InsertRunnable(this, post, type, callback).run();
    }


    /**
     * Stored type is type - 1, as in every query here. The result is true when the delete removed
     * a row.
     */
    public static boolean deletePost(String token, int type) {
        return getDatabase(true).delete("posts", "token = ? and type = ?", new String[]{token, String.valueOf(type - 1)}) > 0;
    }

    public final void deletePostAsync(String token, int type, BoolCallback callback) {
        new DeleteRunnable(this, token, type, callback).run();
    }

    /**
     * Returns the type's posts newest id first. A row with a null at column index 3 is built from
     * the string at index 1 alone, and rows whose JSON fails to parse are skipped.
     */
    public final synchronized List<ManagedPost> loadPosts(int type) {
        List<ManagedPost> postData = new ArrayList<>();
        SQLiteDatabase db = getDatabase(false);

        Cursor cursor = db.query("posts", null, "type = ?",
                new String[]{String.valueOf(type - 1)}, null, null, "id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                if (cursor.isNull(3)) {
                    postData.add(new ManagedPost(cursor.getString(1)));
                } else {
                    postData.add(new ManagedPost(cursor));
                }
            } catch (JSONException ignored) {
            }
            cursor.moveToNext();
        }
        cursor.close();
        return postData;
    }

    public final synchronized void loadPostsAsync(int type, PostsCallback callback) {
        new LoadRunnable(this, callback, type).run();
    }

    /**
     * Lists the tokens of this type's rows whose data is still null, in no set order.
     */
    public static ArrayList<String> loadTokens(int type) {

        ArrayList<String> tokens = new ArrayList<>();

        SQLiteDatabase db = getDatabase(false);

        Cursor cursor = db.query("posts", new String[]{"token"}, "type = ? and data is null",
                new String[]{type - 1 + ""}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tokens.add(cursor.getString(0));

            cursor.moveToNext();
        }
        cursor.close();
        return tokens;
    }

    /**
     * Builds a FullPost from the first matching row. It returns null when no row matches or its
     * JSON fails to parse, and the cursor is closed either way.
     */
    public static FullPost loadPost(String token,int type) {
        FullPost post = null;
        SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.query("posts", null, "token = ? and type = ?",
                new String[]{token, String.valueOf(type - 1)}, null, null, null);
        cursor.moveToFirst();
        try {
            if (!cursor.isAfterLast()) {
                post = new FullPost(BriravikApp.getInstance().getApplicationContext(), cursor);
            }
        } catch (JSONException e) {

        } finally {
            cursor.close();
        }

        return post;
    }

    public final void loadPostAsync(String token,int type, PostLoadCallback callback) {
        new LoadPostRunnable(this, token,type, callback).run();
    }

    /**
     * True when at least one row has this token and stored type.
     */
    public static boolean hasPost(String token, int type) {
        SQLiteDatabase db = getDatabase(false);
        Cursor cursor = db.query("posts", null, "token = ? and type = ?",
                new String[]{token, String.valueOf(type - 1)}, null, null, null);

        boolean hasPost = cursor.getCount() > 0;
        cursor.close();
        return hasPost;
    }

}
