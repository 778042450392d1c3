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
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String marks(ListView list) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            marks.append(row.findViewById(R.id.status_done).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return marks.toString();
    }

    private CalWXActivity start() throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), CalWXActivity.class);
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        return Robolectric.buildActivity(CalWXActivity.class, new Intent().setComponent(name)).setup().get();
    }

    @Test
    public void checksTickOffThenSpeedTestAndClose() throws Exception {
        CalWXActivity wx = start();
        ListView list = wx.findViewById(R.id.status_list);
        idleFor(100);
        assertEquals("---", marks(list));
        idleFor(1500);
        assertEquals("+--", marks(list));
        assertEquals(wx.getString(R.string.wifi_safe_finish), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.status_title)).getText().toString());
        idleFor(1500);
        assertEquals("++-", marks(list));
        idleFor(1500);
        assertEquals("+++", marks(list));
        idleFor(1500);
        assertEquals(View.VISIBLE, wx.findViewById(R.id.test_speed).getVisibility());
        idleFor(1000);
        assertTrue(((TextView) wx.findViewById(R.id.text_test_speed)).getText().toString().endsWith(" kb/s"));
        idleFor(5000);
        assertEquals(wx.getString(R.string.network_status), ((TextView) wx.findViewById(R.id.text_current_speed)).getText().toString());

        wx.findViewById(R.id.btn_close).performClick();
        assertTrue(wx.isFinishing());

        wx = start();
        wx.findViewById(R.id.btn_more).performClick();
        wx.findViewById(R.id.menu_close).performClick();
        assertTrue(wx.isFinishing());
    }
}
