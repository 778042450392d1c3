/*
 * Checks the app's start-up config fetch against a StandInServer that runs for the whole class.
 * The server's address is put in the ace.hosts system property, and its recorded requests are
 * cleared after every test so that fetches() counts only the current test's calls. Each test seeds
 * the server's country, config JSON and values, then launches MainActivity. It then checks what
 * ends up in AppSettings, PreferenceStore and the file cache. The offline test stops the server
 * and restarts it on the same port in every case.
 */
package app.galronia.acecalculator.config;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import app.galronia.acecalculator.FreshApp;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.ads.AdConfigHelper;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.FileCache;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.ui.CalWXActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import standin.StandInServer;

import static app.galronia.acecalculator.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class RemoteConfigTest {
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 is passed and the real port is read back through port(), so ace.hosts names
        // whatever port the server holds.
        server = StandInServer.start(0);
        System.setProperty("ace.hosts", "http://127.0.0.1:" + server.port());
    }

    @After
    public void clearRequests() {
        // Without clearing, fetches() in a later test would also count this test's requests.
        server.requests.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("ace.hosts");
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs MainActivity through its full setup with a launcher intent, then moves the main looper
     * forward one second so posted start-up work runs before any check.
     */
    private void startApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The whole path must match the pattern, so "/json/x" counts 1 while "/json" with no trailing
     * slash counts 0.
     */
    private int fetches() {
        int n = 0;
        for (StandInServer.Request r : server.requests) {
            n += r.path.matches("/(json|config_api|themestore|deepevaluation)/.*") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void firstStartStoresTheConfigAndASecondStartTheSameDayFetchesNothing() throws Exception {
        server.countryCode = "DE";
        server.configDatas = "{\"wx_config\":\"1,2,3\",\"admob_native\":\"none\"}";
        server.ipValue = 7;
        server.deepValue = 3;
        startApp();
        PreferenceStore store = PreferenceStore.getInstance("default_sharepreferences_file_name");
        // Polled with waitFor rather than read once; the default of -1 keeps a missing key from
        // matching 7 or 3.
        waitFor(() -> "1,2,3".equals(AppSettings.wxConfig)
                && store.getInt("ad_ip_value", -1) == 7 && store.getInt("ad_deep_value", -1) == 3);
        assertEquals("DE", store.getString("COUNTRY_CODE"));
        assertEquals("none", AppSettings.admobNative);
        // The cache holds the config as Base64 without line breaks, so decoding it must give back
        // the exact JSON the server sent.
        assertEquals(server.configDatas, new String(Base64.decode(FileCache.readCache(app), Base64.NO_WRAP)));

        // Saving the count and blanking wxConfig lets the second start show two things: no new
        // request went out, and the value was restored from what the first start stored.
        int fetched = fetches();
        AppSettings.wxConfig = "";
        startApp();
        Thread.sleep(500);
        assertEquals(fetched, fetches());
        assertEquals("1,2,3", AppSettings.wxConfig);
    }

    @Test
    public void withTheStandInsStoppedTheAppStartsOnTheCachedConfig() throws Exception {
        // A wide character across the 1024-byte read comes back whole.
        String wide = new String(new char[1023]).replace('\0', 'a') + "\u00fc";
        // In UTF-8 the string is 1023 bytes of 'a' plus the two bytes of one character, so the
        // read boundary falls inside that character; the expected value is wide re-encoded in the
        // default charset.
        FileCache.writeCache(wide, app);
        assertEquals(new String(wide.getBytes()), FileCache.readCache(app));
        // The cache of an earlier day, so the start tries to refresh it.
        FileCache.writeCache(Base64.encodeToString("{\"wx_config\":\"cached\"}".getBytes(), Base64.NO_WRAP), app);
        // Sets the modification time two days back, 2 × 86,400,000 ms, which the start treats as
        // an earlier day.
        new File(app.getFilesDir(), "katex.tmp").setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // The port is saved before stopping so the finally block can restart the server on the
        // address ace.hosts still names.
        int port = server.port();
        server.stop();
        try {
            // With nothing listening, wxConfig can only come from the cached payload written
            // above.
            startApp();
            Thread.sleep(500);
            // The pause and the extra idle let anything the failed request posts to the main
            // looper run before wxConfig is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("cached", AppSettings.wxConfig);
        } finally {
            // Restarting in finally keeps a server alive for later tests and for stopStandIn even
            // when an assertion above fails.
            server = StandInServer.start(port);
        }
    }

    @Test
    public void wifiCheckCountersCountUpWithinADayAndStartAgainTheNext() {
        // Each create of CalWXActivity adds one to notificationAuth's daily count, so two creates
        // give 2.
        Robolectric.buildActivity(CalWXActivity.class).create();
        Robolectric.buildActivity(CalWXActivity.class).create();
        assertEquals(2, AdConfigHelper.getDailyCount(EventNames.PlainNames.notificationAuth));
        // Whole days since the epoch, each 86,400,000 ms long; storing today − 1 makes the next
        // create see a new day and start again at 1.
        long today = System.currentTimeMillis() / (24 * 3600 * 1000L);
        PreferenceStore.getInstance("default_sharepreferences_file_name").putLong(EventNames.category, today - 1);
        Robolectric.buildActivity(CalWXActivity.class).create();
        assertEquals(1, AdConfigHelper.getDailyCount(EventNames.PlainNames.notificationAuth));
        // The eighth field is the back-ad rate in tenths: 0 never passes.
        AppSettings.scanCaptureConfig = "1,1,1,1,1,1,1,0";
        // Checked twenty times rather than once, so a result that changes between calls would show
        // up.
        for (int i = 0; i < 20; i++) {
            assertFalse(AdConfigHelper.canShowBackAd(EventNames.PlainNames.scanCapture));
        }
    }
}
