/*
 * main chooses Robolectric's graphics mode, runs the one test through JUnitCore, prints each
 * failure's trace, and exits 0 on success or 1 otherwise. The test resolves the launcher activity
 * through the package manager, builds it and lets the main looper run. It then walks the window's
 * views to print their text and, with native graphics, draws the window into a bitmap.
 */
package app.galronia.acecalculator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start outside the test suite: runs the app in Robolectric as Android would (the
 * manifest's Application, then the MAIN/LAUNCHER activity), prints the text on the screen and
 * writes a PNG of it to target/screen.png where native graphics exist (not on Linux Arm).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * False only on Linux with an aarch64 or arm64 JVM.
     */
    static final boolean NATIVE_GRAPHICS = !(System.getProperty("os.name").startsWith("Linux")
            && System.getProperty("os.arch").matches("aarch64|arm64"));

    public static void main(String[] args) {
        // Set before JUnitCore starts so the Robolectric runner sees it.
        System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
        Result result = new JUnitCore().run(AppStart.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first match is taken; with none, get(0) throws and the test fails.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Each pass moves the looper clock 100 ms and sleeps 20 ms, so at most about 150 passes in
        // the 3 real seconds advance up to about 15 s of app time.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + cls.getName() + ":");
        printText(decor);
        if (NATIVE_GRAPHICS) {
            // At least 1×1, since createBitmap throws on a zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality 100 is ignored; try-with-resources closes the
                // file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote " + png.getAbsolutePath());
        } else {
            System.out.println("No PNG written: native graphics are not available on Linux Arm.");
        }
    }

    private static void printText(View view) {
        // A hidden view, or one with no part on screen, is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // The walk is depth-first, so texts print in view order; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
