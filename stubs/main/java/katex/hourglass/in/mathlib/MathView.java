// Stand-in for the KaTeX MathView library (a WebView that renders LaTeX), which no registry serves
// here: a plain view that shows the text it is given, unrendered.
package katex.hourglass.in.mathlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MathView extends TextView {
    public MathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayText(String text) {
        // Shows the raw LaTeX; the library renders it with KaTeX.
        setText(text);
    }
}
