/*
 * Routes taps, long presses and hardware keys from the calculator keypads either into a
 * CalculatorController or, for the solve pad, into two EditText editors that hold the left and
 * right sides of an equation. onClick first gives feedback (vibration, key sound). It then either
 * edits the focused editor or maps the button label to the token inserted into the controller. The
 * leftFocused and rightFocused flags, kept in step by focus listeners, choose which editor takes
 * solve-pad input. Only an evaluation falls through to the end of onClick, where stored
 * preferences decide whether a history guide or a rate dialog is shown. One of the attach methods
 * must run before any click, since onClick compares labels and resolves strings through context.
 */
package app.galronia.acecalculator.cal;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.ads.CalculatorActionHandler;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.cal.view.CalculatorDisplay;
import app.galronia.acecalculator.cameracal.SolveResultActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorKeyListener implements
        View.OnClickListener, View.OnKeyListener, View.OnLongClickListener {

    /**
     * Receives every keypad action that is not tagged for the solve pad; set by each attach
     * method.
     */
    CalculatorController controller;
    Context context;
    EditText leftEditor;
    EditText rightEditor;
    /**
     * The two flags are always written together as opposites by the focus listeners, and solve-pad
     * edits only happen when exactly one of them is true.
     */
    boolean leftFocused = true;
    boolean rightFocused = false;

    private String clearTag = "calculator_clear_tag";

    /**
     * Set by attach and attachWithEditors; the vibrate call in onClick sits inside a catch block,
     * so a failure there does not stop the key from being handled.
     */
    private Vibrator vibrator;

    /**
     * Used for the main keypad: loads the labels with no pagers, then looks up the vibrator
     * service.
     */
    public void attach(Context context, CalculatorController controller) {
        attachLabelsOnly(context, controller, null, null, null);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    // Used by the solve pad, which edits the left and right side of an equation.
    public void attachWithEditors(Context context, CalculatorController controller, ViewPager pageView, EditText left, EditText right) {
        this.context = context;
        this.controller = controller;
        leftEditor = left;
        rightEditor = right;
        // The right-hand editor is made visible here, so the solve pad always shows both sides of
        // the equation.
        rightEditor.setVisibility(View.VISIBLE);

        // When the left editor loses focus the right flag is set, even if focus went to some other
        // view, so the flags name the editor that last swapped focus rather than the view that now
        // holds it.
        if (leftEditor != null) {
            leftEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        leftFocused = false;
                        rightFocused = true;
                    } else {
                        leftFocused = true;
                        rightFocused = false;
                    }
                }
            });
        }
        if (rightEditor != null) {
            rightEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        leftFocused = true;
                        rightFocused = false;
                    } else {
                        leftFocused = false;
                        rightFocused = true;
                    }
                }
            });
        }

        // Cached labels are compared with button text in onClick to tell variable and derivative
        // keys from function keys.
        errorLabel = this.context.getString(R.string.error);
        modLabel = this.context.getString(R.string.mod);
        xLabel = this.context.getString(R.string.X);
        yLabel = this.context.getString(R.string.Y);
        dxLabel = this.context.getString(R.string.dx);
        dyLabel = this.context.getString(R.string.dy);

        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * The pager arguments are not read here; only the context, the controller and the label
     * strings are stored.
     */
    public void attachLabelsOnly(Context context, CalculatorController controller, ViewPager pageView, ViewPager kbView1, ViewPager kbView2) {
        this.context = context;
        this.controller = controller;
        errorLabel = this.context.getString(R.string.error);
        modLabel = this.context.getString(R.string.mod);
        xLabel = this.context.getString(R.string.X);
        yLabel = this.context.getString(R.string.Y);
        dxLabel = this.context.getString(R.string.dx);
        dyLabel = this.context.getString(R.string.dy);
    }

    private boolean refreshDisplay() {
        return false;
    }

    /**
     * Filled in by both attach paths; dx and dy are exempt from the rule that turns
     * multi-character labels into function calls.
     */
    private String errorLabel;
    private String modLabel;
    private String xLabel;
    private String yLabel;
    private String dxLabel;
    private String dyLabel;

    @Override
    public void onClick(View button) {
        int id = button.getId();
        Object tag = button.getTag();

        try {
            if (AppSettings.getInstance().isVibrationEnabled()) {
                // A pattern of no delay followed by 1 ms of vibration gives a short tick; a repeat
                // index of -1 plays it once.
                long[] pattern = {0, 1};
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (AppSettings.getInstance().isKeySoundEnabled()) {
                CalculatorActionHandler.getInstance().playKeySound();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Walks up three parents (row, pad, pager) to find the del key and relabels it "C" on
        // every tap; any layout where this chain does not hold throws, and the error is swallowed.
        try {
            View keyRow = (View) button.getParent();
            View pad = (View) keyRow.getParent();
            ViewGroup padPager = (ViewGroup) pad.getParent();
            View delBtn = padPager.findViewById(R.id.del);
            if (null != delBtn) {
                ((Button) delBtn).setText("C");
            }
        } catch (Exception e) {

        }

        // Solve-pad keys edit the editors directly and never reach the controller.
        if (tag != null && tag.equals("solvepad")) {
            if (id == R.id.switchExpr) {
                // Moves focus to the other editor; the focus listeners then flip the flags.
                if (!leftFocused) {
                    leftEditor.requestFocus();
                } else {
                    rightEditor.requestFocus();
                }
                return;
            } else if (id == R.id.del) {
                // Removes the last character of the focused editor and puts the cursor at the end;
                // an empty editor is left as it is.
                if (leftFocused && !rightFocused) {
                    if (leftEditor.getText().toString().length() > 0) {
                        leftEditor.setText(leftEditor.getText().toString()
                                .substring(0,
                                        leftEditor.getText().toString().length() - 1));
                        leftEditor.setSelection(leftEditor.getText().length());
                    }
                } else if (rightFocused && !leftFocused) {
                    if (rightEditor.getText().toString().length() > 0) {
                        rightEditor.setText(rightEditor.getText().toString()
                                .substring(0,
                                        rightEditor.getText().toString().length() - 1));
                        rightEditor.setSelection(rightEditor.getText().length());
                    }
                }
                return;
            }

            if (!(button instanceof Button)) {
                return;
            }
            String text = ((Button) button).getText().toString();

            // Labels of two or more characters other than dx and dy become function calls, so
            // "sin" becomes "sin(", and the power label becomes "^".
            if (!text.equals(dxLabel) && !text.equals(dyLabel) && text.length() >= 2) {
                if (text.equals(context.getString(R.string.power))) {
                    text = "^";
                } else {
                    text += "(";
                }
            }

            // The Solve key reaches here as "Solve(" because its label was lengthened just above.
            if (text.equals("Solve(")) {
                String leftexpr = leftEditor.getText().toString();
                String rightexpr = rightEditor.getText().toString();

                // Display symbols for multiply and divide are swapped for "*" and "/" before the
                // sides are handed to SolveResultActivity.
                leftexpr = leftexpr.replace(context.getString(R.string.mul), "*");
                leftexpr = leftexpr.replace(context.getString(R.string.div), "/");

                rightexpr = rightexpr.replace(context.getString(R.string.mul), "*");
                rightexpr = rightexpr.replace(context.getString(R.string.div), "/");

                // A side must contain an "=" with at least one character after it; the text before
                // may be empty, and matches() tests the whole string, so "x+1=3" passes while
                // "x+1=" fails.
                Pattern pattern = Pattern.compile(".*=.+");

                Matcher matcher = pattern.matcher(leftexpr);
                boolean leftvalid = matcher.matches();
                matcher = pattern.matcher(rightexpr);
                boolean rightvalid = matcher.matches();

                // Each side has to be a valid equation or empty, and not both empty: left "2x=4"
                // with an empty right side opens the solver, while two empty sides show the prompt
                // toast.
                if ((leftvalid || leftexpr.equals(""))
                        && (rightvalid || rightexpr.equals(""))
                        && !(leftexpr.equals("") && rightexpr.equals(""))) {
                    SolveResultActivity.start(context, leftexpr, rightexpr);
                } else {
                    Toast.makeText(button.getContext(), R.string.calc_input_equation,
                            Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Text is appended at the end of the editor, not at the cursor, and the cursor is then
            // moved to the end.
            if (leftFocused && !rightFocused) {

                leftEditor.setText(leftEditor.getText() + text);
                leftEditor.setSelection(leftEditor.getText().length());
            } else if (rightFocused && !leftFocused) {

                rightEditor.setText(rightEditor.getText() + text);
                rightEditor.setSelection(rightEditor.getText().length());
            }

            return;
        }

        try {
            switch (id) {
                // On Lollipop and later, animateClear clears the controller when the reveal
                // starts; older versions clear at once.
                case R.id.clear:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animateClear(button);
                    } else {
                        controller.clear();
                    }
                    return;
                // Deleting relabels the del key "C", matching the walk done above.
                case R.id.del:
                    ((Button) button).setText("C");
                    controller.deleteLast();
                    return;
                // Text holding the x or y label is treated as an equation to finish, so "=" is
                // appended once instead of evaluating; pressing again with "=" already present
                // does nothing. Only the evaluate path breaks out of the switch into the code
                // after it.
                case R.id.equal:
                    if (controller.getText() != null
                            && (controller.getText().contains(xLabel) || controller
                            .getText().contains(yLabel))) {
                        if (!controller.getText().contains("=")) {
                            controller.insert("=");
                            refreshDisplay();
                        }
                        return;
                    }
                    controller.evaluate();
                    break;
                default:
                    if (!(button instanceof Button)) {
                        return;
                    }
                    String text = ((Button) button).getText().toString();

                    if (!text.equals(dxLabel) && !text.equals(dyLabel)) {
                        // A button labelled btn_rad sets radianMode to false and is relabelled
                        // btn_deg, and the reverse for btn_deg; text becomes empty so the insert
                        // below adds nothing.
                        if (text.equals(context.getString(R.string.btn_rad))) {
                            ((Button) button).setText(context.getString(R.string.btn_deg));
                            controller.radianMode = false;
                            text = "";
                        } else if (text.equals(context.getString(R.string.btn_deg))) {
                            ((Button) button).setText(context.getString(R.string.btn_rad));
                            controller.radianMode = true;
                            text = "";
                        } else if (text.equals(context.getString(R.string.sqrt3))) {
                            // the cube-root label is inserted as it is
                        } else if (text.length() >= 2) {
                            // Opens a bracket when the last ")" comes after the last "(" or when
                            // neither exists, otherwise closes one: "2×(3+4" gives ")", "(1)+"
                            // gives "(". With both at -1 the comparison picks ")", so the explicit
                            // check resets it to "(".
                            if (text.equals("( )")) {
                                int lastRight = controller.getText().lastIndexOf(")");
                                int lastLeft = controller.getText().lastIndexOf("(");
                                String bracket = lastRight > lastLeft ? "(" : ")";
                                if (lastRight == -1 && lastLeft == -1) {
                                    bracket = "(";
                                }
                                text = bracket;
                            } else if (text.equals(context.getString(R.string.power))) {
                                text = "^";
                            } else if (text.equals(context.getString(R.string.power1))) {
                                // The reciprocal, square and cube keys insert a power suffix
                                // instead of a function call.
                                text = "^-1";// ^(-1)
                            } else if (text.equals(context.getString(R.string.power2))) {
                                text = "^2";
                            } else if (text.equals(context.getString(R.string.power3))) {
                                text = "^3";
                            } else if (text.equals("+/-")) {
                                // +/- first looks at whether the text ends with one of the four
                                // operator labels.
                                boolean endWithOp = controller.getText()
                                        .endsWith(context.getString(R.string.plus))
                                        || controller.getText().endsWith(
                                        context.getString(R.string.minus))
                                        || controller.getText().endsWith(
                                        context.getString(R.string.mul))
                                        || controller.getText().endsWith(
                                        context.getString(R.string.div));
                                if (endWithOp) {
                                    // A trailing plus or minus is swapped for the other, so "5+"
                                    // becomes "5−"; one character is cut, so this relies on those
                                    // labels being one character long. A trailing multiply or
                                    // divide gets a minus appended, so "5×" becomes "5×−".
                                    if (controller.getText().endsWith(
                                            context.getString(R.string.plus))
                                            || controller.getText().endsWith(
                                            context.getString(R.string.minus))) {
                                        if (controller.getText().endsWith(
                                                context.getString(R.string.plus))) {
                                            controller.setText(controller
                                                    .getText().substring(
                                                            0,
                                                            controller.getText()
                                                                    .length() - 1)
                                                    + context.getString(R.string.minus));
                                        } else {
                                            controller.setText(controller
                                                    .getText().substring(
                                                            0,
                                                            controller.getText()
                                                                    .length() - 1)
                                                    + context.getString(R.string.plus));
                                        }
                                        text = "";
                                    } else {
                                        text = context.getString(R.string.minus);
                                    }

                                } else {
                                    // With no trailing operator the sign of the last operand is
                                    // changed, found from the rightmost of the four operators.
                                    int lastPlus = controller.getText().lastIndexOf(
                                            context.getString(R.string.plus));
                                    int lastMinus = controller.getText().lastIndexOf(
                                            context.getString(R.string.minus));
                                    int lastMul = controller.getText().lastIndexOf(
                                            context.getString(R.string.mul));
                                    int lastDiv = controller.getText().lastIndexOf(
                                            context.getString(R.string.div));

                                    // lastCur ends up as the largest of the four indexes: for
                                    // "12×3" lastMul is 2 and the others -1, so lastCur is 2.
                                    int lastCur = lastPlus > lastMinus ? lastPlus : lastMinus;
                                    lastCur = lastCur >= lastMul ? lastCur : lastMul;
                                    lastCur = lastCur >= lastDiv ? lastCur : lastDiv;

                                    // With no operator at all nothing changes, so +/- on a plain
                                    // "7" has no effect.
                                    if (lastCur != -1) {
                                        if (lastCur != lastPlus && lastCur != lastMinus) {
                                            // last operator is a multiplication or division: negate the operand after it
                                            String sub1 = controller.getText()
                                                    .substring(0, lastCur + 1);
                                            String sub2 = controller.getText()
                                                    .substring(lastCur + 1,
                                                            controller.getText().length());
                                            controller.setText(sub1
                                                    + context.getString(R.string.minus)
                                                    + sub2);
                                        } else if (lastCur == lastPlus) {
                                            // The plus before the last operand becomes a minus:
                                            // "4+5" becomes "4−5".
                                            String sub1 = controller.getText()
                                                    .substring(0, lastCur);
                                            String sub2 = controller.getText()
                                                    .substring(lastCur + 1,
                                                            controller.getText()
                                                                    .length());
                                            controller.setText(sub1
                                                    + context.getString(R.string.minus)
                                                    + sub2);
                                        } else {
                                            // charBefore is the character just before the minus. A
                                            // digit there means the minus is a subtraction, so it
                                            // turns into plus: "3-4" becomes "3+4". An operator
                                            // there, or none at the start, means the minus is a
                                            // sign, so it is removed: "3×-4" becomes "3×4".
                                            String charBefore = controller.getText()
                                                    .substring(Math.max(lastCur - 1, 0), lastCur);
                                            String sub1 = controller.getText()
                                                    .substring(0, lastCur);
                                            String sub2 = controller.getText()
                                                    .substring(lastCur + 1,
                                                            controller.getText().length());
                                            if (lastCur > 0 && !charBefore.equals(context.getString(R.string.plus))
                                                    && !charBefore
                                                    .equals(context.getString(R.string.minus))
                                                    && !charBefore
                                                    .equals(context.getString(R.string.mul))
                                                    && !charBefore
                                                    .equals(context.getString(R.string.div))) {
                                                controller.setText(sub1
                                                        + context.getString(R.string.plus)
                                                        + sub2);
                                            } else {
                                                // the minus is a sign after another operator: drop it
                                                controller.setText(sub1 + sub2);
                                            }
                                        }
                                    }
                                    // All edits in this branch went through setText, so nothing
                                    // more is inserted.
                                    text = "";
                                }
                            } else {
                                // Any other multi-character label becomes a function call, as
                                // "log" becomes "log(".
                                text += "(";
                            }
                        } else {
                            // single character: limit the digits after the last decimal point
                            int len = controller.getText().length();
                            if (len > 2) {
                                String input = controller.getText();
                                if (input.contains(".") && text.length() == 1) {
                                    int pointIndex = input.lastIndexOf(".");
                                    // Triggers when at least 12 characters follow the last point;
                                    // if all of them are digits, a further digit key is ignored.
                                    // For "0.123456789012", length 14 with the point at 1, 14 - 1
                                    // = 13, so no thirteenth decimal is added. A non-digit after
                                    // the point, such as an operator, turns the limit off.
                                    if (len - pointIndex >= 13) {
                                        boolean isDigitWithoutDot = true;
                                        for (int k = pointIndex + 1; k < len; k++) {
                                            if (!Character.isDigit(input.charAt(k))) {
                                                isDigitWithoutDot = false;
                                            }
                                        }
                                        if (isDigitWithoutDot && Character.isDigit(text.charAt(0))) {
                                            text = "";
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Toggle and sign keys reach here with an empty text, so the insert adds
                    // nothing.
                    if (controller != null)
                        controller.insert(text);

                    refreshDisplay();
                    // Every key except an evaluation stops here, so the guide and rating logic
                    // below runs only after "=" is evaluated.
                    return;
            }

        } catch (Exception e) {
            // Any exception while handling a key is printed and the tap is dropped, leaving the
            // text as it was at that point.
            e.printStackTrace();
            return;
        }

        // After an evaluation the del key is relabelled "AC"; the next tap sets it back to "C" at
        // the top of onClick.
        try {
            View keyRow = (View) button.getParent();
            View pad = (View) keyRow.getParent();
            ViewGroup padPager = (ViewGroup) pad.getParent();
            View delBtn = padPager.findViewById(R.id.del);
            if (null != delBtn) {
                ((Button) delBtn).setText("AC");
            }
        } catch (Exception e) {

        }

        try {
            // GUIDE_HISTORY records whether the history guide has been shown.
            boolean historyGuideShown = PreferenceStore.getInstance("default_sharepreferences_file_name").getBoolean("GUIDE_HISTORY", false);
            SharedPreferences sharedPreferences = AppApplication.getInstance().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
            boolean fromScan = sharedPreferences.getBoolean("from_scan", false);
            // If from_scan is set and is_show_scan is not, from_scan is cleared and the other
            // guide is shown, but GUIDE_HISTORY stays false; the next evaluation then finds
            // from_scan false and shows the history guide.
            if (!historyGuideShown && MainActivity.currentActivity != null) {
                boolean scanShown = sharedPreferences.getBoolean("is_show_scan", false);
                if (fromScan && !scanShown) {
                    sharedPreferences.edit().putBoolean("from_scan", false).apply();

                    sharedPreferences.edit().putBoolean("from_scan", false).commit();

                    // The 300 ms delay lets the result settle first; currentActivity is read when
                    // the runnable runs, not when it is posted.
                    AppApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) MainActivity.currentActivity).showGuideDelayed();
                        }
                    }, 300);
                } else {
                    AppApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) MainActivity.currentActivity).getMainFragment().getCalculatorFragment().getHistoryPanel().showGuide();
                        }
                    }, 300);
                    // Marking the guide as shown keeps later evaluations on the rating path.
                    PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean("GUIDE_HISTORY", true);
                }
            } else {

                // Reached when the guide was already shown or when no activity is current. The
                // rate dialog needs OPEN_APP_CNT_PER_DAY of at least 2, RATE_DIALOG_IS_GOTO_GP
                // false and RATE_DIALOG_CAL_RESULT true, which defaults to true.
                int open_app_cnt = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("OPEN_APP_CNT_PER_DAY", 0);
                boolean rate_gotoGp = PreferenceStore.getInstance("default_sharepreferences_file_name").getBoolean("RATE_DIALOG_IS_GOTO_GP", false);
                if (open_app_cnt >= 2 && !rate_gotoGp) {
                    boolean rateOnResult = PreferenceStore.getInstance("default_sharepreferences_file_name").getBoolean("RATE_DIALOG_CAL_RESULT", true);
                    if (rateOnResult && MainActivity.currentActivity != null) {

                        ((MainActivity) MainActivity.currentActivity).showRateDialog(false);
                        // Clearing RATE_DIALOG_CAL_RESULT makes later evaluations skip the dialog.
                        PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean("RATE_DIALOG_CAL_RESULT", false);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onLongClick(View button) {
        boolean res = false;

        switch (button.getId()) {
            case R.id.del:
                // Older versions get no animation; the clearing below happens either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateClear(button);
                }
                try {
                    View keyRow = (View) button.getParent();
                    View pad = (View) keyRow.getParent();
                    ViewGroup padPager = (ViewGroup) pad.getParent();
                    View delBtn = padPager.findViewById(R.id.del);
                    if (null != delBtn) {
                        ((Button) delBtn).setText("C");
                    }
                } catch (Exception e) {

                }
                // On the solve pad both sides are emptied and focus goes back to the left editor,
                // whose listener then sets leftFocused.
                if (button.getTag() != null && button.getTag().equals("solvepad")) {
                    leftEditor.setText("");
                    rightEditor.setText("");
                    leftEditor.requestFocus();
                } else {
                    controller.clear();
                }
                res = true;
                break;

            default:
                break;
        }

        return res;
    }

    /**
     * Runs a circular reveal of the deleteColor view from the bottom-right corner of
     * displayLayout, clears the controller as it starts while the display fades out over 250 ms,
     * then fades the colour view over 250 ms and hides it. ViewAnimationUtils needs Lollipop,
     * which both callers check, and all three views must exist in the root view.
     */
    private void animateClear(final View button) {
        final TextView colorView = (TextView) button.getRootView().findViewById(R.id.deleteColor);
        final FrameLayout displayLayout = (FrameLayout) button.getRootView().findViewById(R.id.displayLayout);
        final CalculatorDisplay display = (CalculatorDisplay) button.getRootView().findViewById(R.id.display);

        // The final radius is the larger side of the display area: a 1080 by 400 layout gives
        // 1080.
        int r = Math.max(displayLayout.getWidth(), displayLayout.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(colorView, displayLayout.getRight(), displayLayout.getBottom(), 0, r);

        final AlphaAnimation coloredFadeAnimation = new AlphaAnimation(1f, 0f);
        final AlphaAnimation displayFadeAnimation = new AlphaAnimation(1f, 0f);
        coloredFadeAnimation.setDuration(250);
        coloredFadeAnimation.setInterpolator(new AccelerateInterpolator());
        coloredFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the colour view once it has faded stops it covering the display.
                colorView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        displayFadeAnimation.setDuration(250);
        displayFadeAnimation.setInterpolator(new AccelerateInterpolator());
        displayFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores full opacity on the layout once the display fade ends.
                displayLayout.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        anim.setInterpolator(new AccelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                display.startAnimation(displayFadeAnimation);

                // Clearing at the start means the old text disappears underneath the fading
                // display and reveal.
                controller.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                colorView.startAnimation(coloredFadeAnimation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        // The colour view has to be visible before the reveal starts or nothing is drawn.
        colorView.setVisibility(View.VISIBLE);
        anim.start();
    }

    @Override
    public boolean onKey(View button, int keyCode, KeyEvent keyEvent) {
        // Returning true consumes the key; false lets the view apply its default handling, such as
        // typing into a field.
        boolean res = true;

        int action = keyEvent.getAction();
        // multiple-character events without a key code are consumed
        if (action == KeyEvent.ACTION_MULTIPLE && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return res;
        }

        // An '=' typed on a hardware keyboard evaluates the expression.
        if ((keyEvent.getUnicodeChar() == '=')) {
            // Only key-up evaluates, but key-down is consumed too, so each press evaluates once
            // and neither event reaches the view.
            if (action == KeyEvent.ACTION_UP) {
                controller.evaluate();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_ENTER) {
            // DPAD up and down move through the controller; DPAD center and Enter evaluate, all on
            // key-up only.
            if (action == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        controller.moveUp();
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        controller.moveDown();
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        controller.evaluate();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The controller is told about a printed character on key-up, and res becomes false so
            // the character itself still reaches the view.
            if (keyEvent.isPrintingKey() && action == KeyEvent.ACTION_UP) {
                controller.onPrintingKey();
            }
            res = false;
        }

        return res;
    }

}
