package app.galronia.acecalculator.ui;

import android.app.Activity;

public class ScanHelpActivity extends Activity {
}
