package ir.briravik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import ir.briravik.network.ApiClient;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.BeforeClass;
import standin.StandIns;

/**
 * Base of the tests that run the app against the server stand-ins: starts them once per JVM, and
 * lets BriravikApp.onCreate run again for the next test (its ApiClient is made once a process).
 */
public abstract class StandInTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void startClean() throws Exception {
        java.lang.reflect.Field instance = ApiClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
