/*
 * Robolectric tests that fill PostCreateActivity's form, whose rows come from the chosen
 * category's fields, and then check the post store, Posts. Beyond plain submission they cover
 * field errors, a field tip, drafts, the discard action, duplicate review, an outdated meta,
 * photos, video and editing. Child screens are driven by hand: the activity a started intent names
 * is built, acted on, and its result code and intent are fed back to the form with receiveResult.
 * chooseCategory, choosePlace, pickPhoto and pickVideo all follow that pattern. The Before/After
 * pair records post tokens so each test's submissions are removed afterwards.
 */
package ir.briravik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import ir.briravik.download.MetaUpdater;
import android.media.MediaPlayer;
import android.widget.VideoView;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.LongStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import af.briravik.R;
import ir.briravik.StandInTest;
import ir.briravik.app.fragment.PostCreateFragment;
import ir.briravik.controller.fieldorganizer.image.ImageFieldOrganizer;
import ir.briravik.category.PlaceDataSource;
import ir.briravik.widget.toolbar.ActionItem;
import org.json.JSONObject;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ir.briravik.controller.DeepLinkIntents;
import org.robolectric.android.controller.ActivityController;
import standin.Meta;
import standin.Posts;

/** Creating a post through the form the category's fields build, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PostCreateTest extends StandInTest {

    /**
     * Tokens of the posts that exist before a test runs. removeSubmittedPosts deletes every post
     * whose token is missing from this set. A post edited during the test keeps its token, so it
     * is not deleted.
     */
    private final Set<String> before = new HashSet<>();

    @Before
    public void notePosts() {
        Posts.all().forEach(post -> before.add(post.optString("token")));
    }

    /** Removes the posts this test submitted, so that other tests' lists hold their own only. */
    @After
    public void removeSubmittedPosts() {
        Posts.all().stream().filter(post -> !before.contains(post.optString("token")))
                .forEach(post -> Posts.remove(post.optString("token")));
    }

    /** Opens briravik_af://new_post as a link would, and accepts the terms it asks for first. */
    private PostCreateActivity openForm() {
        // The component is resolved from the manifest entry for this link, so the intent matches
        // what the system would deliver for it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("briravik_af://new_post/"));
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .activityInfo.getComponentName());
        return openForm(link);
    }

    public static PostCreateActivity openForm(Intent link) {
        // Drains the queue of started screens, so that a screen opened earlier is not taken for
        // the terms request checked below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Forgets the screens opened before.
        }
        PostCreateActivity form = Robolectric.buildActivity(PostCreateActivity.class, link).setup().get();
        // Any screen the form starts during setup is treated as the terms screen. When none is
        // started, the form is returned as is.
        Intent terms = shadowOf(form).getNextStartedActivity();
        if (terms != null) {
            AcceptTermsActivity accept = Robolectric.buildActivity(AcceptTermsActivity.class, terms).setup().get();
            WebView page = accept.findViewById(R.id.content);
            // No page really loads here, so the client is told that the last loaded URL finished
            // before accept is clicked.
            shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
            accept.findViewById(R.id.accept).performClick();
            // The accept screen's result code and intent go back to the form as the answer to the
            // terms request.
            shadowOf(form).receiveResult(terms, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());
        }
        return form;
    }

    /** Clicks the category row and picks the named categories, level by level, in the chooser. */
    private static void chooseCategory(PostCreateActivity form, String... names) {
        // On the form, R.id.input is the category row. The draft test reads the chosen category's
        // name from the same view.
        form.findViewById(R.id.input).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        FragmentActivity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class, request).setup().get();
        for (String name : names) {
            // The looper is idled before each level, so the fragment in R.id.main lists that
            // level's categories before its rows are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ListView list = (ListView) chooser.getSupportFragmentManager().findFragmentById(R.id.main).getView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh with no convertView just to read its name. If no name
                // matches, nothing is clicked and the next name is searched on the same level.
                View row = list.getAdapter().getView(i, null, list);
                if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                    list.performItemClick(row, i, i);
                    // Stops at the first row with the name, so only one item per level is clicked.
                    break;
                }
            }
        }
        shadowOf(form).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** The form's row of the field whose corresponding key is given. */
    private static View row(PostCreateActivity form, String key) {
        PostCreateFragment fragment = (PostCreateFragment) form.getSupportFragmentManager().findFragmentById(R.id.main);
        // organizersByName is keyed by the field's key, and getInputView returns the row the
        // organizer placed in the form.
        return fragment.formAdapter.organizersByName.get(key).getInputView();
    }

    private static EditText input(PostCreateActivity form, String key) {
        EditText input = row(form, key).findViewById(R.id.input);
        // A text field shows either R.id.input or R.id.auto_input. Whichever one is visible is
        // returned, and auto_input is the fallback.
        return input.getVisibility() == View.VISIBLE ? input : row(form, key).findViewById(R.id.auto_input);
    }

    /** Clicks the place row and picks the venture named in the venture chooser, then confirms. */
    private static void choosePlace(PostCreateActivity form, String venture) {
        row(form, "place").findViewById(R.id.input).performClick();
        Intent request = shadowOf(form).getNextStartedActivity();
        ChooseVentureActivity chooser = Robolectric.buildActivity(ChooseVentureActivity.class, request).setup().get();
        ListView list = chooser.findViewById(R.id.venture_list);
        // There is no break here, so every item carrying the name is clicked before confirm.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (venture.equals(((TextView) item.findViewById(R.id.city_name)).getText().toString())) {
                list.performItemClick(item, i, i);
            }
        }
        chooser.findViewById(R.id.confirm).performClick();
        shadowOf(form).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /** Fills the fields a post in فروش آپارتمان needs, place and all. */
    public static void fillApartment(PostCreateActivity form, String title) {
        // The category names form a two-level path, chosen in the chooser level by level. When the
        // form is reopened, the v09 value entered here reads back as 1,500,000,000.
        chooseCategory(form, "املاک", "فروش آپارتمان");
        choosePlace(form, "تجریش");
        input(form, "title").setText(title);
        input(form, "desc").setText("نور خوب، طبقه سوم، آسانسور");
        input(form, "phone").setText("09121234567");
        input(form, "v09").setText("1500000000");
        input(form, "v07").setText("80");
    }

    /** The stored posts titled title. */
    private static long stored(String title) {
        // Counts all stored posts with the title, so a duplicate submission shows as 2.
        return Posts.all().stream().filter(post -> title.equals(post.optString("title"))).count();
    }

    /** Clicks the toolbar's action. */
    private static void click(Activity activity, ActionItem action) {
        // itemId is used as the view id of the action's toolbar item.
        activity.findViewById(action.itemId).performClick();
    }

    @Test
    public void postSubmittedFromTheHomeScreensPlusIsStoredAndListedInMyPosts() throws Exception {
        // Signs in before the post is created, so the stored post gets an owner.
        Activity login = Robolectric.buildActivity(LoginActivity.class, DeepLinkIntents.loginIntent(9008, "post")).setup().get();
        signInOn(login, "09121110005");
        PlaceDataSource.getInstance().storeCity(1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, ActionItem.ACTION_CREATE_POST);
        PostCreateActivity form = openForm(shadowOf(home).getNextStartedActivity());
        fillApartment(form, "آپارتمان ۸۰ متری");
        click(form, ActionItem.ACTION_SEND);
        waitFor(() -> stored("آپارتمان ۸۰ متری") == 1);
        JSONObject post = Posts.all().get(0);
        // The owner is stored as the signed-in number without its leading zero.
        assertEquals("9121110005", post.getString("owner"));
        assertEquals(21, post.getInt("c2"));
        assertEquals(1001, post.getInt("p4"));
        assertEquals("1500000000", post.getString("v09"));
        waitFor(() -> form.isFinishing());
        // After sending, the form finishes and starts a screen whose data carries the new post's
        // mng_token as a query parameter.
        assertEquals(post.getString("mng_token"), shadowOf(form).getNextStartedActivity().getData().getQueryParameter("mng_token"));
        ActivityController<MainActivity> myPosts = SignInTest.open("briravik_af://my_posts/");
        // The title must also appear in the my_posts list, reached through its own deep link.
        waitFor(() -> SignInTest.texts(myPosts).contains("آپارتمان ۸۰ متری"));
    }

    @Test
    public void missingRequiredFieldShowsItsErrorAndSendsNothing() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان");
        // Emptying desc is what triggers the required error. Changing v09 to 3000000000 gives v09
        // an error too, but only its presence is asserted, not its text.
        input(form, "desc").setText("");
        input(form, "v09").setText("3000000000");
        click(form, ActionItem.ACTION_SEND);
        assertNotNull(error(form, "v09"));
        TextView error = row(form, "desc").findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(form.getString(R.string.field_error_required, "توضیحات"), error.getText().toString());
        // A valid field keeps its error view GONE rather than showing empty text.
        assertEquals(View.GONE, ((TextView) row(form, "title").findViewById(R.id.error)).getVisibility());
        // Nothing is stored: the send stops while any field has an error.
        assertEquals(0, stored("آپارتمان"));
    }

    @Test
    public void fieldTipShowsBesideItsField() throws Exception {
        // City 2 is stored here, and the category chosen is a single level.
        PlaceDataSource.getInstance().storeCity(2);
        PostCreateActivity form = openForm();
        chooseCategory(form, "خدمات");
        View tip = row(form, "title").findViewById(R.id.tool_tip);
        // The desc field has no tip, so its tip view stays GONE. The title's tip opens a popup
        // whose content view is a TextView holding the tip text.
        assertEquals(View.GONE, row(form, "desc").findViewById(R.id.tool_tip).getVisibility());
        tip.performClick();
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("عنوانی کوتاه که کالا را دقیق نام ببرد", ((TextView) bubble.getContentView()).getText().toString());
    }

    @Test
    public void draftComesBackAfterReopening() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "پیش‌نویس آپارتمان");
        // Back from a filled form keeps it as a draft. A second openForm restores the title, the
        // formatted v09 and the category row.
        form.onBackPressed();
        PostCreateActivity again = openForm();
        assertEquals("پیش‌نویس آپارتمان", input(again, "title").getText().toString());
        assertEquals("1,500,000,000", input(again, "v09").getText().toString());
        assertEquals("فروش آپارتمان", ((TextView) again.findViewById(R.id.input)).getText().toString());
    }

    @Test
    public void longPressOnDiscardNamesItAndKeepsTheForm() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان نگه‌داشته");
        View discard = form.findViewById(ActionItem.ACTION_DISCARD.itemId);
        // The press is held for longer than the long-press and tap timeouts combined, so the long
        // click fires rather than a plain click. The test expects a toast naming the action and an
        // open form, not a discard.
        discard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
        discard.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(form.getString(R.string.actionbar_discard), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void duplicateOpensTheReviewAndCanBeSentAnyway() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity first = openForm();
        fillApartment(first, "آپارتمان تکراری");
        click(first, ActionItem.ACTION_SEND);
        // The first post must be stored before the second send, so that the second is met with the
        // review screen.
        waitFor(() -> stored("آپارتمان تکراری") == 1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان تکراری");
        click(form, ActionItem.ACTION_SEND);
        // The review is started for a result, and the test polls until the request shows up.
        waitFor(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        Intent review = shadowOf(form).getNextStartedActivityForResult().intent;
        PostReviewActivity reviewActivity = Robolectric.buildActivity(PostReviewActivity.class, review).setup().get();
        reviewActivity.findViewById(R.id.send_anyway).performClick();
        // The send_anyway result goes back with no data intent. A second post with the same title
        // is then expected.
        shadowOf(form).receiveResult(review, shadowOf(reviewActivity).getResultCode(), null);
        waitFor(() -> stored("آپارتمان تکراری") == 2);
    }

    @Test
    public void submitWithAnOutdatedMetaAsksToUpdateAndRestartsIntoTheForm() throws Exception {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان با متای کهنه");
        // The form was built before this publish, and the send is expected to find the form's meta
        // out of date. It should show the update dialog instead of sending.
        Meta.publish(Meta.current());
        try {
            click(form, ActionItem.ACTION_SEND);
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = (TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
            assertEquals(form.getString(R.string.update_meta_message), message.getText().toString());
            try {
                // Confirming the update finishes the form and restarts into the new_post link,
                // surfacing as an Exit.
                dialog.findViewById(R.id.button_positive).performClick();
                throw new AssertionError("no restart");
            } catch (Exit restarted) {
                assertTrue(form.isFinishing());
                Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals("briravik_af://new_post/", restart.getDataString());
            }
        } finally {
            // Retracted in finally, so a failed assertion still undoes the publish.
            Meta.retract();
        }
        // Checked after the retract: the send stopped at the dialog and stored nothing.
        assertEquals(0, stored("آپارتمان با متای کهنه"));
    }

    /** Adds a photo through the image row: asks for storage, picks from the gallery, crops (the device's crop app). */
    private void pickPhoto(PostCreateActivity form) throws Exception {
        // A crop activity is registered only when nothing resolves the crop action, so the crop
        // step always has a target to start.
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "com.android.gallery3d";
        cropApp.activityInfo.name = "com.android.gallery3d.filtershow.crop.CropActivity";
        cropApp.activityInfo.applicationInfo = new ApplicationInfo();
        Intent cropAction = new Intent("com.android.camera.action.CROP").setType("image/*");
        if (form.getPackageManager().queryIntentActivities(cropAction, 0).isEmpty()) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(cropAction, cropApp);
        }
        row(form, "image").findViewById(R.id.choose_file).performClick();
        // With no list in the dialog, the dialog is the storage prompt. Its neutral button
        // requests the permissions, which are then granted and reported back with result 0
        // (PERMISSION_GRANTED) for each.
        if (ShadowDialog.getLatestDialog().findViewById(android.R.id.list) == null) {
            // Asked for storage only while it isn't granted.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_neutral).performClick();
            String[] storage = shadowOf(form).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
            form.onRequestPermissionsResult(shadowOf(form).getLastRequestedPermission().requestCode, storage, new int[] {0, 0});
        }
        ListView sources = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Item 1 of the source list is the gallery, as the ACTION_PICK check below confirms.
        sources.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/7.jpg");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            // An 800x600 JPEG stands as the picked photo, so the form has a real file to read.
            Bitmap.createBitmap(800, 600, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // One second of looper time lets the form handle the picked image and start the crop
        // request.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
        // The crop app writes through the output uri it was given.
        try (OutputStream out = form.getContentResolver().openOutputStream(crop.getParcelableExtra("output"))) {
            // A square 600x600 JPEG is written as the cropped result before the crop is reported
            // RESULT_OK.
            Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Writes an mp4 of one video track with seconds samples of one second each. */
    private static void writeMovie(File file, int seconds) throws Exception {
        // Each sample is 64 zero bytes, because only sample durations matter to seconds().
        List<Sample> samples = new ArrayList<>();
        long[] durations = new long[seconds];
        for (int i = 0; i < seconds; i++) {
            samples.add(new SampleImpl(ByteBuffer.wrap(new byte[64])));
            durations[i] = 1000;
        }
        TrackMetaData meta = new TrackMetaData();
        // With a timescale of 1000, each duration of 1000 lasts one second. Thirty samples
        // therefore make a 30-second track.
        meta.setTimescale(1000);
        SampleDescriptionBox description = new SampleDescriptionBox();
        description.addBox(new VisualSampleEntry(VisualSampleEntry.TYPE3));
        Movie movie = new Movie();
        movie.addTrack(new AbstractTrack("clip") {
            public SampleDescriptionBox getSampleDescriptionBox() { return description; }
            public long[] getSampleDurations() { return durations; }
            public TrackMetaData getTrackMetaData() { return meta; }
            public String getHandler() { return "vide"; }
            public List<Sample> getSamples() { return samples; }
            public void close() { }
        });
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /** The length in seconds of an mp4's first track. */
    private static long seconds(File file) throws Exception {
        Track track = MovieCreator.build(new FileDataSourceImpl(file)).getTracks().get(0);
        // Sums the sample durations and divides by the timescale. A 12-sample clip gives 12 × 1000
        // / 1000 = 12. Integer division drops any fraction of a second.
        return LongStream.of(track.getSampleDurations()).sum() / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void pickedVideoIsTrimmedKeptInTheDraftAndUploadedToTheVideoHost() throws Exception {
        // Storage is mounted and granted ahead of time, because pickVideo expects the source list
        // at once without the storage prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان با ویدیو");
        pickVideo(form);
        // The video must survive the draft: it is sent from the reopened form, not from the one it
        // was picked in.
        form.onBackPressed();
        PostCreateActivity draft = openForm();
        click(draft, ActionItem.ACTION_SEND);
        waitFor(() -> stored("آپارتمان با ویدیو") == 1);
        // Asks the video host's file-info service about the stored video id, then downloads the
        // file_link it answers with, to measure the uploaded clip.
        String fileInfo = "https://aparat.com/etc/api/fileinfo/file_id/" + Posts.all().get(0).getString("video");
        try (InputStream info = new URL(fileInfo).openStream()) {
            String link = new JSONObject(new String(info.readAllBytes(), "UTF-8")).getJSONObject("fileinfo").getString("file_link");
            File uploaded = File.createTempFile("uploaded", ".mp4");
            try (InputStream video = new URL(link).openStream()) {
                java.nio.file.Files.write(uploaded.toPath(), video.readAllBytes());
            }
            // A 30-second clip trimmed to end at 12 uploads as 12 seconds.
            assertEquals(12, seconds(uploaded));
        }
    }

    /** Picks a 30 s clip from the gallery through the video row and trims it to 12 seconds. */
    private static void pickVideo(PostCreateActivity form) throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        writeMovie(clip, 30);
        row(form, "video").findViewById(R.id.choose_file).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Intent gallery = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent trim = shadowOf(form).getNextStartedActivityForResult().intent;
        VideoTrimActivity trimmer = Robolectric.buildActivity(VideoTrimActivity.class, trim).setup().get();
        VideoView player = trimmer.findViewById(R.id.video_view);
        // The player's duration is set to 30000 ms before onPrepared is fired, so the trimmer sees
        // the 30-second clip.
        shadowOf(player).setDuration(30000);
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Both the bar's value and the change callback are set by hand, so the trimmer's range
        // ends at second 12.
        trimmer.rangeSeekBar.setSelectedMaxValue(12);
        trimmer.onMaxValueChanged(trimmer.rangeSeekBar, 12);
        // Clicking starts the trim, and the test waits for the trimmer to finish before passing
        // its result code back.
        trimmer.onClick(null);
        waitFor(trimmer::isFinishing);
        shadowOf(form).receiveResult(trim, shadowOf(trimmer).getResultCode(), null);
    }

    /** A form in خودرو with its fields valid, but those the test sets. */
    private PostCreateActivity carForm(String title) {
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        chooseCategory(form, "وسایل نقلیه", "خودرو");
        choosePlace(form, "تجریش");
        input(form, "title").setText(title);
        input(form, "desc").setText("بدون رنگ، بیمه تا آخر سال");
        input(form, "phone").setText("09121234567");
        input(form, "v09").setText("350000000");
        input(form, "v01").setText("1395");
        ((RadioGroup) row(form, "v03").findViewById(R.id.group)).check(1);
        ((Spinner) row(form, "v02").findViewById(R.id.spinner)).setSelection(2);
        return form;
    }

    private static String error(PostCreateActivity form, String key) {
        TextView error = row(form, key).findViewById(R.id.error);
        // Returns null while the error view is hidden, so a null means the field passed its check.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void organizersShowTheirRulesErrors() throws Exception {
        PostCreateActivity form = carForm("پژو ۲۰۶");
        // Each change below breaks one rule: v01 gets 1300, v02 goes back to selection 0, v03 is
        // cleared, the phone starts with 1, the email has no domain, and the title is two letters
        // long.
        input(form, "v01").setText("1300");
        ((Spinner) row(form, "v02").findViewById(R.id.spinner)).setSelection(0);
        ((RadioGroup) row(form, "v03").findViewById(R.id.group)).clearCheck();
        input(form, "phone").setText("19121234567");
        input(form, "email").setText("ali@");
        input(form, "title").setText("پژ");
        click(form, ActionItem.ACTION_SEND);
        // A two-letter title gets field_error_text_ with ۳ as its second argument.
        assertEquals(form.getString(R.string.field_error_text_, "عنوان آگهی", "۳"), error(form, "title"));
        assertEquals(form.getString(R.string.field_error_valid, "شمارهٔ تلفن"), error(form, "phone"));
        assertEquals(form.getString(R.string.field_error_valid, "ایمیل"), error(form, "email"));
        assertNotNull(error(form, "v01"));
        assertEquals(form.getString(R.string.field_error_combo), error(form, "v02"));
        assertEquals(form.getString(R.string.field_error_choice), error(form, "v03"));
        // desc stays valid, and its error stays hidden.
        assertEquals(null, error(form, "desc"));
        assertEquals(0, stored("پژ"));
    }

    @Test
    public void organizersSendTheirValues() throws Exception {
        PostCreateActivity form = carForm("پراید ۱۳۹۵");
        // The first and third checkboxes of v04 are clicked, and the pair is stored as "5".
        LinearLayout checks = row(form, "v04").findViewById(R.id.list);
        ((ViewGroup) checks.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) checks.getChildAt(2)).getChildAt(0).performClick();
        ((Spinner) row(form, "v05").findViewById(R.id.spinner)).setSelection(3);
        // The v06 row must be enabled before its input is filled.
        row(form, "v06").findViewById(R.id.enable).performClick();
        input(form, "v06").setText("https://example.org/pride");
        input(form, "email").setText("ali@example.org");
        // The chat check is sent as ce being true.
        row(form, "chat").findViewById(R.id.check).performClick();
        click(form, ActionItem.ACTION_SEND);
        waitFor(() -> stored("پراید ۱۳۹۵") == 1);
        JSONObject post = Posts.all().get(0);
        assertEquals("350000000", post.getString("v09"));
        assertEquals("1395", post.getString("v01"));
        assertEquals("2", post.getString("v02"));
        assertEquals("2", post.getString("v03"));
        assertEquals("5", post.getString("v04"));
        assertEquals("4", post.getString("v05"));
        assertEquals("https://example.org/pride", post.getString("v06"));
        assertEquals("ali@example.org", post.getString("email"));
        assertTrue(post.getBoolean("ce"));
    }

    @Test
    public void editFromTheManageViewChangesTheStoredPost() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlaceDataSource.getInstance().storeCity(1);
        PostCreateActivity form = openForm();
        fillApartment(form, "آپارتمان ۶۰ متری");
        pickPhoto(form);
        click(form, ActionItem.ACTION_SEND);
        waitFor(() -> stored("آپارتمان ۶۰ متری") == 1);
        JSONObject post = Posts.all().get(0);
        // The photo from pickPhoto is counted in ic. Its file is fetched through the image
        // template filled with c and the token.
        assertEquals(1, post.getInt("ic"));
        URL photo = new URL(String.format(MetaUpdater.getImageTemplate(), post.getString("c"), post.getString("token")));
        try (InputStream in = photo.openStream()) {
            assertTrue(in.read() >= 0);
        }
        // Opening the form with a management token loads the stored post for editing. The test
        // waits for postData and for the stored photo.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostCreateActivity.class)
                .putExtra("briravik.intent.EXTRA_MANAGEMENT_TOKEN", post.getString("mng_token"));
        PostCreateActivity editor = Robolectric.buildActivity(PostCreateActivity.class, edit).setup().get();
        PostCreateFragment fragment = (PostCreateFragment) editor.getSupportFragmentManager().findFragmentById(R.id.main);
        waitFor(() -> fragment.formAdapter.postData != null);
        assertEquals("آپارتمان ۶۰ متری", input(editor, "title").getText().toString());
        ImageFieldOrganizer photos = (ImageFieldOrganizer) fragment.formAdapter.organizersByName.get("image");
        waitFor(() -> photos.getPhotos().length == 1);
        // A photo added and removed again is neither sent nor taken for a stored one to delete.
        pickPhoto(editor);
        assertEquals(2, photos.getPhotos().length);
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) row(editor, "image").findViewById(R.id.files)).getChildAt(0);
        // Thumb 1 is the photo just added, after the stored one at position 0.
        thumbs.getChildAt(1).findViewById(R.id.remove).performClick();
        assertEquals(0, photos.getNewPhotos().length);
        assertTrue(photos.getDeletedImagesIndexes().isEmpty());
        input(editor, "title").setText("آپارتمان ۶۵ متری");
        input(editor, "v07").setText("65");
        pickVideo(editor);
        click(editor, ActionItem.ACTION_SEND);
        // The wait and the checks after it read the post object fetched before the edit.
        waitFor(() -> "65".equals(post.optString("v07")));
        assertEquals("آپارتمان ۶۵ متری", post.getString("title"));
        assertEquals(1, stored("آپارتمان ۶۵ متری"));
        // ic is still 1 after the edit, since the photo added and removed again was not counted,
        // and the video from pickVideo is counted in video_count.
        assertEquals(1, post.getInt("ic"));
        assertEquals(1, post.getInt("video_count"));
    }
}
