/*
 * Keeps the expression as a string and mirrors it into an optional CalculatorDisplay. Every edit
 * (insert, deleteLast, clear, the history moves) goes through setText, which also moves the cursor
 * to the end. evaluate rewrites display glyphs into MathEngine syntax with toEngineInput and
 * rounds a real result. On success it appends {expression, result} to the history, saves the list
 * as JSON in its own preference file, and resets browsing to the end. A failure or a non-real
 * result replaces the text with the error string. The history is loaded from preferences in the
 * constructor.
 */
package app.galronia.acecalculator.cal;

import android.content.Context;
import android.content.SharedPreferences;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.cal.view.CalculatorDisplay;
import app.galronia.acecalculator.cameracal.equation.CalcSettings;
import app.galronia.acecalculator.cameracal.equation.ExpressionCleaner;
import app.galronia.acecalculator.cameracal.equation.MathEngine;

import org.json.JSONArray;
import org.matheclipse.core.interfaces.IExpr;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * Holds the expression shown in the display, evaluates it through MathEngine and keeps the
 * history of evaluated expressions and their results across restarts.
 */
public class CalculatorController {
    public interface Listener {
    }

    private static final String HISTORY_FILE = "calculator_history";
    private static final String HISTORY_KEY = "entries";

    /**
     * False means degrees: toEngineInput converts trig arguments only while this is false.
     */
    public boolean radianMode = false;
    private String text = "";

    private final Context context;
    // Null for a pad without a display (the solve pad).
    private final CalculatorDisplay display;
    private final SharedPreferences historyPreferences;
    /**
     * Each entry is {expression, result}, oldest first. historyIndex == history.size() means no
     * entry is being browsed.
     */
    private final ArrayList<String[]> history = new ArrayList<String[]>();
    private int historyIndex;

    public CalculatorController(Context context, CalculatorDisplay display) {
        this.context = context;
        this.display = display;
        historyPreferences = context.getSharedPreferences(HISTORY_FILE, Context.MODE_PRIVATE);
        try {
            // Stored as a JSON array of two-string arrays; a missing key reads as an empty array.
            JSONArray entries = new JSONArray(historyPreferences.getString(HISTORY_KEY, "[]"));
            for (int i = 0; i < entries.length(); i++) {
                JSONArray entry = entries.getJSONArray(i);
                history.add(new String[]{entry.getString(0), entry.getString(1)});
            }
        } catch (Exception e) {
            // A malformed entry stops loading there; the entries read before it stay in the
            // history.
            e.printStackTrace();
        }
        // Starts one past the newest entry, so the first moveUp brings back the newest expression.
        historyIndex = history.size();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null becomes empty, so the later length, concatenation and equals calls never see null.
        this.text = text == null ? "" : text;
        if (display != null) {
            display.setText(this.text);
            // The cursor goes to the end so that hardware typing appends.
            display.setSelection(this.text.length());
        }
    }

    public void insert(String input) {
        // Typing after an error starts a new expression.
        if (text.equals(context.getString(R.string.error))) {
            text = "";
        }
        setText(text + input);
    }

    public void deleteLast() {
        // Does nothing on empty text. It removes one character per call, so a multi-character
        // glyph such as "sin(" takes several presses to remove.
        if (text.length() > 0) {
            setText(text.substring(0, text.length() - 1));
        }
    }

    public void clear() {
        setText("");
    }

    public void evaluate() {
        String expression = text;
        // Empty text is neither evaluated nor recorded.
        if (expression.isEmpty()) {
            return;
        }
        try {
            IExpr result = MathEngine.getInstance().evaluate(toEngineInput(expression), CalcSettings.create().setMode(0));
            // A result that is not a real number is shown as an error and is not added to the
            // history.
            if (!result.isReal()) {
                setText(context.getString(R.string.error));
                return;
            }
            // 12 significant digits and at most 12 decimals (as many as the keys let one type) hide
            // the binary noise: sin(30°) gives 0.5, not 0.49999999999999994, and sin(π) gives 0.
            String value = BigDecimal.valueOf(result.evalDouble()).round(new MathContext(12))
                    .setScale(12, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                    .replace("-", context.getString(R.string.minus));
            // The value has at most 12 significant digits: 2/3 gives 0.666666666667, and
            // 123456789012345 gives 123456789012000. Minus signs become the display's minus glyph.
            // The history keeps the typed expression, not the engine input, so recalling it shows
            // the original glyphs.
            history.add(new String[]{expression, value});
            saveHistory();
            // Browsing resets to "none" after every result.
            historyIndex = history.size();
            setText(value);
        } catch (Exception e) {
            // Any exception from rewriting or evaluating shows the error string and leaves the
            // history unchanged.
            setText(context.getString(R.string.error));
        }
    }

    /**
     * Turns the display glyphs into MathEngine input: "log(" is log10 and "ln(" the natural log,
     * "7mod(3)" becomes "Mod(7,3)", a root sign takes the number after it, and in degree mode each
     * sin/cos/tan argument is converted to radians.
     */
    private String toEngineInput(String expression) {
        // Order matters: "log(" is rewritten first, then "ln(" becomes "log(". The reverse order
        // would turn "ln(" into "log(" and then into "log10(".
        expression = expression.replace("log(", "log10(").replace("ln(", "log(");
        // "12.5mod(4)" becomes "Mod(12.5,4)", and the existing ")" closes Mod. Only a literal
        // number before mod is matched.
        expression = expression.replaceAll("([0-9.]+)mod\\(", "Mod($1,");
        // "√16" becomes "√(16)"; a root sign already followed by "(" is not matched.
        expression = expression.replaceAll("([√∛])([0-9.]+)", "$1($2)");
        if (!radianMode) {
            // "sin(30+1)" becomes "sin(Pi/180*(30+1))": the extra bracket closes with the argument.
            StringBuilder builder = new StringBuilder();
            // A stack with one entry per open bracket, true when the bracket belongs to sin, cos
            // or tan. Each ")" pops one entry and also closes the extra bracket when the entry is
            // true.
            ArrayList<Boolean> trigBrackets = new ArrayList<Boolean>();
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                if (c == '(') {
                    String before = expression.substring(0, i);
                    boolean trig = before.endsWith("sin") || before.endsWith("cos") || before.endsWith("tan");
                    trigBrackets.add(trig);
                    builder.append(trig ? "(Pi/180*(" : "(");
                } else if (c == ')' && !trigBrackets.isEmpty()) {
                    builder.append(trigBrackets.remove(trigBrackets.size() - 1) ? "))" : ")");
                } else {
                    builder.append(c);
                }
            }
            expression = builder.toString();
        }
        return ExpressionCleaner.clean(expression);
    }

    // Brings back the previous (older) history entry.
    public void moveUp() {
        // At the oldest entry, or with an empty history, this does nothing.
        if (historyIndex > 0) {
            historyIndex--;
            setText(history.get(historyIndex)[0]);
        }
    }

    // Brings back the next (newer) history entry.
    public void moveDown() {
        // Stops at the newest entry, so moveDown never returns the index to history.size().
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            setText(history.get(historyIndex)[0]);
        }
    }

    /**
     * A hardware key has typed into the display itself: the display's text becomes the expression.
     */
    public void onPrintingKey() {
        if (display != null) {
            // Afterwards text and the display agree again, without setText moving the cursor.
            text = display.getText().toString();
        }
    }

    public ArrayList<String[]> getHistory() {
        // Returns the live list, not a copy; HistoryPanel indexes straight into it.
        return history;
    }

    public void clearHistory() {
        history.clear();
        // 0 equals the size of the emptied list, which means nothing is being browsed.
        historyIndex = 0;
        saveHistory();
    }

    private void saveHistory() {
        JSONArray entries = new JSONArray();
        for (String[] entry : history) {
            entries.put(new JSONArray().put(entry[0]).put(entry[1]));
        }
        // The whole list is serialized again on every save; apply writes it in the background.
        historyPreferences.edit().putString(HISTORY_KEY, entries.toString()).apply();
    }
}
