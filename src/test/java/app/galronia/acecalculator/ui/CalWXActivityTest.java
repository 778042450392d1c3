/*
 * Follows CalWXActivity's timed sequence on the looper's clock. Three status checks tick off one
 * by one, then a speed test shows a kb/s figure, and then the current-speed text returns to the
 * network_status string. Both the close button and the more menu's close item finish the screen.
 */
package app.galronia.acecalculator.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.galronia.acecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalWXActivityTest {
    /**
     * Moves the clock forward by millis, then builds a fresh row view for each position and writes
     * + for a visible status_done mark and - otherwise; for example, "+--" means only the first
     * check is done.
     */
    private static String marksAfter(ListView list, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        String marks = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            marks += list.getAdapter().getView(i, null, list).findViewById(R.id.status_done).getVisibility() == View.VISIBLE ? "+" : "-";
        }
        return marks;
    }

    private static CalWXActivity start() throws Exception {
        // Exported: another app starts it by its name.
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), CalWXActivity.class);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        return Robolectric.buildActivity(CalWXActivity.class, new Intent().setComponent(name)).setup().get();
    }

    @Test
    public void checksTickOffThenSpeedTestAndClose() throws Exception {
        CalWXActivity wx = start();
        ListView list = wx.findViewById(R.id.status_list);
        assertEquals("---", marksAfter(list, 100));
        // The clock moves cumulatively: the checks are done at 1600, 3100 and 4600 ms after start.
        assertEquals("+--", marksAfter(list, 1500));
        assertEquals("++-", marksAfter(list, 1500));
        assertEquals("+++", marksAfter(list, 1500));
        marksAfter(list, 2500);
        assertEquals(View.VISIBLE, wx.findViewById(R.id.test_speed).getVisibility());
        assertTrue(((TextView) wx.findViewById(R.id.text_test_speed)).getText().toString().endsWith(" kb/s"));
        marksAfter(list, 5000);
        assertEquals(wx.getString(R.string.network_status), ((TextView) wx.findViewById(R.id.text_current_speed)).getText().toString());
        wx.findViewById(R.id.btn_close).performClick();
        assertTrue(wx.isFinishing());

        // A second instance tests the other way out, through the more menu.
        wx = start();
        wx.findViewById(R.id.btn_more).performClick();
        wx.findViewById(R.id.menu_close).performClick();
        assertTrue(wx.isFinishing());
    }
}
