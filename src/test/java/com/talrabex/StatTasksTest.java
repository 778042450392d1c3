/*
 * Robolectric tests of StatTasks' metrics uploads against a StandInServer on a free local port,
 * which the app finds through the ace.hosts system property set before any test runs. The server
 * and the property live for the whole class, and only the recorded requests are cleared after each
 * test. Tests wait with waitFor on two things: the records left in StatStorage, and the vlog lines
 * the server received, grouped by the upload's log_id header (19 for the start's device record, 45
 * for logs, 102 for events). Each test first waits for the start's own upload to finish, so that
 * upload cannot disturb its counts.
 */
package com.talrabex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import app.galronia.acecalculator.FreshApp;

import com.sun.net.httpserver.Headers;
import com.talrabex.storage.StatStorage;

import org.json.JSONObject;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static app.galronia.acecalculator.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class StatTasksTest {
    private static StandInServer server;
    private static int port;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Port 0 lets the system pick a free port. The chosen port is read back so that tests
        // which stop the server can start it again on the same port, where ace.hosts still points.
        server = StandInServer.start(0);
        port = server.port();
        System.setProperty("ace.hosts", "http://127.0.0.1:" + port);
    }

    @After
    public void clearUploads() {
        // Only the received requests are cleared and the server stays up, so sent() in the next
        // test sees only that test's uploads.
        server.requests.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
        System.clearProperty("ace.hosts");
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** The vlog lines of protocol type received so far. */
    private List<String> sent(int type) throws Exception {
        List<String> lines = new ArrayList<String>();
        for (StandInServer.Request r : server.uploads()) {
            // Uploads are matched on the log_id header as text, and each vlog field is split on
            // newlines; for example, a body {"vlog":"a\nb"} with log_id 45 adds "a" and "b" for
            // type 45.
            if (r.headers.getFirst("log_id").equals("" + type)) {
                lines.addAll(Arrays.asList(new JSONObject(r.body).getString("vlog").split("\n")));
            }
        }
        return lines;
    }

    private Callable<Boolean> stored(int type, int count) {
        return () -> StatStorage.getInstance(app).getRecords(type).size() == count;
    }

    private Callable<Boolean> sentContaining(int type, String text) {
        // Matches against the list's toString, so text that is only part of a line still counts:
        // ["ev-id", "ev-name"] becomes "[ev-id, ev-name]", which contains "ev-name".
        return () -> sent(type).toString().contains(text);
    }

    /** The start's upload is over: its device record was sent and deleted. */
    private void startUploadDone() throws Exception {
        // Both conditions are needed: the device upload reached the server, and the record was
        // then removed from storage.
        waitFor(() -> sent(19).size() > 0 && StatStorage.getInstance(app).getRecords(19).isEmpty());
    }

    @Test
    public void startUploadsTheDeviceRecordAndDeletesIt() throws Exception {
        startUploadDone();
        // The device upload is found by the protocolId in its body rather than by its header, and
        // the headers it carried are then checked.
        Headers headers = server.uploads().stream().filter(r -> r.body.contains("\"protocolId\":19")).findFirst().get().headers;
        assertEquals("[1, 19, US, 1]", Arrays.asList(headers.getFirst("product_id"), headers.getFirst("log_id"),
                headers.getFirst("country"), headers.getFirst("version")).toString());
    }

    @Test
    public void eventAndLogReachTheStandIn() throws Exception {
        startUploadDone();
        // A minute since the start's 102 upload, which allows the next.
        SharedPreferences setting = app.getSharedPreferences("SETTING", 0);
        waitFor(() -> setting.getLong("KEY_102_LAST_UPLOAD_TIMEMILLS", 0) != 0);
        // Zeroing the stored time makes the last 102 upload look long past. The wait above makes
        // sure the start's own write to this key happens first, so it cannot overwrite the zero.
        setting.edit().putLong("KEY_102_LAST_UPLOAD_TIMEMILLS", 0).commit();
        StatTasks.sendEvent(app, "ev-id", "ev-name", "ev-category", "ev-action");
        StatTasks.sendLog(app, "log-line");
        waitFor(sentContaining(102, "ev-name"));
        waitFor(sentContaining(45, "log-line"));
        // Waiting for empty storage, and not only for the upload, makes sure the delete after a
        // successful send has happened before the type-45 check below.
        waitFor(stored(102, 0));
        assertEquals(0, StatStorage.getInstance(app).getRecords(45).size());
    }

    @Test
    public void recordsKeptWhileTheStandInIsDownGoOutOnTheNextRunOrConnection() throws Exception {
        startUploadDone();
        server.stop();
        StatTasks.sendLog(app, "offline-1");
        // With the server stopped the upload fails, and the log line stays in storage as one
        // record.
        waitFor(stored(45, 1));
        server = StandInServer.start(port);
        // Idling the main looper for eight hours runs the delayed work posted to it, and that work
        // must send the kept record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
        waitFor(sentContaining(45, "offline-1"));
        waitFor(stored(45, 0));

        server.stop();
        StatTasks.sendLog(app, "offline-2");
        waitFor(stored(45, 1));
        server = StandInServer.start(port);
        // A connectivity broadcast is the second trigger: the kept record must go out without any
        // clock advance.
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
        // Exactly once: the copy that the failed start upload saved back must not be sent as well
        // as the original.
        assertEquals(1, Collections.frequency(sent(45), "before-restart"));
        List<String> lines = sent(19);
        lines.addAll(sent(45));
        // No line appears twice across the device and log uploads, so no record was sent both by
        // the restart and by the broadcast.
        assertEquals(lines.size(), new HashSet<String>(lines).size());
    }
}
