/*
 * Shows the result of a camera scan: the captured JPEG, the recognized LaTeX rendered in a
 * MathView, and a solution or evaluated value below it. onCreate reads the LaTeX and image from
 * the launching intent and hands the LaTeX to processInput. processInput normalizes it with
 * LatexConverter.toExpression and picks either a root-finding or an evaluating callback.
 * solveWithSolver then runs a RootSolver with that callback, and its listener writes the outcome
 * into sloveMath and into resultText for the copy button. onStop keeps daily scan counters in
 * preferences, and the back button may schedule a one-time rating dialog instead of closing.
 */
package app.galronia.acecalculator.cameracal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppInfo;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.cameracal.equation.CalcSettings;
import app.galronia.acecalculator.cameracal.equation.EquationSolver;
import app.galronia.acecalculator.cameracal.equation.MathEngine;
import app.galronia.acecalculator.cameracal.equation.RootSolver;
import app.galronia.acecalculator.cameracal.equation.Transformer;
import app.galronia.acecalculator.feedback.FeedBackActivity;
import app.galronia.acecalculator.ui.ScanHelpActivity;
import app.galronia.acecalculator.view.RateDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import katex.hourglass.in.mathlib.MathView;

public class ScanningResultActivity extends AppCompatActivity {
    @BindView(R.id.scanner_result)
    MathView expressionView;
    @BindView(R.id.scanner_slove)
    MathView sloveMath;
    @BindView(R.id.scanned_image)
    ImageView scannnerImage;
    @BindView(R.id.btn_copy)
    ImageView btnCopy;
    /**
     * Text the copy button puts on the clipboard. It is empty until a solution is shown, and the
     * copy button does nothing while it is empty.
     */
    private String resultText;
    @BindView(R.id.btn_scanhelp)
    View mBtnHelp;
    @BindView(R.id.loading_view)
    View mLoadindView;
    private Object pendingResult = null;
    private Object pendingError = null;
    private boolean isLoading = false;

    private boolean rateDialogPending = false;

    /**
     * Launches this screen for a result with request code 8, carrying the recognized LaTeX and the
     * JPEG bytes as extras that onCreate reads back. Does nothing when the fragment has no
     * context.
     */
    public static void start(Fragment fragment, String latex, byte[] jpeg) {
        if (fragment == null || fragment.getContext() == null)
            return;
        Intent intent = new Intent(fragment.getContext(), ScanningResultActivity.class);
        intent.putExtra("extra_latex", latex);
        intent.putExtra("extra_bitmap", jpeg);
        intent.putExtras(new Bundle());

        fragment.startActivityForResult(intent, 8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_result);
        ButterKnife.bind(this);
        // Applies the language from AppSettings to this activity's resources before any text is
        // shown. The value "default" means the device locale; any other value is used as a
        // language code.
        if (AppSettings.getInstance().getLanguage().equals("default")){
            Locale locale = Locale.getDefault();
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }

        else {
            Locale locale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }
        final String latex = getIntent().getStringExtra("extra_latex");
        byte[] jpeg = getIntent().getByteArrayExtra("extra_bitmap");
        // decodeByteArray returns null for bytes it cannot decode, and the image view then shows
        // nothing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        scannnerImage.setImageBitmap(bitmap);
        // The help button starts hidden and is shown only by the delayed display below, when no
        // LaTeX was recognized.
        mBtnHelp.setVisibility(View.GONE);
        resultText = "";

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a non-empty solution is copied. Any failure while reaching the
                    // clipboard or showing the toast is swallowed.
                    if (resultText != null && !resultText.equals("")) {
                        ClipboardManager clipboard = (ClipboardManager) AppApplication.getAppContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(resultText);
                        Toast.makeText(AppApplication.getAppContext(),
                                AppApplication.getAppContext().getResources()
                                        .getString(R.string.log_menu_copy_tips), Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e) {

                }

            }
        });

        // Rendering waits 300 ms. The MathView shows the LaTeX centered between $$ markers, or a
        // message plus the help button when the text is empty.
        expressionView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(latex)) {
                    expressionView.setDisplayText("<font color='#ffffff'>No valid content was detected, pls try again.</font>");
                    mBtnHelp.setVisibility(View.VISIBLE);
                    if (btnCopy != null)
                        btnCopy.setVisibility(View.INVISIBLE);
                }
                else {
                    expressionView.setDisplayText("<font color='#ffffff'>" + "<p style='text-align: center;'>$$" + latex + "$$</p>" + "</font>");
                    mBtnHelp.setVisibility(View.GONE);
                    if (btnCopy != null)
                        btnCopy.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        // Solving starts at once and does not wait for the delayed rendering above.
        processInput(latex);

        // The loading view is hidden after 15 seconds whether or not solving has finished.
        AppApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadindView != null)
                    mLoadindView.setVisibility(View.GONE);
                isLoading = false;
            }
        }, 15000);
    }

    /**
     * Builds a listener for the solver's outcome: onSolved shows the first result string, and
     * onError tries to recover two roots from the exception text. The callback passed in decides
     * how the expression is computed; see createPrimaryCallback and createFallbackCallback.
     */
    private void solveWithSolver(String expression, Transformer<ArrayList<String>, String> callback) {
        RootSolver.SolveListener listener = new RootSolver.SolveListener() {
            @Override
            public void onSolved(ArrayList<String> result) {
                // Only the first entry is read; both callbacks put exactly one string into the
                // list. The result goes through toExpression again, so spaces are dropped and x
                // and y become X and Y before display.
                String resultStr = result.get(0);
                resultStr = LatexConverter.toExpression(resultStr);
                // A result equal to "not_find_root" or "not_root" is shown as "Input error". Any
                // other string is treated as a solution.
                if (resultStr != null && (resultStr.equals("not_find_root") || resultStr.equals("not_root"))) {
                    sloveMath.setDisplayText("<font color='#ffffff'>Input error</font>");
                }
                else {
                    // The copied text has its $$ markers stripped, while the display wraps the
                    // result in $$ so that MathView renders it as math.
                    resultText = resultStr.replace("$$", "");
                    sloveMath.setDisplayText("<font color='#ffffff'><font color='#ffffff'>Solution : " + "<p></p>\n" + "\n<p style='text-align: left|center;'><font size='5'>$$" + resultStr + "$$\n</font></p></font></font>");
                }

            }

            @Override
            public void onError(Exception exception) {
                try {
                    String result = exception.getMessage();
                    // Takes the text from the first "X==" up to the first "^" and then turns "=="
                    // into "=". A message holding "X==1,X==2 ^" yields "X=1,X=2", which is split
                    // at the comma into two roots. If either marker is missing, or "^" comes
                    // first, substring throws and the catch shows the failure text. A result with
                    // no comma fails the same way at strings[1].
                    result = result.substring(exception.getMessage().indexOf("X=="), exception.getMessage().indexOf("^"));
                    result = result.trim();
                    result = result.replace("==", "=");
                    if (result != null && !result.equals("")) {
                        String[] strings = result.split(",");
                        String firstRoot = LatexConverter.toExpression(strings[0]);
                        String secondRoot = LatexConverter.toExpression(strings[1]);
                        // Both roots are copied with a space between them and displayed as two
                        // separate $$ blocks.
                        resultText = firstRoot.replace("$$", "") + " " + secondRoot.replace("$$", "");
                        sloveMath.setDisplayText("<font color='#ffffff'><font color='#ffffff'>Solution : " + "<p></p>\n" + "\n<p style='text-align: left|center;'><font size='5'>$$" + firstRoot + "$$\n$$" + secondRoot + "$$</font></p></font></font>");
                    }
                    else {
                        sloveMath.setDisplayText("<font color='#ffffff'>" + "Sorry… we cannot figure it out…" + "</font>");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    sloveMath.setDisplayText("<font color='#ffffff'>" + "Sorry… we cannot figure it out…" + "</font>");
                }

            }
        };
        // A new RootSolver with default settings for this activity is made on every call and given
        // the callback and the command.
        new RootSolver(CalcSettings.createDefault(this), listener)
                .solve(callback, expression);
    }

    /**
     * Empty input does nothing here, because the delayed display in onCreate already reports it.
     * LaTeX containing operatorname is refused outright.
     */
    protected void processInput(String rawInput) {
        if (!TextUtils.isEmpty(rawInput)) {
            if (rawInput.contains("operatorname")) {
                sloveMath.setDisplayText("<font color='#ffffff'>Sorry… we cannot figure it out…</font>");
            }
            else {
                String normalizedExpression = LatexConverter.toExpression(rawInput);
                // matches() must fit the whole string, so this is true only when an "=" is
                // followed by at least one character. "2*X+3=7" counts as an equation while "3+4="
                // does not. Non-equations lose every "=" and go to the evaluating callback, so
                // "3+4=" is evaluated as "3+4".
                boolean isEquation = Pattern.compile(".*=.+").matcher(normalizedExpression).matches();
                if (isEquation) {
                    // The boolean differs between the branches: false here, where roots are found
                    // through the primary callback, and true below, where the expression is
                    // evaluated.
                    EquationSolver es = new EquationSolver(normalizedExpression, false);
                    solveWithSolver(es.toSolveCommand(), this.createPrimaryCallback());
                }
                else {
                    String expression = normalizedExpression.replace("=", "");
                    EquationSolver es2 = new EquationSolver(expression, true);
                    this.solveWithSolver(es2.toSolveCommand(), this.createFallbackCallback());
                }
            }
        }
    }

    /**
     * Finds roots with MathEngine.findRoots, using default settings switched to mode 1. The single
     * result string is returned in a one-element list, as onSolved expects.
     */
    public Transformer<ArrayList<String>, String> createPrimaryCallback() {
        return new Transformer<ArrayList<String>, String>() {
            @Override
            public ArrayList<String> transform(String expression) {
                CalcSettings cs = CalcSettings.createDefault(ScanningResultActivity.this.getApplicationContext());
                String result = MathEngine.getInstance().findRoots(expression, cs.setMode(1), ScanningResultActivity.this);
                ArrayList<String> results = new ArrayList<String>();
                results.add(result);
                return results;
            }
        };
    }

    /**
     * Has the same shape as createPrimaryCallback, but evaluates the expression to a LaTeX string
     * with evaluateToLatex instead of finding roots.
     */
    public Transformer<ArrayList<String>, String> createFallbackCallback() {
        return new Transformer<ArrayList<String>, String>() {
            @Override
            public ArrayList<String> transform(String expression) {
                CalcSettings cs = CalcSettings.createDefault(ScanningResultActivity.this.getApplicationContext());
                String result = MathEngine.getInstance().evaluateToLatex(expression, cs.setMode(1));
                ArrayList<String> results = new ArrayList<String>();
                results.add(result);
                return results;
            }
        };
    }

    @OnClick(R.id.btn_back)
    void backScan() {
        onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Whole days since the epoch in UTC. The divisor 1000*60*60*24 is 86,400,000, which
            // fits in an int, so the constant does not overflow.
            long curTime = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
            SharedPreferences sp = new PreferenceStore("cal_setting").getPreferences();
            long scan_day = sp.getLong("scan_day", 0);

            // Reset the daily scan counters on a new day
            if (scan_day < curTime) {
                // Today's day number is stored, the show count goes to 0 and the use count to 1.
                // Each value is written with apply and then again with commit.
                sp.edit().putLong("scan_day", curTime).apply();
                sp.edit().putInt("scan_show_time", 0).apply();
                sp.edit().putInt("scan_use_time", 1).apply();

                sp.edit().putLong("scan_day", curTime).commit();
                sp.edit().putInt("scan_show_time", 0).commit();
                sp.edit().putInt("scan_use_time", 1).commit();

            }
            // The use count then rises by one on every stop, so the first stop of a new day leaves
            // it at 2: the reset writes 1 and this step adds 1. Exceptions are printed and
            // otherwise ignored.
            int use_count = sp.getInt("scan_use_time", 1);
            sp.edit().putInt("scan_use_time", use_count + 1).apply();

            sp.edit().putInt("scan_use_time", use_count + 1).commit();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When a rating dialog has been scheduled, the activity stays open and this back press
        // does not close it; otherwise the activity finishes.
        if (!showRateDialogIfNeeded()) {
            finish();
        }

    }

    /**
     * Returns true as soon as the dialog is scheduled, before it actually appears. It is scheduled
     * only while RATE_DIALOG_SCAN_RESULT is true, RATE_DIALOG_IS_GOTO_GP is false and
     * MainActivity.currentActivity is set. Showing the dialog sets RATE_DIALOG_SCAN_RESULT to
     * false, so later back presses just finish.
     */
    private boolean showRateDialogIfNeeded() {
        boolean isGoToGp = PreferenceStore.getInstance("default_sharepreferences_file_name").
                getBoolean("RATE_DIALOG_IS_GOTO_GP",
                        new Boolean[]{false});
        if (PreferenceStore.getInstance("default_sharepreferences_file_name").
                getBoolean("RATE_DIALOG_SCAN_RESULT",
                        new Boolean[]{true}) && !isGoToGp && MainActivity.currentActivity != null) {
            // The dialog appears one second later and cannot be cancelled. Any exception inside is
            // swallowed, which skips the preference updates after the step that failed.
            AppApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RateDialogFragment dialogFragment = RateDialogFragment.newInstance()
                                .setTitle(ScanningResultActivity.this.getResources().getString(R.string.silde_rate))
                                .setMessage(ScanningResultActivity.this.getResources().getString(R.string.dialog_rate_content))
                                .setNegativeButton(ScanningResultActivity.this.getResources().getString(R.string.dialog_rateus), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The rate button opens the store and sets
                                        // RATE_DIALOG_IS_GOTO_GP, which keeps the check in
                                        // showRateDialogIfNeeded false from then on.
                                        AppInfo.openStore();
                                        PreferenceStore.getInstance("default_sharepreferences_file_name").
                                                putBoolean("RATE_DIALOG_IS_GOTO_GP", true);
                                    }
                                })
                                .setPositiveButton(ScanningResultActivity.this.getResources().getString(R.string.silde_feedback), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(FeedBackActivity.createIntent(AppApplication.getAppContext()));
                                    }
                                });
                        dialogFragment.setCancelable(false);
                        dialogFragment.show(getFragmentManager(), "RateDialog");
                        // The shown count goes up by one, and the last shown day is stored as
                        // whole days since the epoch, the same unit onStop uses.
                        int shown_time = PreferenceStore.getInstance("default_sharepreferences_file_name").
                                getInt("RATE_DIALOG_SHOWN_TIMES", 0);
                        PreferenceStore.getInstance("default_sharepreferences_file_name").
                                putInt("RATE_DIALOG_SHOWN_TIMES", shown_time + 1);
                        final long currentTime = System.currentTimeMillis();
                        final long curTime = currentTime / (1000 * 60 * 60 * 24);
                        PreferenceStore.getInstance("default_sharepreferences_file_name").
                                putLong("RATE_DIALOG_LAST_SHOWN_TIME", curTime);
                        PreferenceStore.getInstance("default_sharepreferences_file_name").
                                putBoolean("RATE_DIALOG_SCAN_RESULT",
                                        false);
                    }
                    catch (Exception e) {}
                }
            }, 1 * 1000);
            return true;
        }
        return false;
    }

    /**
     * Reached only through the help button, which is made visible only when no LaTeX was
     * recognized.
     */
    @OnClick(R.id.btn_scanhelp)
    void onTapHelp() {
        Intent intent = new Intent(AppApplication.getAppContext(), ScanHelpActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // AppApplication.isFront is false from this pause until the next resume.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }
}
