/*
 * Tests for the bookmark and recently-viewed lists in MainActivity. keep() writes a post into
 * PostStore the way the post page stores a fetched post, and the list is then opened through a
 * deep link with SignInTest.open. Checks read the visible texts: posts the server's Posts doesn't
 * have, because they were never added or were removed, must vanish from the list and from
 * PostStore. Rows are found by the post token in their tag, and the share, delete and filter
 * actions are driven from there.
 */
package ir.briravik.app;

import static ir.briravik.app.SignInTest.open;
import static ir.briravik.app.SignInTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import ir.briravik.StandInTest;
import ir.briravik.category.CategoryDatabaseHelper;
import ir.briravik.category.PostListKeys;
import ir.briravik.category.PostStore;
import ir.briravik.post.Category;
import ir.briravik.post.FullPost;
import ir.briravik.post.PostState;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.Posts;

/** Bookmarks and recently seen posts: kept on the device, checked against the server. */
@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest extends StandInTest {

    @Test
    public void bookmarkIsListedAndDeletedThere() throws Exception {
        // Only kept is on the server. The second post is given the token gone1 by hand and never
        // added, so the list must drop it.
        JSONObject kept = Posts.add(post("پراید", 11));
        keep(kept, PostListKeys.BOOKMARKS);
        keep(post("dropped", 11).put("token", "gone1"), PostListKeys.BOOKMARKS);
        ActivityController<MainActivity> main = open("briravik_af://bookmarks/");
        waitFor(() -> texts(main).contains("پراید") && !texts(main).contains("dropped"));
        View row = row(main.get().getWindow().getDecorView(), kept.getString("token"));
        row.findViewById(R.id.action2).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, and that inner intent's text
        // must end with /v/, the token and a slash.
        Intent shared = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/v/" + kept.getString("token") + "/"));
        row.findViewById(R.id.action3).performClick();
        // action3 must open an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        row.findViewById(R.id.action1).performClick();
        // Confirms the dialog that action1 just opened, the latest one shown.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_positive).performClick();
        // Runs the main looper's pending work so the deletion and the list refresh are done before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(main).contains("پراید"));
        assertFalse(PostStore.hasPost(kept.getString("token"), PostListKeys.BOOKMARKS));
    }

    @Test
    public void bookmarkFilterShowsOneCategory() throws Exception {
        // c2 11 gives c1 1 and c2 21 gives c1 2, so the two bookmarks sit in different top
        // categories.
        keep(Posts.add(post("car", 11)), PostListKeys.BOOKMARKS);
        keep(Posts.add(post("flat", 21)), PostListKeys.BOOKMARKS);
        ActivityController<MainActivity> main = open("briravik_af://bookmarks/");
        waitFor(() -> texts(main).contains("car") && texts(main).contains("flat"));
        main.get().findViewById(R.id.filter).performClick();
        Dialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = chooser.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // The chooser is searched for the category with id 21 instead of using a fixed
            // position.
            if (((Category) list.getItemAtPosition(i)).getId() == 21) {
                shadowOf(list).performItemClick(i);
            }
        }
        // The filter choice starts an intent, which is delivered back to MainActivity so it can
        // reopen the list filtered.
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        waitFor(() -> texts(main).contains("flat") && !texts(main).contains("car"));
    }

    @Test
    public void bookmarksAreRestoredFromTheServerAfterAnUpgrade() throws Exception {
        JSONObject kept = Posts.add(post("restored", 11));
        keep(kept, PostListKeys.BOOKMARKS);
        keep(post("dropped", 11).put("token", "gone2"), PostListKeys.BOOKMARKS);
        CategoryDatabaseHelper helper = CategoryDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Runs the database upgrade from version 21 to 22 on the live database before MainActivity
        // opens.
        helper.onUpgrade(helper.getWritableDatabase(), 21, 22);
        ActivityController<MainActivity> main = open("briravik_af://bookmarks/");
        waitFor(() -> texts(main).contains("restored"));
        // gone2 doesn't exist on the server, so it must not come back into the bookmarks.
        assertFalse(PostStore.hasPost("gone2", PostListKeys.BOOKMARKS));
    }

    @Test
    public void viewedPostIsListedUntilTheServerDropsIt() throws Exception {
        keep(Posts.add(post("seen", 11)), PostListKeys.RECENTLY_VIEWED);
        JSONObject dropped = Posts.add(post("dropped", 11));
        keep(dropped, PostListKeys.RECENTLY_VIEWED);
        // The post is stored on the device and then removed from the server, so the server check
        // has to drop it.
        Posts.remove(dropped.getString("token"));
        ActivityController<MainActivity> main = open("briravik_af://recent_posts/");
        waitFor(() -> texts(main).contains("seen") && !texts(main).contains("dropped"));
        assertFalse(PostStore.hasPost(dropped.getString("token"), PostListKeys.RECENTLY_VIEWED));
    }

    /**
     * c1 is category / 10 by integer division, so 11 gives c1 1 and 21 gives c1 2. No token is set
     * here: Posts.add supplies one, or callers put it themselves, since keep() reads it.
     */
    private static JSONObject post(String title, int category) throws Exception {
        return new JSONObject().put("title", title).put("d", 60).put("s", "P").put("p", 0).put("p2", 1).put("ic", 0)
                .put("c1", category / 10).put("c2", category).put("owner", "9120000000");
    }

    /** Stores the post as post details stores what VIEW_POST answered. */
    private static void keep(JSONObject post, int list) throws Exception {
        // A copy parsed from the text, so removing owner and mng_token leaves the server's record
        // untouched.
        JSONObject viewed = new JSONObject(post.toString());
        viewed.remove("owner");
        viewed.remove("mng_token");
        // The insert runs asynchronously, and the tests wait on the list contents afterwards.
        PostStore.INSTANCE.insertPostsAsync(new FullPost(RuntimeEnvironment.getApplication(),
                FullPost.putTokenAndSource(viewed, post.getString("token"), PostState.PUBLISHED)), list, null);
    }

    private static View row(View view, String token) {
        // Walks the views under the given view and returns the first whose post-token tag equals
        // token, or null when there is none.
        return views(view).filter(row -> token.equals(row.getTag(R.string.tag_id_post_token))).findFirst().orElse(null);
    }
}
