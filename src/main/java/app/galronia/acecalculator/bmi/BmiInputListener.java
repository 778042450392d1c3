/*
 * Routes on-screen keypad presses and hardware keys into seven BMI height and weight fields.
 * bindFields stores the fields and registers focus listeners that record the last focused field in
 * focusedField. It also makes this object each field's key listener and loads label strings, so it
 * must run before any click arrives. onClick edits the recorded field's text by appending a button
 * label or deleting the last character. It then asks the BMI fragment, reached through
 * MainActivity, to recalculate.
 */
package app.galronia.acecalculator.bmi;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;

public class BmiInputListener implements View.OnClickListener, View.OnKeyListener
{

    private String errorText;
    /**
     * Shared by the focus listeners, which write it, and onClick, which reads it; bindFields
     * starts it at heightCmInput.
     */
    private EditText focusedField;
    private EditText heightCmInput, weightKgInput, heightFtInput, weightStInput, heightInInput, weightLbInput, weightOnlyLbInput;
    private String modLabel, xLabel, ySymbol, dxLabel, dyLabel;
    /**
     * Must be a MainActivity, because onClick casts it to reach the BMI fragment.
     */
    Context context;
    private String logTag = "bmifragment";

    public void bindFields(Context context, EditText heightCmInput, EditText weightKgInput, EditText heightFtInput, EditText weightStInput,
                           EditText heightInInput, EditText weightLbInput, EditText weightOnlyLbInput)
    {
        this.context = context;
        this.heightCmInput = heightCmInput;
        this.weightKgInput = weightKgInput;
        this.heightFtInput = heightFtInput;
        this.weightStInput = weightStInput;
        this.heightInInput = heightInInput;
        this.weightLbInput = weightLbInput;
        this.weightOnlyLbInput = weightOnlyLbInput;

        // Track the field that last gained focus so key presses go there
        heightCmInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Only gaining focus updates the record; losing focus leaves it unchanged, so
                // keypad input keeps going to the last field that had focus.
                if(hasFocus)
                    focusedField = heightCmInput;
            }
        });

        heightFtInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = heightFtInput;
            }
        });

        heightInInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = heightInInput;
            }
        });

        weightKgInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = weightKgInput;
            }
        });

        weightStInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = weightStInput;
            }
        });

        weightLbInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = weightLbInput;
            }
        });

        weightOnlyLbInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    focusedField = weightOnlyLbInput;
            }
        });

        // Hardware keys reach the focused field: onKey consumes enter and the vertical D-pad keys.
        for (EditText field : new EditText[]{heightCmInput, weightKgInput, heightFtInput, weightStInput, heightInInput, weightLbInput, weightOnlyLbInput})
            field.setOnKeyListener(this);

        // Keypad input goes to heightCmInput until another bound field gains focus.
        focusedField = heightCmInput;
        // Strings are resolved once here; onClick compares button labels against dxLabel and
        // dyLabel.
        errorText = this.context.getString(R.string.error);
        modLabel = this.context.getString(R.string.mod);
        xLabel = this.context.getString(R.string.X);
        ySymbol = this.context.getString(R.string.Y);
        dxLabel = this.context.getString(R.string.dx);
        dyLabel = this.context.getString(R.string.dy);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.del:
                // On an empty field nothing is deleted and no recalculation runs.
                if (focusedField.getText().length() > 0)
                {
                    // Removes only the last character: "175" becomes delete(2, 3), leaving "17".
                    focusedField.setText(focusedField.getText().delete(focusedField.getText().length() - 1, focusedField.getText().length()));
                    // Puts the caret back at the end so the next appended label lands after the
                    // existing text.
                    focusedField.setSelection(focusedField.getText().length());
                    // Recalculates after every deletion; any exception thrown while recalculating
                    // is caught here, so the key press still completes.
                    try {
                        ((MainActivity) context).getMainFragment().getBmiFragment().calculateBmi();
                    }
                    catch (Exception e) {

                    }
                }
                break;
            case R.id.clear:
                break;
            // Every other view id lands here, but only Button views change the text.
            default:
                if (view instanceof Button)
                {
                    String text = ((Button) view).getText().toString();

                    // Function labels get an opening parenthesis appended
                    if (!text.equals(dxLabel) && !text.equals(dyLabel) && text.length() >= 2)
                        text = text + "(";
                    if (focusedField != null)
                    {
                        focusedField.setText(focusedField.getText().append(text));
                        focusedField.setSelection(focusedField.getText().length());
                    }
                    // The cast sits outside the try block, so a context that is not a MainActivity
                    // throws here.
                    MainActivity activity = (MainActivity)context;
                    try {
                        activity.getMainFragment().getBmiFragment().calculateBmi();
                    }
                    catch (Exception e) {

                    }
                }
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        final int action = event.getAction();
        boolean consumed = false;
        // An ACTION_MULTIPLE event with KEYCODE_UNKNOWN carries a whole character string;
        // consuming it keeps that text out of the field.
        if (action == KeyEvent.ACTION_MULTIPLE && keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            consumed = true;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    consumed = true;
                    break;
                // Returning false for these keys lets the EditText process them normally.
                default:
                    if (event.isPrintingKey() && action == KeyEvent.ACTION_UP) {
                    }
                    break;
            }
        }
        // True stops the field's own key handling for this event.
        return consumed;
    }
}
