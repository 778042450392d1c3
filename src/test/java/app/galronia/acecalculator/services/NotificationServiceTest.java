/*
 * Feeds StatusBarNotifications straight into NotificationService's callbacks and checks what
 * NotificationListActivity shows and does with them. setUp resets the service's static list and
 * learning flag and registers two packages labelled Mail and Chat. It then creates the service.
 * post gives each notification a ticker and a content intent whose URI names its package and id,
 * so a started activity shows which row was tapped. After every callback or UI step the main
 * looper is idled, so work posted there has run before anything is checked.
 */
package app.galronia.acecalculator.services;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ui.NotificationListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private Application app;
    /**
     * Created only; tests call onNotificationPosted and onNotificationRemoved on it directly.
     */
    private ServiceController<NotificationService> service;

    @Before
    public void setUp() {
        // Robolectric keeps app statics between tests of one run.
        NotificationService.notificationList = new ArrayList<StatusBarNotification>();
        // learning is static too, and learningFollowsTheAppsBroadcasts changes it.
        NotificationService.learning = false;
        app = RuntimeEnvironment.getApplication();
        // With labels installed, rows show "Mail" and "Chat" rather than package names.
        install("com.example.mail", "Mail");
        install("com.example.chat", "Chat");
        service = Robolectric.buildService(NotificationService.class).create();
    }

    @Test
    public void postedNotificationsAreListedNewestFirst() {
        // Post times 1000 and 2000; the later one must take row 0.
        post("com.example.mail", 1, 1000L, "New mail");
        post("com.example.chat", 2, 2000L, "Hi there");

        RecyclerView list = openList();
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "Chat", "Hi there");
        assertRow(list.getChildAt(1), "Mail", "New mail");
    }

    @Test
    public void tappingARowSendsItsContentIntent() {
        post("com.example.mail", 1, 1000L, "New mail");
        post("com.example.chat", 2, 2000L, "Hi there");

        tap(openList(), 1);
        assertEquals(Uri.parse("content://com.example.mail/1"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void aNotificationRemovedBySystemLeavesTheList() {
        post("com.example.mail", 1, 1000L, "New mail");
        StatusBarNotification chat = post("com.example.chat", 2, 2000L, "Hi there");
        // The same object that was posted is passed back, so its key matches the stored entry.
        service.get().onNotificationRemoved(chat);
        idle();

        RecyclerView list = openList();
        assertEquals(1, list.getChildCount());
        assertRow(list.getChildAt(0), "Mail", "New mail");
    }

    @Test
    public void anOpenListKeepsItsRowsAndTapsWhileTheServiceChanges() {
        StatusBarNotification mail = post("com.example.mail", 1, 1000L, "New mail");
        post("com.example.chat", 2, 2000L, "Hi there");
        // The list opens first; afterwards mail id 1 is removed and mail id 3 is added.
        RecyclerView list = openList();
        service.get().onNotificationRemoved(mail);
        post("com.example.mail", 3, 3000L, "More mail");

        // Row 1 still opens mail id 1, even though the service list now holds id 3 first, so an
        // open list keeps the rows it opened with.
        tap(list, 1);
        assertEquals(Uri.parse("content://com.example.mail/1"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(2, NotificationService.notificationList.size());
        assertEquals(3, NotificationService.notificationList.get(0).getId());
    }

    @Test
    public void aRepostUnderTheSameKeyReplacesTheOldEntry() {
        // Same package, id, null tag, uid and user give the same key, so the second post replaces
        // the first instead of adding a row.
        post("com.example.mail", 1, 1000L, "New mail");
        post("com.example.mail", 1, 2000L, "Two new mails");

        assertEquals(1, NotificationService.notificationList.size());
        assertEquals("Two new mails", NotificationService.notificationList.get(0).getNotification().tickerText);
    }

    @Test
    public void aRecycledRowStillShowsItsText() {
        // Thirty posts where only even ids carry a ticker; scrolling 3000 px reuses row views for
        // other entries, so each row's text visibility must follow its current entry.
        for (int id = 1; id <= 30; id++) {
            post("com.example.mail", id, 1000L * id, id % 2 == 0 ? "Mail " + id : null);
        }
        RecyclerView list = openList();
        list.scrollBy(0, 3000);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean hasText = NotificationService.notificationList.get(list.getChildAdapterPosition(row)).getId() % 2 == 0;
            assertEquals(hasText, row.findViewById(R.id.not_item_text).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void learningFollowsTheAppsBroadcasts() {
        // Each broadcast is aimed at the app's own package and followed by an idle so it is
        // delivered before learning is read.
        app.sendBroadcast(new Intent("LearnSlient").setPackage(app.getPackageName()));
        idle();
        assertTrue(NotificationService.learning);
        app.sendBroadcast(new Intent("LearnSlientEnd").setPackage(app.getPackageName()));
        idle();
        assertFalse(NotificationService.learning);
    }

    /**
     * The request code is the id and the data URI ends in the id, so each notification gets its
     * own PendingIntent; uid is 10000 + id and postTime is time.
     */
    private StatusBarNotification post(String pkg, int id, long time, String text) {
        Intent content = new Intent(Intent.ACTION_VIEW, Uri.parse("content://" + pkg + "/" + id));
        Notification notification = new Notification.Builder(app, "default").setTicker(text)
                .setContentIntent(PendingIntent.getActivity(app, id, content, PendingIntent.FLAG_IMMUTABLE)).build();
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10000 + id, 0, notification,
                Process.myUserHandle(), null, time);
        service.get().onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    /**
     * Builds a new list activity on every call, so it shows the service list as it is at that
     * moment.
     */
    private RecyclerView openList() {
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerview);
    }

    /**
     * Sends a down and an up 50 ms apart at the child's centre, so the RecyclerView's own touch
     * handling decides the click, not a direct performClick.
     */
    private void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * The date is only checked to be non-empty, since its exact text is not fixed here.
     */
    private static void assertRow(View row, String app, String text) {
        assertEquals(app, ((TextView) row.findViewById(R.id.not_item_title)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.not_item_text)).getText().toString());
        assertFalse(((TextView) row.findViewById(R.id.noti_date)).getText().toString().isEmpty());
    }

    /**
     * nonLocalizedLabel is set so loading the label needs no resources.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the tasks due now on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
