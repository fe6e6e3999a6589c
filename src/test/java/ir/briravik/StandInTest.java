package ir.briravik;

import static org.robolectric.Shadows.shadowOf;

import af.briravik.R;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.android.vending.billing.UnpaidBillingService;
import ir.briravik.chat.data.actions.ChatLocalStore;
import ir.briravik.chat.data.actions.ChatSocketRepository;
import ir.briravik.network.ApiClient;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import standin.Accounts;
import standin.StandIns;

/**
 * Base of the tests that run the app against the server stand-ins: starts them once per JVM, and
 * lets BriravikApp.onCreate run again for the next test (its ApiClient is made once a process).
 */
public abstract class StandInTest {

    /** System.exit, with which the app restarts itself (BriravikApp, BaseActivity), ends the app's call instead of the JVM. */
    public static final class Exit extends SecurityException {
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(java.security.Permission permission) { }
                @Override public void checkExit(int status) {
                    for (StackTraceElement frame : new Throwable().getStackTrace()) {
                        if (frame.getClassName().equals(ir.briravik.app.BriravikApp.class.getName())
                                || frame.getClassName().equals(ir.briravik.app.BaseActivity.class.getName())) {
                            throw new Exit();
                        }
                    }
                }
            });
        }
    }

    /** The host's part: the Bazaar app is installed, and its billing service, which the app binds, is the stand-in. */
    @Before
    public void installBazaar() {
        Intent bind = new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage("com.farsitel.bazaar");
        ComponentName service = new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.BillingService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, service, new UnpaidBillingService());
    }

    @After
    public void startClean() throws Exception {
        // A meta check still under way (its answer comes through the main looper) would write
        // into the next test's database.
        for (int i = 0; i < 1000 && running(ir.briravik.download.MetaUpdater.class.getName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // So do the old queue's dispatchers, which would make the app's singletons anew from the
        // old app: stop them before those are cleared.
        java.lang.reflect.Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            java.lang.reflect.Field queue = ApiClient.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            ((com.android.volley.RequestQueue) queue.get(instance.get(null))).stop();
        }
        for (int i = 0; i < 1000 && running("com.android.volley."); i++) {
            Thread.sleep(10);
        }
        reset(ApiClient.class, "instance");
        reset(ir.briravik.auth.AuthManager.class, "session");
        reset(ir.briravik.util.DeviceInfo.class, "instance");
        reset(ir.briravik.category.CategoryDatabaseHelper.class, "instance");
        reset(ir.briravik.category.CategoryRepository.class, "instance");
        reset(ir.briravik.category.PlaceDataSource.class, "instance");
        reset(ir.briravik.business.db.BusinessDatabase.class, "instance");
        clear(android.support.v4.content.FileProvider.class, "sCache");
        if (ChatSocketRepository.instance != null) {
            ChatSocketRepository.instance.setConnected(false);
        }
        ChatSocketRepository.instance = null;
        ChatLocalStore.instance = null;
        reset(ir.briravik.chat.data.actions.ChatManager.class, "instance");
        reset(ir.briravik.chat.data.database.ChatDatabaseHelper.class, "instance");
        reset(ir.briravik.chat.data.bus.ChatEventBus.class, "instance");
        reset(ir.briravik.chat.service.notification.ChatNotifier.class, "instance");
        reset(ir.briravik.controller.billing.BillingHelper.class, "instance");
        clear(UnpaidBillingService.class, "owned");
        reset(UnpaidBillingService.class, "nextOrder");
        standin.PostPages.viewsBeforeCaptcha = 60;
    }

    /** Whether a thread runs code of a class whose name starts with prefix. */
    private static boolean running(String prefix) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Empties a static map or list (FileProvider's roots name the test's own external storage). */
    protected static void clear(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.getType().getMethod("clear").invoke(f.get(null));
    }

    /** Sets a static field of the app's to null, as a new process would have it. */
    protected static void reset(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets the calls still under way (and what they post to the main looper) finish. */
    protected static void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The views of the tree under view, itself first, depth first. */
    protected static Stream<View> views(View view) {
        return Stream.concat(Stream.of(view), !(view instanceof ViewGroup) ? Stream.empty()
                : IntStream.range(0, ((ViewGroup) view).getChildCount()).mapToObj(((ViewGroup) view)::getChildAt).flatMap(StandInTest::views));
    }

    /** Runs the main looper until condition holds (network answers arrive on other threads), or fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 10 s");
    }

    /** Signs phone in on the sign-in screen the app opened: the phone, then the code the SMS would bring. */
    protected static void signInOn(Activity login, String phone) {
        ((TextView) login.findViewById(R.id.editText)).setText(phone);
        login.findViewById(R.id.button).performClick();
        waitFor(() -> Accounts.codeFor(phone.substring(1)) != null && login.findViewById(R.id.retryButton) != null);
        ((TextView) login.findViewById(R.id.editText)).setText(String.valueOf(Accounts.codeFor(phone.substring(1))));
        login.findViewById(R.id.button).performClick();
        waitFor(login::isFinishing);
    }
}
