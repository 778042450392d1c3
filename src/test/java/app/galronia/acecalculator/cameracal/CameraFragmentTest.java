/*
 * Runs the scan tab end to end against a local HTTP server. setUp starts one on a free loopback
 * port with RecognitionHandler at /recognize, names it in the ace.hosts property and grants camera
 * and storage permissions. aim writes a JPEG carrying the formula and records its path in
 * ace.camera.picture. shoot presses the shutter and waits for either a result-screen request or
 * the no-network status, and result builds ScanningResultActivity by hand and waits for its text.
 * FreshApp clears singletons so each test's settings are read afresh, and tearDown stops the
 * server and clears both properties.
 */
package app.galronia.acecalculator.cameracal;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.galronia.acecalculator.FreshApp;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.ui.ScanHelpActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.RecognitionHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class CameraFragmentTest {
    private HttpServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/recognize", new RecognitionHandler());
        server.start();
        System.setProperty("ace.hosts", "http://127.0.0.1:" + server.getAddress().getPort());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the properties keeps one test's server and picture from carrying into the next
        // test in the same JVM.
        System.clearProperty("ace.hosts");
        System.clearProperty("ace.camera.picture");
    }

    /** The camera stand-in's next picture: a JPEG carrying the formula in a COM segment. */
    private static void aim(String formula) throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB), "jpg", image);
        byte[] jpeg = image.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two bytes are the start-of-image marker, and the comment segment must follow
        // it.
        out.write(jpeg, 0, 2);
        // With null, no segment is written, giving a picture that carries no formula.
        if (formula != null) {
            byte[] text = formula.getBytes(StandardCharsets.UTF_8);
            // 0xFF 0xFE opens a COM segment. Its two-byte big-endian length counts itself, so
            // "3+4" (3 bytes) writes 0x00 0x05, and the field caps the text at 65533 bytes.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
            out.write(text);
        }
        // The rest of the encoded image follows unchanged.
        out.write(jpeg, 2, jpeg.length - 2);
        File file = File.createTempFile("picture", ".jpg");
        // deleteOnExit removes the temporary file when the JVM ends.
        file.deleteOnExit();
        Files.write(file.toPath(), out.toByteArray());
        System.setProperty("ace.camera.picture", file.getPath());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // This version never fails on timeout. It advances the looper clock by 100 ms per round so
        // delayed posts run, and leaves the verdict to the caller's assertions.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private CameraFragment openScanTab(boolean guide) {
        // These are written before the activity is built, so its startup reads them: the
        // calculator guide counts as finished, and scan_show_guide decides whether the scan guide
        // shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                .edit().putBoolean("scan_show_guide", guide).putBoolean("calculator_guide_tag", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Page 2 is the scan tab.
        main.get().getMainFragment().selectPage(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getMainFragment().getCameraFragment();
    }

    /** Takes a picture on tab 2 and returns the result screen it opens, or null. */
    private Intent shoot(CameraFragment camera) throws InterruptedException {
        camera.mTakePhotoButton.performClick();
        // peek leaves the request in place so it can still be taken below. A visible netStatue
        // ends the wait when no result screen will be requested.
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivityForResult() != null || camera.netStatue.getVisibility() == View.VISIBLE);
        // Returns null when no result screen was requested, whether the network status showed or
        // the wait ran out.
        return shadowOf(main.get()).peekNextStartedActivityForResult() == null ? null
                : shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    private static ScanningResultActivity result(Intent intent) throws InterruptedException {
        ScanningResultActivity result = Robolectric.buildActivity(ScanningResultActivity.class, intent).setup().get();
        // Both the solution and the recognized formula must be filled before the screen counts as
        // ready.
        waitFor(() -> text(result, R.id.scanner_slove).length() > 0 && text(result, R.id.scanner_result).length() > 0);
        return result;
    }

    private static ScanningResultActivity result(String latex) throws InterruptedException {
        // Skips the camera: the LaTeX goes straight into the intent, with an empty byte array as
        // the picture.
        return result(new Intent(RuntimeEnvironment.getApplication(), ScanningResultActivity.class)
                .putExtra("extra_latex", latex).putExtra("extra_bitmap", new byte[0]));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aQuadraticIsRecognizedAndSolved() throws Exception {
        aim("x^{2}-4=0");
        CameraFragment camera = openScanTab(false);
        Intent intent = shoot(camera);
        // The formula embedded by aim comes back as the recognized LaTeX.
        assertEquals("x^{2}-4=0", intent.getStringExtra("extra_latex"));
        assertFalse(camera.isPreviewShowing());
        ScanningResultActivity result = result(intent);
        assertTrue(text(result, R.id.scanner_result), text(result, R.id.scanner_result).contains("$$x^{2}-4=0$$"));
        String solution = text(result, R.id.scanner_slove);
        // Removing every "-2" and still finding a "2" shows that the positive root is listed apart
        // from the negative one.
        assertTrue(solution, solution.contains("-2") && solution.replace("-2", "").contains("2"));
    }

    @Test
    public void fractionsSystemsAndSumsAreSolved() throws Exception {
        // x/2 = 3 gives 6.
        String fraction = text(result("\\frac{x}{2}=3"), R.id.scanner_slove);
        assertTrue(fraction, fraction.contains("6"));
        String system = text(result("\\left\\{\\begin{array}{l}{x+y=3}\\\\{x-y=1}\\end{array}\\right."), R.id.scanner_slove);
        // (?s) lets . cross line breaks, so X = 2 and Y = 1 may be spread and spaced any way.
        assertTrue(system, system.matches("(?s).*X\\s*=\\s*2.*") && system.matches("(?s).*Y\\s*=\\s*1.*"));
        String sum = text(result("3+4"), R.id.scanner_slove);
        assertTrue(sum, sum.contains("$$7$$"));
        // x/2 + x/3 is 5x/6 = 5, so x = 6. These answers are written with a double "==".
        String two = text(result("\\frac{x}{2}+\\frac{x}{3}=5"), R.id.scanner_slove);
        assertTrue(two, two.contains("X==6"));
        String nested = text(result("\\frac{x^{2}}{2}=8"), R.id.scanner_slove);
        // x²/2 = 8 means x² = 16, so both −4 and 4 appear.
        assertTrue(nested, nested.contains("X==-4") && nested.contains("X==4"));
        String doubled = text(result("x+y==3"), R.id.scanner_slove);
        // With two unknowns and one equation, the answer gives X in terms of Y.
        assertTrue(doubled, doubled.contains("X==3-Y"));
        // Variables become upper case, 2y becomes 2*Y, and the array's rows are joined by a comma.
        assertEquals("Y=1,X+2*Y=5", LatexConverter.toExpression("\\left\\{\\begin{array}{l}{y=1}\\\\{x+2y=5}\\end{array}\\right."));
    }

    @Test
    public void copyPutsTheAnswerOnTheClipboard() throws Exception {
        // 2x + 1 = 5 gives x = 2, which the copied text must contain.
        ScanningResultActivity result = result("2x+1=5");
        result.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString(), clipboard.getText().toString().contains("2"));
    }

    @Test
    public void aPictureWithoutFormulaOffersTheTips() throws Exception {
        // A picture with no COM segment gives nothing to recognise.
        aim(null);
        CameraFragment camera = openScanTab(false);
        ScanningResultActivity result = result(shoot(camera));
        assertTrue(text(result, R.id.scanner_result).contains("No valid content"));
        View help = result.findViewById(R.id.btn_scanhelp);
        // In this case the help button is shown. It opens ScanHelpActivity, whose back button
        // finishes it.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        Intent tips = shadowOf(result).getNextStartedActivity();
        assertEquals(ScanHelpActivity.class.getName(), tips.getComponent().getClassName());
        ScanHelpActivity helpScreen = Robolectric.buildActivity(ScanHelpActivity.class, tips).setup().get();
        helpScreen.findViewById(R.id.btn_back).performClick();
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void backFromTheResultReturnsToTheCamera() throws Exception {
        aim("3+4");
        CameraFragment camera = openScanTab(false);
        ScanningResultActivity result = result(shoot(camera));
        // The flag is stored false in the app's shared preference store before back is pressed.
        PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean("RATE_DIALOG_SCAN_RESULT", false);
        // MainActivity is paused and stopped, as when the result screen covers it.
        main.pause().stop();
        result.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.isFinishing());
        // Back on the camera, a second shot must work again and send the same formula.
        main.restart().resume();
        assertEquals("3+4", shoot(camera).getStringExtra("extra_latex"));
    }

    @Test
    public void withoutTheServiceTheCameraShowsNoNetwork() throws Exception {
        aim("3+4");
        // Stopping the server before the shot makes the recognition request fail.
        server.stop(0);
        CameraFragment camera = openScanTab(false);
        assertNull(shoot(camera));
        assertEquals(View.VISIBLE, camera.netStatue.getVisibility());
        assertFalse(camera.isPreviewShowing());
    }

    @Test
    public void backWhileReadingDropsThePicture() throws Exception {
        aim("3+4");
        CameraFragment camera = openScanTab(false);
        camera.mTakePhotoButton.performClick();
        // Right after the shutter, the taken picture is shown while recognition runs.
        assertTrue(camera.isPreviewShowing());
        main.get().onBackPressed();
        assertFalse(camera.isPreviewShowing());
        // A second of real time lets the server's answer arrive. After idling, no result screen
        // may have been requested, so the answer was dropped.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void theGuideShowsUntilItsButtonEndsIt() throws Exception {
        CameraFragment camera = openScanTab(true);
        assertEquals(View.VISIBLE, camera.mGuideView.getVisibility());
        camera.mBtnGuide.performClick();
        assertEquals(View.GONE, camera.mGuideView.getVisibility());
        // Ending the guide stores false, so the guide would not show next time.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("profile_setting", Context.MODE_PRIVATE)
                .getBoolean("scan_show_guide", true));
        // The help icon on the scan page opens the same ScanHelpActivity.
        camera.getView().findViewById(R.id.scan_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScanHelpActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
