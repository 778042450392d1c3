/*
 * Walks the about screen. It shows version V1.0, and its privacy and user rows start VIEW intents
 * for the privacy_url and user_url strings. Its privacy settings row opens PrivacyActivity, whose
 * own link opens the same privacy URL, and back finishes each screen.
 */
package app.galronia.acecalculator.ui;

import android.content.Intent;
import android.widget.TextView;

import app.galronia.acecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuAboutActivityTest {
    @Test
    public void showsVersionOpensLinksAndPrivacyScreen() {
        MenuAboutActivity about = Robolectric.buildActivity(MenuAboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.versionName_setting_about)).getText().toString());
        about.findViewById(R.id.privacy_layout).performClick();
        // Started intents are taken off a queue, so each one is read right after the click that
        // started it.
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(about.getString(R.string.privacy_url), link.getDataString());
        about.findViewById(R.id.user_layout).performClick();
        assertEquals(about.getString(R.string.user_url), shadowOf(about).getNextStartedActivity().getDataString());

        about.findViewById(R.id.privacysetting_layout).performClick();
        Intent open = shadowOf(about).getNextStartedActivity();
        // Built from the intent the about screen started, so anything that intent carries reaches
        // PrivacyActivity.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, open).setup().get();
        privacy.findViewById(R.id.privacy_link).performClick();
        link = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(about.getString(R.string.privacy_url), link.getDataString());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());

        about.onBackPressed();
        assertTrue(about.isFinishing());
    }
}
