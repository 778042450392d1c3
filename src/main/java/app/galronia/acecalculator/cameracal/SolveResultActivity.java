/*
 * Shows the equations from the solve pad and solves them off the main thread. onCreate renders the
 * typed equations, builds the solve command with EquationSolver and hands it to RootSolver, whose
 * transform calls MathEngine.findRoots on the worker thread and whose listener fills sloveMath on
 * the UI thread. A single root list arrives in onSolved, while a two-unknown answer arrives in
 * onError inside an exception message and is cut out of it. resultText, empty until a solution is
 * shown, is what the copy button puts on the clipboard. The notification tip and card share the
 * "profile_setting" flags with CameraFragment.
 */
package app.galronia.acecalculator.cameracal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppInfo;
import app.galronia.acecalculator.cameracal.equation.CalcSettings;
import app.galronia.acecalculator.cameracal.equation.EquationSolver;
import app.galronia.acecalculator.cameracal.equation.MathEngine;
import app.galronia.acecalculator.cameracal.equation.RootSolver;
import app.galronia.acecalculator.cameracal.equation.Transformer;
import app.galronia.acecalculator.ui.NotificationSettingsActivity;

import butterknife.ButterKnife;

import java.util.ArrayList;

import katex.hourglass.in.mathlib.MathView;

/**
 * Solves the one or two equations typed on the solve pad and shows their roots.
 */
public class SolveResultActivity extends android.support.v7.app.AppCompatActivity {
    MathView expressionView;
    MathView sloveMath;
    ImageView btnCopy;
    ImageView btnBack;
    ImageView btnGuideClose;
    ImageView mBtnGuideNoti;
    ImageView mBtnGuideNotiClose;
    View mGuideScanView;
    View mBtnNoti;
    View mNotiCard;
    /**
     * Stays empty for input errors and unsolvable equations, which keeps the copy button inert for
     * them.
     */
    private String resultText = "";

    public static void start(Context context, String left, String right) {
        Intent intent = new Intent(context, SolveResultActivity.class);
        intent.putExtra("left", left);
        intent.putExtra("right", right);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solve_result);
        ButterKnife.bind(this);
        // The editors' texts arrive as extras; a missing extra reads as null, which
        // TextUtils.isEmpty treats like an empty string.
        String left = getIntent().getStringExtra("left");
        String right = getIntent().getStringExtra("right");
        // EquationSolver splits only its first equation at "=": a lone equation goes first, or an
        // empty left editor would reach it as "Solve({ == ...})".
        if (TextUtils.isEmpty(left)) {
            left = right;
            right = "";
        }
        // Each equation is wrapped in $$ for MathView; the second one gets its own line only when
        // it is not empty.
        expressionView.setDisplayText("<font color='#ffffff'><p style='text-align: center;'>$$" + left + "$$"
                + (TextUtils.isEmpty(right) ? "" : "\n$$" + right + "$$") + "</p></font>");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is copied before a solution is shown.
                if (!resultText.equals("")) {
                    // The copied text has the $$ delimiters already removed in solve, so it is
                    // plain "X=…" text.
                    ClipboardManager clipboard = (ClipboardManager) AppApplication.getAppContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(resultText);
                    Toast.makeText(AppApplication.getAppContext(), R.string.log_menu_copy_tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBtnGuideNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideScanView.setVisibility(View.GONE);
                try {
                    // first_noti is cleared only after the settings screen opens; if it cannot be
                    // opened, the flag stays set and onResume shows the tip again.
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    notiPreferences().edit().putBoolean("first_noti", false).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBtnGuideNotiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuideScanView.setVisibility(View.GONE);
                // Writes the same keys as CameraFragment's close button, so closing the tip on
                // either screen hides it on both.
                notiPreferences().edit().putLong("noti_time", System.currentTimeMillis())
                        .putBoolean("from_scan", false).putBoolean("first_noti", false).apply();
            }
        });
        mBtnNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SolveResultActivity.this, NotificationSettingsActivity.class));
            }
        });
        btnGuideClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNotiCard.setVisibility(View.GONE);
            }
        });

        // The solve runs in the background; sloveMath stays empty until the listener answers.
        solve(new EquationSolver(left, right).toSolveCommand());
    }

    private SharedPreferences notiPreferences() {
        return AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A static flag shared by the app, set only between onResume and onPause of this screen.
        AppApplication.isFront = true;
        // While notification access is off, the tip shows until it is closed once, then the card.
        boolean notiEnabled = AppInfo.isNotiEnabled();
        // Default true: the tip shows until one of its buttons clears the flag.
        boolean firstNoti = notiPreferences().getBoolean("first_noti", true);
        // Example: access off and first_noti true shows the tip; access off and first_noti false
        // shows the card; access on hides both.
        mGuideScanView.setVisibility(!notiEnabled && firstNoti ? View.VISIBLE : View.GONE);
        mNotiCard.setVisibility(!notiEnabled && !firstNoti ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppApplication.isFront = false;
    }

    /**
     * Read as ScanningResultActivity reads it: one root list, or for two unknowns the "X==..,Y==.."
     * pair that symja's syntax error carries.
     */
    private void solve(String command) {
        // Both methods run on the UI thread, since RootSolver posts them there.
        RootSolver.SolveListener listener = new RootSolver.SolveListener() {
            @Override
            public void onSolved(ArrayList<String> result) {
                // symja's TeX keeps "==" for Equal: each root reads "X=2", as the two-unknown answer does.
                String resultStr = LatexConverter.toExpression(result.get(0)).replace("==", "=");
                // The two sentinel answers of the solver are matched after the conversion, and
                // both show "Input error".
                if (resultStr.equals("not_find_root") || resultStr.equals("not_root")) {
                    sloveMath.setDisplayText("<font color='#ffffff'>Input error</font>");
                } else {
                    // Example: "$$X=1$$$$X=2$$" becomes "$$X=1 X=2$$" and then "X=1 X=2", one
                    // space between roots.
                    resultText = resultStr.replace("$$$$", " ").replace("$$", "");
                    sloveMath.setDisplayText("<font color='#ffffff'><font color='#ffffff'>Solution : " + "<p></p>\n" + "\n<p style='text-align: left|center;'><font size='5'>$$" + resultStr + "$$\n</font></p></font></font>");
                }
            }

            @Override
            public void onError(Exception exception) {
                try {
                    String result = exception.getMessage();
                    // Example: a message containing "X==2,Y==3 ^" is cut to "X==2,Y==3", trimmed,
                    // and becomes "X=2,Y=3"; a message without "X==" or "^" throws here and falls
                    // to the apology below.
                    result = result.substring(result.indexOf("X=="), result.indexOf("^")).trim().replace("==", "=");
                    // A pair is required: fewer than two parts throw when strings[1] is read, and
                    // that too reaches the catch.
                    String[] strings = result.split(",");
                    String firstRoot = LatexConverter.toExpression(strings[0]);
                    String secondRoot = LatexConverter.toExpression(strings[1]);
                    resultText = firstRoot.replace("$$", "") + " " + secondRoot.replace("$$", "");
                    sloveMath.setDisplayText("<font color='#ffffff'><font color='#ffffff'>Solution : " + "<p></p>\n" + "\n<p style='text-align: left|center;'><font size='5'>$$" + firstRoot + "$$\n$$" + secondRoot + "$$</font></p></font></font>");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown for any message that cannot be read as an X, Y pair, including errors
                    // that are not two-unknown answers.
                    sloveMath.setDisplayText("<font color='#ffffff'>" + "Sorry… we cannot figure it out…" + "</font>");
                }
            }
        };
        // The transform runs on RootSolver's worker thread, so findRoots never blocks the UI.
        new RootSolver(CalcSettings.createDefault(this), listener).solve(new Transformer<ArrayList<String>, String>() {
            @Override
            public ArrayList<String> transform(String expression) {
                // A fresh default settings object per solve; setMode(1) is applied to it before
                // findRoots reads it.
                CalcSettings cs = CalcSettings.createDefault(getApplicationContext());
                ArrayList<String> results = new ArrayList<String>();
                // The list always holds exactly one string, which is why onSolved reads only
                // result.get(0).
                results.add(MathEngine.getInstance().findRoots(expression, cs.setMode(1), SolveResultActivity.this));
                return results;
            }
        }, command);
    }
}
