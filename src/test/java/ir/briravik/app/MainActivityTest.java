/*
 * Robolectric tests that launch MainActivity and check which pager page is current, and which
 * fragment that page's content_frame holds. They cover tab clicks, back presses, view intents on
 * the briravik_af scheme and a pick in the city chooser. launch and shown are the shared helpers,
 * and shown reaches into TabPagerAdapter's fragments array, so every tab number here is a position
 * in that array. Tests that expect the home screen store a city first. The city test stores none,
 * so the chooser appears instead.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.CategoriesFragment;
import ir.briravik.app.fragment.PostListFragment;
import ir.briravik.app.fragment.ProfileFragment;
import ir.briravik.app.fragment.RecentPostsFragment;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.controller.adapter.TabPagerAdapter;
import ir.briravik.widget.FixedViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start: the home screen's tabs, its deep links and the city gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

    /**
     * Builds the activity from the intent the launcher would use for this package, and setup
     * carries it through create, start and resume before anything is inspected.
     */
    static ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // An always-true condition makes waitFor return after its first check, and every test here
        // calls it after an action before reading the pager.
        waitFor(() -> true);
        return controller;
    }

    /**
     * Each pager page hosts its screen as a child fragment in content_frame, so the page fragment
     * itself is not what is compared. The lookup goes through the page's child fragment manager.
     */
    static Fragment shown(MainActivity activity, int tab) {
        TabPagerAdapter adapter = (TabPagerAdapter) activity.pager.getAdapter();
        return adapter.fragments[tab].getChildFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void tabsOpenTheirScreensAndBackReturnsHome() {
        PlaceDataSource.getInstance().storeCity(1);
        MainActivity activity = launch().get();
        // With a city stored, the activity opens on page 3, which is the page back presses return
        // to.
        assertEquals(3, activity.pager.getCurrentItem());
        assertTrue(shown(activity, 3) instanceof PostListFragment);
        // The tab strip's first child holds the tab views, so child i of it is tab i and clicking
        // it should select page i.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        Class<?>[] screens = {ProfileFragment.class, PostListFragment.class, CategoriesFragment.class};
        for (int i = 0; i < 3; i++) {
            tabs.getChildAt(i).performClick();
            waitFor(() -> true);
            assertEquals(i, activity.pager.getCurrentItem());
            assertTrue(screens[i].isInstance(shown(activity, i)));
        }
        // The first back press from another page returns to page 3. The second, already there,
        // finishes the activity instead of moving.
        activity.onBackPressed();
        assertEquals(3, activity.pager.getCurrentItem());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksLandOnTheirTabsAndABadOneRestartsOnceAtHome() {
        PlaceDataSource.getInstance().storeCity(1);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // links[i] must land on page tabs[i] showing screens[i]. Both search/?q=x and home/ open
        // page 1 with a PostListFragment, not page 3.
        String[] links = {"categories/", "recent_posts/", "search/?q=x", "home/"};
        int[] tabs = {2, 0, 1, 1};
        Class<?>[] screens = {CategoriesFragment.class, RecentPostsFragment.class, PostListFragment.class, PostListFragment.class};
        for (int i = 0; i < links.length; i++) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://" + links[i])));
            waitFor(() -> true);
            assertEquals(tabs[i], activity.pager.getCurrentItem());
            assertTrue(screens[i].isInstance(shown(activity, tabs[i])));
        }
        // A restart surfaces as an Exit thrown out of newIntent, so reaching the AssertionError
        // means no restart happened.
        try {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://bookmarks/?x=1")));
            throw new AssertionError("no restart");
        } catch (Exit restarted) {
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The restarted intent carries home/ rather than the unknown bookmarks link.
            assertEquals("briravik_af://home/", restart.getDataString());
        }
    }

    @Test
    public void cityGateFiltersTheCitiesAndRestartsIntoThePick() {
        // No city is stored in this test, so the activity shows the chooser dialog fragment under
        // that tag.
        MainActivity activity = launch().get();
        ChooseCityDialogFragment chooser = (ChooseCityDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChooseCityDialogFragment");
        View dialog = chooser.getView();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // Two cities are listed before filtering, and the typed text must narrow them to one.
        assertEquals(2, list.getCount());
        ((EditText) dialog.findViewById(R.id.search_input)).setText("کر");
        // The count is polled because the list may change after setText has returned.
        waitFor(() -> list.getCount() == 1);
        try {
            shadowOf(list).performItemClick(0);
            throw new AssertionError("no restart");
        } catch (Exit restarted) {
            // The click both stores the picked city and restarts MainActivity. Both effects are
            // checked after the Exit is caught.
            assertEquals("کرج", PlaceDataSource.getInstance().getStoredCity().getName());
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
    }
}
