/*
 * Shows a formula in the MathView child with id formula, which onFinishInflate looks up after the
 * layout is inflated. setResult depends on that lookup having run and shows the text after a 300
 * ms delay.
 */
package app.galronia.acecalculator.cameracal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.galronia.acecalculator.R;

import katex.hourglass.in.mathlib.MathView;

public class EquationResultView extends LinearLayout {

  private MathView mathView;

  public EquationResultView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EquationResultView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mathView = findViewById(R.id.formula);
  }

  public void setResult(final String result) {
    // The display text is set through a delayed post on the MathView, not immediately.
    mathView.postDelayed(
        () -> mathView.setDisplayText(result), 300);
  }
}
