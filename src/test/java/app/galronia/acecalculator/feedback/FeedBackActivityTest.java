/*
 * Checks the feedback screen. Its send icon is enabled only while the text box holds text, and
 * sending starts a mailto SENDTO intent whose body begins with the chosen type and the text, then
 * finishes the screen.
 */
package app.galronia.acecalculator.feedback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import app.galronia.acecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    @Test
    public void sendsTheTypeAndTextByMailOnlyWithText() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ImageView send = feedback.findViewById(R.id.toolbar_menu_send);
        EditText text = feedback.findViewById(R.id.feedback_content);
        assertFalse(send.isEnabled());
        // Choosing this option is what makes the body read "Feedback type : Suggestion".
        feedback.findViewById(R.id.btn_suggest_option).performClick();
        text.setText("Needs a dark theme");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
        // The text is set again after clearing so the send below runs with the icon enabled.
        text.setText("Needs a dark theme");

        send.performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Ace Calculator v1.0 Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Only the start of the body is checked, so any lines after the text do not affect the
        // result.
        assertTrue(body, body.startsWith("Feedback type : Suggestion\n\nFeedback : Needs a dark theme\n"));
        assertTrue(feedback.isFinishing());
    }
}
