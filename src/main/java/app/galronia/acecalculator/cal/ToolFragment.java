/*
 * Builds the solver tab once. It wires a CalculatorKeyListener to the two equation editors and
 * binds it only to views tagged "solvepad". The listener's rightFocused flag says which editor
 * receives the typed keys; onTabSelected focuses that editor, and refreshTools moves both cursors
 * to the end. The rootView check keeps the editors and their text when the view is requested
 * again.
 */
package app.galronia.acecalculator.cal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.galronia.acecalculator.R;

/**
 * Tab 1: the equation solver. The solve pad types into two equation editors and its Solve key
 * opens SolveResultActivity.
 */
public class ToolFragment extends Fragment {
    private View rootView;
    private EditText leftEditor;
    private EditText rightEditor;
    private CalculatorKeyListener keyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tool, container, false);
            leftEditor = rootView.findViewById(R.id.solve_left);
            rightEditor = rootView.findViewById(R.id.solve_right);
            keyListener = new CalculatorKeyListener();
            // The solve pad has no display: its controller only serves the clear animation.
            keyListener.attachWithEditors(getActivity(), new CalculatorController(getActivity(), null), null, leftEditor, rightEditor);
            bindKeys(rootView);
        }
        return rootView;
    }

    private void bindKeys(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindKeys(((ViewGroup) view).getChildAt(i));
            }
        } else if ("solvepad".equals(view.getTag())) {
            view.setOnClickListener(keyListener);
            view.setOnLongClickListener(keyListener);
        }
    }

    /**
     * The editor the solve pad types into takes the focus, so its cursor shows.
     */
    public void onTabSelected() {
        if (keyListener != null) {
            (keyListener.rightFocused ? rightEditor : leftEditor).requestFocus();
        }
    }

    /**
     * Puts each editor's cursor back at the end, where the solve pad appends.
     */
    public void refreshTools() {
        // Null until the view is built; both editors are assigned together, so checking one covers
        // both.
        if (leftEditor != null) {
            leftEditor.setSelection(leftEditor.length());
            rightEditor.setSelection(rightEditor.length());
        }
    }
}
