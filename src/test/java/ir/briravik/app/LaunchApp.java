/*
 * Launches the app as a user would and records its first screen. The launcher activity is found
 * through the package manager, started and its main looper idled; its visible texts are printed,
 * then the window and any open dialog fragment are drawn into one 1080 by 1920 bitmap saved as
 * PNG. main runs the test through JUnitCore so it can be started as a program.
 */
package ir.briravik.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: starts the server stand-ins (stubs/standin) on this machine's loopback,
 * launches the manifest's launcher activity under Robolectric (the app's host here), prints the texts on screen and writes a PNG of it to target/screen.png.
 * Run: mvn -B -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends ir.briravik.StandInTest {

    @Test
    public void launch() throws Exception {
        // getLaunchIntentForPackage gives the intent for the manifest's launcher activity; its
        // class is loaded by name below.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Lets work the activity posted while starting run before the screen is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + cls.getSimpleName() + ":");
        printTexts(root);
        // The window is measured at exactly 1080 by 1920 and laid out there, so draw has sizes to
        // work with.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog (the city chooser on a first start) has a window of its own: print and draw it on top.
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    View dialog = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                    System.out.println("Dialog " + fragment.getClass().getSimpleName() + ":");
                    printTexts(dialog);
                    // The dialog is 960 wide and as tall as its content, up to 1600, then laid out
                    // at that measured height.
                    dialog.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
                    dialog.layout(0, 0, 960, dialog.getMeasuredHeight());
                    // save and restore keep the shift from carrying over to the next dialog.
                    canvas.save();
                    // 60 is (1080 − 960) / 2, which centres the dialog across; 160 moves it down
                    // from the top.
                    canvas.translate(60, 160);
                    dialog.draw(canvas);
                    canvas.restore();
                }
            }
        }
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only texts that are shown and non-empty are printed.
        views(view).filter(text -> text instanceof TextView && text.isShown() && ((TextView) text).getText().length() > 0)
                .forEach(text -> System.out.println("  " + ((TextView) text).getText()));
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // StandInTest's security manager turns an exit into Exit only with BriravikApp or
        // BaseActivity on the stack, so this call from main ends the JVM.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
