package com.talrabex;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.galronia.acecalculator.FreshApp;

import com.talrabex.storage.StatStorage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class StatTasksTest {
    private static StandInServer server;
    private static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start(0);
        port = server.port();
        System.setProperty("ace.hosts", "http://127.0.0.1:" + port);
    }

    @After
    public void clearUploads() {
        server.requests.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("ace.hosts");
    }

    private final Context app = RuntimeEnvironment.getApplication();

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The vlog lines of protocol type received so far. */
    private List<String> sent(int type) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (StandInServer.Request r : server.uploads()) {
            if (r.headers.getFirst("log_id").equals("" + type)) {
                org.json.JSONObject body = new org.json.JSONObject(r.body);
                for (String line : body.getString("vlog").split("\n")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private Callable<Boolean> stored(final int type, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return StatStorage.getInstance(app).getRecords(type).size() == count;
            }
        };
    }

    private Callable<Boolean> sentContaining(final int type, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sent(type).toString().contains(text);
            }
        };
    }

    /** The start's upload is over: its device record was sent and deleted. */
    private void startUploadDone() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sent(19).size() > 0 && StatStorage.getInstance(app).getRecords(19).isEmpty();
            }
        });
    }

    @Test
    public void startUploadsTheDeviceRecordAndDeletesIt() throws Exception {
        startUploadDone();
        for (StandInServer.Request r : server.uploads()) {
            if (r.body.contains("\"protocolId\":19")) {
                assertEquals("1", r.headers.getFirst("product_id"));
                assertEquals("19", r.headers.getFirst("log_id"));
                assertEquals("US", r.headers.getFirst("country"));
                assertEquals("1", r.headers.getFirst("version"));
            }
        }
    }

    @Test
    public void eventAndLogReachTheStandIn() throws Exception {
        startUploadDone();
        // A minute since the start's 102 upload, which allows the next.
        app.getSharedPreferences("SETTING", 0).edit().putLong("KEY_102_LAST_UPLOAD_TIMEMILLS", 0).commit();
        StatTasks.sendEvent(app, "ev-id", "ev-name", "ev-category", "ev-action");
        StatTasks.sendLog(app, "log-line");
        waitFor(sentContaining(102, "ev-name"));
        waitFor(sentContaining(45, "log-line"));
        waitFor(stored(102, 0));
        assertEquals(0, StatStorage.getInstance(app).getRecords(45).size());
    }

    @Test
    public void recordsKeptWhileTheStandInIsDownGoOutOnTheNextRunOrConnection() throws Exception {
        startUploadDone();
        server.stop();
        StatTasks.sendLog(app, "offline-1");
        waitFor(stored(45, 1));
        server = StandInServer.start(port);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        waitFor(sentContaining(45, "offline-1"));
        waitFor(stored(45, 0));

        server.stop();
        StatTasks.sendLog(app, "offline-2");
        waitFor(stored(45, 1));
        server = StandInServer.start(port);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(sentContaining(45, "offline-2"));
        waitFor(stored(45, 0));
    }

    @Test
    public void restartKeepsUnsentRecordsAndSendsNoneTwice() throws Exception {
        startUploadDone();
        server.stop();
        StatTasks.sendLog(app, "before-restart");
        waitFor(stored(45, 1));
        // Restarted while the stand-in is down: the start's upload fails and saves back what it read.
        FreshApp.restart();
        StatConfig.init(app, 1, false);
        waitFor(stored(41, 1));
        server = StandInServer.start(port);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(stored(45, 0));
        waitFor(stored(19, 0));
        assertEquals(1, Collections.frequency(sent(45), "before-restart"));
        List<String> lines = sent(19);
        lines.addAll(sent(45));
        assertEquals(lines.size(), new HashSet<String>(lines).size());
    }
}
