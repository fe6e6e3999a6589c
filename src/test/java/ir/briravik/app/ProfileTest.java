/*
 * Robolectric tests of the first tab of MainActivity. One checks the about row: a long click
 * toasts, and a click opens a WebViewFragment whose WebViewClient hands tel: links to another app
 * and keeps local http pages in the view. The other checks that choosing a city in
 * ChooseCityDialogFragment stores it and restarts MainActivity, a restart the test sees as a
 * thrown Exit.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.WebViewFragment;
import ir.briravik.category.PlaceDataSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The profile tab's rows, and the web pages they open from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandInTest {

    @Test
    public void aboutRowOpensTheAboutPageAndExternalLinksLeaveTheApp() throws Exception {
        // A stored city is set before launch, as in the other tests that open MainActivity.
        PlaceDataSource.getInstance().storeCity(1);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        MainActivity activity = controller.get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> true);
        activity.findViewById(R.id.about).performLongClick();
        // The long click must toast exactly "1".
        assertEquals("1", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.about).performClick();
        // The about click starts an intent back into the app, and newIntent delivers it to the
        // same activity, which then shows the page as its fragment at index 0.
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        waitFor(() -> true);
        WebViewFragment page = (WebViewFragment) MainActivityTest.shown(activity, 0);
        WebView web = (WebView) page.getView().findViewById(R.id.content);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:8080/__about/", url);
        // True means the client handled the link itself. For tel: it starts an activity carrying
        // that URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:09121234567"));
        assertEquals("tel:09121234567", shadowOf(activity).getNextStartedActivity().getDataString());
        // A plain http page on the local server returns false, so it loads inside the WebView.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8080/prices/"));
    }

    @Test
    public void cityRowChangesTheCityAndRestarts() {
        PlaceDataSource.getInstance().storeCity(1);
        // Location permission is granted before launch, so the city screen runs as it does with
        // access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = MainActivityTest.launch().get();
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> true);
        activity.findViewById(R.id.location_holder).performClick();
        waitFor(() -> true);
        ChooseCityDialogFragment chooser = (ChooseCityDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ChooseCityDialogFragment");
        try {
            // Choosing the second city must throw Exit from the restart. If the click returns
            // normally, the test fails with "no restart".
            shadowOf((ListView) chooser.getView().findViewById(android.R.id.list)).performItemClick(1);
            throw new AssertionError("no restart");
        } catch (Exit restarted) {
            // Item 1 of the list is کرج, so that must now be the stored city, and the restart must
            // have started MainActivity.
            assertEquals("کرج", PlaceDataSource.getInstance().getStoredCity().getName());
            Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
    }
}
