package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.FilterDialogFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.adapter.TabPagerAdapter;
import ir.briravik.controller.postlist.PostListAdapter2;
import ir.briravik.widget.CategoryGridView;
import ir.briravik.widget.range.PriceRangeView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.Posts;

/** Browsing: the home and category lists, paging, filters, search and the category chooser, against the stand-in's posts. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StandInTest {

    private final List<String> added = new ArrayList<>();
    private MainActivity activity;

    @After
    public void removePosts() {
        for (String token : added) {
            Posts.remove(token);
        }
    }

    /** A post in Tehran (place2 1) under vehicles > cars, as a submission stores it. */
    private JSONObject post(String title, long price) throws Exception {
        JSONObject post = Posts.add(new JSONObject().put("title", title).put("desc", "").put("cat1", "1").put("cat2", "11")
                .put("place2", "1").put("v09", String.valueOf(price)));
        added.add(post.getString("token"));
        return post;
    }

    /** Starts the app in Tehran (with a deep link if given) and returns the list of the tab shown once it has posts. */
    private RecyclerView start(String link) {
        PlaceDataSource.getInstance().storeCity(1);
        Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shownList();
    }

    private Fragment shown() {
        return ((TabPagerAdapter) activity.pager.getAdapter()).fragments[activity.pager.getCurrentItem()]
                .getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView shownList() {
        waitFor(() -> shown() != null && shown().getView() != null);
        RecyclerView list = shown().getView().findViewById(R.id.post_grid);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !((PostListAdapter2) list.getAdapter()).isLoading());
        settle();
        return list;
    }

    /** Lets the list's delayed updates and layout run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void homeListsPostsPagesToTheEndAndOpensOne() throws Exception {
        for (int i = 0; i < 30; i++) {
            post("آگهی " + i, 1000);
        }
        String newest = added.get(29);
        RecyclerView list = start(null);
        assertEquals("آگهی 29", title(list, 0));
        int firstPage = list.getAdapter().getItemCount();
        PostListAdapter2 adapter = (PostListAdapter2) list.getAdapter();
        while (!adapter.isFinished()) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
            waitFor(() -> !adapter.isLoading());
            settle();
        }
        assertTrue(list.getAdapter().getItemCount() > firstPage);
        assertTrue(adapter.getItem(adapter.getItemCount() - 1) != null);

        list.scrollToPosition(0);
        settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("v", opened.getHost());
        assertEquals(newest, opened.getQueryParameter("token"));
    }
}
