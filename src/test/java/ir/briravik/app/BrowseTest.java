/*
 * Drives MainActivity and ChooseCategoryActivity under Robolectric against posts added through
 * Posts, checking what the lists show and which deep links the screens start. Each test adds its
 * posts with post or Posts.add and records their tokens in added, so removePosts deletes them
 * afterwards; then it launches with start. shown finds the content fragment on the current pager
 * tab, and shownList waits on it until its paged adapter has items and is idle. Tests that move on
 * by deep link take the intent the app started and hand it back to the same activity through
 * follow. All timing rests on waitFor and frames, which run the main looper so that posted and
 * delayed work happens.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.FilterDialogFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.adapter.TabPagerAdapter;
import ir.briravik.controller.postlist.PagedPostListAdapter;
import ir.briravik.widget.CategoryGridView;
import ir.briravik.widget.SearchView;
import ir.briravik.widget.range.PriceRangeView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import standin.Posts;

/** Browsing: the home and category lists, paging, filters, search and the category chooser, against the stand-in's posts. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StandInTest {

    /**
     * Tokens of every post this test added, read after the test so the next test's lists start
     * without them.
     */
    private final List<String> added = new ArrayList<>();
    private MainActivity activity;
    /**
     * Set by start; follow uses it to deliver later deep links to the same MainActivity instead of
     * building a new one.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void removePosts() {
        for (String token : added) {
            Posts.remove(token);
        }
    }

    /** A post in Tehran (place2 1) under vehicles > cars, as a submission stores it. */
    private JSONObject post(String title, long price) throws Exception {
        // Every post made here is in category 1 > 11 and place 1, which the home, category and
        // search tests rely on; the price goes into v09 as a string, e.g. 5000000 becomes
        // "5000000".
        JSONObject post = Posts.add(new JSONObject().put("title", title).put("desc", "").put("cat1", "1").put("cat2", "11")
                .put("place2", "1").put("v09", String.valueOf(price)));
        // The token is recorded before returning, so a test that fails later still gets its posts
        // removed.
        added.add(post.getString("token"));
        return post;
    }

    /** Starts the app in Tehran, with a deep link if given. */
    private void start(String link) {
        // The city is stored before the activity is built, so the app starts with it already
        // chosen.
        PlaceDataSource.getInstance().storeCity(1);
        Intent intent = link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The content fragment is attached after setup returns; shown() is null until then, and
        // its view may still be null, so both are waited on.
        waitFor(() -> shown() != null && shown().getView() != null);
        frames();
    }

    private Fragment shown() {
        // Each tab's fragment hosts its content in content_frame of its child fragment manager.
        // The lookup is redone on every call, so after a deep link replaces the content, the new
        // fragment comes back.
        return ((TabPagerAdapter) activity.pager.getAdapter()).fragments[activity.pager.getCurrentItem()]
                .getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView shownList() {
        // Needs shown() to have a view.
        RecyclerView list = shown().getView().findViewById(R.id.post_grid);
        // The list's layout may ask for the next page: wait till that one is in too.
        for (int i = 0; i < 3; i++) {
            // waitFor fails after 10 s if the list stays empty, so this is only for lists expected
            // to hold at least one item. Three rounds are made because each layout may ask for a
            // further page.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !((PagedPostListAdapter) list.getAdapter()).isLoading());
            frames();
        }
        return list;
    }

    /** Lets the list's delayed updates and layout run. */
    private static void frames() {
        // idleFor moves the looper's clock ahead one second, so tasks posted with a delay up to
        // then run as well, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a position that isn't laid out, so callers
        // scroll to it or run frames first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void homeListsPostsPagesToTheEndAndOpensOne() throws Exception {
        // Thirty posts, and the paging loop below must load more than one page, as the later count
        // check asserts; the last gets price 123456789 so its formatting can be checked.
        for (int i = 0; i < 30; i++) {
            post("آگهی " + i, i == 29 ? 123456789 : 1000);
        }
        // A 31st post, added last, with s set to R on the object Posts.add returned; the test
        // still expects the list to open with post 29.
        post("آگهی ردشده", 1000).put("s", "R");
        // Index 29 is the token of the loop's last post.
        String newest = added.get(29);
        start(null);
        RecyclerView list = shownList();
        assertEquals("آگهی 29", title(list, 0));
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price);
        // The price comes out in Persian digits grouped by thousands: 123456789 shows as
        // ۱۲۳,۴۵۶,۷۸۹.
        assertTrue(price.getText().toString().contains("۱۲۳,۴۵۶,۷۸۹"));
        int firstPage = list.getAdapter().getItemCount();
        PagedPostListAdapter adapter = (PagedPostListAdapter) list.getAdapter();
        // Each round scrolls to the last item, which lets the adapter ask for the next page, waits
        // till that page is in, and runs frames again so the new rows are laid out; the loop ends
        // once the adapter reports it is finished.
        while (!adapter.isFinished()) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            frames();
            waitFor(() -> !adapter.isLoading());
            frames();
        }
        assertTrue(list.getAdapter().getItemCount() > firstPage);
        assertTrue(adapter.getItem(adapter.getItemCount() - 1) != null);

        list.scrollToPosition(0);
        frames();
        // Item 0 needs layout again after scrolling back, which is why frames runs first.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A click on a post starts a deep link with host v and the post's token as a query
        // parameter.
        Uri opened = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("v", opened.getHost());
        assertEquals(newest, opened.getQueryParameter("token"));
    }

    /** Hands the app's next started activity, a deep link, to MainActivity as a new intent. */
    private RecyclerView follow() {
        // Kept so the wait below can tell when the new intent has replaced the content fragment.
        Fragment before = shown();
        // newIntent hands the intent to the running MainActivity's onNewIntent, as a second link
        // into a live app would arrive.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> shown() != before && shown().getView() != null);
        return shownList();
    }

    private void clickTab(int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        frames();
    }

    @Test
    public void categoriesTabOpensACategoryUnderItsSubcategories() throws Exception {
        post("پژو ۲۰۶", 5000000);
        added.add(Posts.add(new JSONObject().put("title", "آپارتمان").put("cat1", "2").put("cat2", "21").put("place2", "1")).getString("token"));
        start(null);
        // Tab 2 shows the category grid, which reuses the post_grid id.
        clickTab(2);
        RecyclerView categories = shown().getView().findViewById(R.id.post_grid);
        categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selector).performClick();
        RecyclerView list = follow();
        // The list sits directly under the sticky filter bar: its parent's top equals the bar's
        // bottom.
        assertEquals(shown().getView().findViewById(R.id.sticky_filter).getBottom(), ((View) list.getParent()).getTop());
        // Two items: row 0 is the subcategory grid of category 1 and row 1 its one post; the
        // apartment in category 2 is not listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView instanceof CategoryGridView);
        assertEquals("پژو ۲۰۶", title(list, 1));
    }

    @Test
    public void priceFilterNarrowsTheListAndResetWidensIt() throws Exception {
        post("ارزان", 1000);
        post("گران", 5000000);
        // The catId=1 link opens straight into category 1's list.
        start("briravik_af://category/?catId=1");
        RecyclerView list = shownList();
        // 3 is the subcategory row plus both posts, as in the category test.
        assertEquals(3, list.getAdapter().getItemCount());
        shown().getView().findViewById(R.id.sticky_filter).performClick();
        frames();
        View dialog = shown().getChildFragmentManager().findFragmentByTag(FilterDialogFragment.TAG).getView();
        ViewGroup rows = dialog.findViewById(R.id.filter_fields);
        PriceRangeView price = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.textView_filter_name)).getText().toString().equals("قیمت")) {
                // views walks the row's whole subtree, and the first PriceRangeView in it is
                // taken; if no row has that label, price stays null and the setText below throws.
                price = (PriceRangeView) views(rows.getChildAt(i)).filter(PriceRangeView.class::isInstance).findFirst().get();
            }
        }
        price.fromEditText.setText("2000000");
        price.toEditText.setText("9000000");
        // With the range 2000000 to 9000000 only the 5000000 post fits, so the list becomes the
        // row plus one post, 2 items.
        dialog.findViewById(R.id.filter_apply).performClick();
        list = shownList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("گران", title(list, 1));

        shown().getView().findViewById(R.id.sticky_filter).performClick();
        frames();
        // Reset in the reopened dialog brings back the unfiltered 3 items.
        shown().getChildFragmentManager().findFragmentByTag(FilterDialogFragment.TAG).getView().findViewById(R.id.filter_reset).performClick();
        assertEquals(3, shownList().getAdapter().getItemCount());
    }

    @Test
    public void searchPredictsAndListsMatchingPosts() throws Exception {
        post("پژو ۲۰۶ سفید", 1000);
        post("پراید", 1000);
        start(null);
        clickTab(1);
        // Tab 1 is the search screen.
        SearchView search = shown().getView().findViewById(R.id.search_view);
        search.searchEditText.requestFocus();
        search.searchEditText.setText("پژو");
        // Suggestions come back from the network on another thread, hence the wait.
        waitFor(() -> search.suggestionList.getAdapter().getItemCount() > 0);
        frames();
        assertEquals("پژو در خودرو", ((TextView) search.suggestionList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.suggestion_title)).getText().toString());
        search.suggestionList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Uri predicted = shadowOf(activity).getNextStartedActivity().getData();
        // q is URL-encoded in the link and so decoded here; c carries the category path "1 11",
        // parts separated by a space.
        assertEquals("پژو", Uri.decode(predicted.getQueryParameter("q")));
        assertEquals("1 11", predicted.getQueryParameter("c"));

        // The list reached through follow must hold only the post whose title contains the query,
        // not the other one.
        search.searchEditText.setText("پژو");
        search.findViewById(R.id.searchButton).performClick();
        RecyclerView list = follow();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("پژو ۲۰۶ سفید", title(list, 0));
    }

    private static void pick(ChooseCategoryActivity chooser, int position) {
        // Runs frames first so that a level put in place by the previous pick is the one found.
        frames();
        // Each level is a fragment in R.id.main whose view is a ListView; performItemClick with a
        // freshly made row view calls the same listener a tap would.
        ListView level = (ListView) chooser.getSupportFragmentManager().findFragmentById(R.id.main).getView();
        level.performItemClick(level.getAdapter().getView(position, null, level), position, level.getAdapter().getItemId(position));
    }

    /** Android's own Filter, which filters on a thread of its own, in place of Robolectric's, which filters on the main thread. */
    @Implements(Filter.class)
    public static class ThreadedFilter {
    }

    @Test
    @Config(shadows = ThreadedFilter.class)
    public void chooserReturnsALeafOrASuggestedCategoryToTheSearchFilter() throws Exception {
        post("پژو", 1000);
        added.add(Posts.add(new JSONObject().put("title", "آپارتمان").put("cat1", "2").put("cat2", "21").put("place2", "1")).getString("token"));
        start(null);
        clickTab(1);
        // Before filtering, tab 1 lists both posts.
        assertEquals(2, shownList().getAdapter().getItemCount());
        shown().getView().findViewById(R.id.sticky_filter).performClick();
        frames();
        View dialog = shown().getChildFragmentManager().findFragmentByTag(FilterDialogFragment.TAG).getView();
        dialog.findViewById(R.id.filter_category).performClick();
        // The same intent is used to build the chooser and later to deliver its result.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;

        ChooseCategoryActivity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class, choose).setup().get();
        // Position 1 at the top level, then position 1 at the level it opens, reaches the leaf "1
        // 11", which comes back in EXTRA_TEXT.
        pick(chooser, 1);
        pick(chooser, 1);
        assertEquals("1 11", shadowOf(chooser).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
        // receiveResult calls the activity's onActivityResult, so the dialog, still open, holds
        // the category before apply is pressed.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        dialog.findViewById(R.id.filter_apply).performClick();
        RecyclerView list = shownList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("پژو", title(list, 0));

        chooser = Robolectric.buildActivity(ChooseCategoryActivity.class, choose).setup().get();
        AutoCompleteTextView search = chooser.findViewById(R.id.search);
        search.requestFocus();
        search.setText("موتور");
        frames();
        // Filtering runs on a thread of its own under ThreadedFilter, so the adapter fills later
        // and is waited on.
        waitFor(() -> search.getAdapter().getCount() > 0);
        // Robolectric's window has no focus, so the drop-down stays closed: its list is stood in for.
        ListView dropDown = new ListView(chooser);
        dropDown.setAdapter(search.getAdapter());
        // The parent passed has the field's adapter, so a lookup through the parent at position 0
        // finds the first suggestion.
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // The suggestion leaves the chooser on a level whose item 0 returns "1 12".
        pick(chooser, 0);
        assertEquals("1 12", shadowOf(chooser).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutNetworkTheListOffersRetryAndPullingRefreshesIt() throws Exception {
        post("آگهی", 1000);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be given back before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // An empty q lists every post.
        start("briravik_af://search/?q=");
        View retry = shown().getView().findViewById(R.id.network_unavailable_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The network comes back before the click, so the reload can reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        RecyclerView list = shownList();
        assertEquals("آگهی", title(list, 0));

        // Added after the first load; it can show only after the refresh.
        post("آگهی تازه", 1000);
        // Robolectric draws nothing, so the pull's spinner animation never ends: its listener is called as it would at the end.
        Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(shown().getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        frames();
        list = shownList();
        // Newest first, so the refreshed list opens with the post just added.
        assertEquals("آگهی تازه", title(list, 0));
    }

    @Test
    public void voiceSearchOpensTheSearchForWhatWasSaid() throws Exception {
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Registering an activity for ACTION_RECOGNIZE_SPEECH lets the package manager resolve
        // that intent, so the app has a recognizer to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        start(null);
        clickTab(1);
        shown().getView().findViewById(R.id.voiceSearchButton).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("پژو");
        // The result carries the heard phrases in EXTRA_RESULTS; with "پژو" as the only one, a
        // search link for it is expected next.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        Uri search = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("search", search.getHost());
        assertEquals("پژو", Uri.decode(search.getQueryParameter("q")));
    }

    @Test
    public void urgentPostsListOnlyTheUrgent() throws Exception {
        post("عادی", 1000);
        // p is set to 1 on the returned post; only this one is expected in the urgent list.
        post("فوری", 1000).put("p", 1);
        start("briravik_af://urgent_posts/");
        RecyclerView list = shownList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("فوری", title(list, 0));
    }
}
