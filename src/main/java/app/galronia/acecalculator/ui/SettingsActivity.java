package app.galronia.acecalculator.ui;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
