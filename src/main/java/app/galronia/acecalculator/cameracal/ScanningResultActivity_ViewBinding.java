/*
 * Connects ScanningResultActivity to its layout. The constructor finds each view by id, stores it
 * in the activity's fields and attaches click handlers for the help and back buttons; unbind
 * reverses this. A required view missing from the source view makes the lookup throw, with the
 * field or method named in the message.
 */
package app.galronia.acecalculator.cameracal;

import android.view.View;
import android.widget.ImageView;

import app.galronia.acecalculator.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import katex.hourglass.in.mathlib.MathView;

public class ScanningResultActivity_ViewBinding implements Unbinder {
    private ScanningResultActivity target;

    /**
     * The two clickable views are kept so that unbind can remove their listeners. The copy
     * button's listener is set in the activity instead.
     */
    private View helpButtonView;
    private View backButtonView;

    public ScanningResultActivity_ViewBinding(final ScanningResultActivity target, View source) {
        this.target = target;

        View view;
        target.expressionView = Utils.findRequiredViewAsType(source, R.id.scanner_result, "field 'expressionView'", MathView.class);
        target.sloveMath = Utils.findRequiredViewAsType(source, R.id.scanner_slove, "field 'sloveMath'", MathView.class);
        target.scannnerImage = Utils.findRequiredViewAsType(source, R.id.scanned_image, "field 'scannnerImage'", ImageView.class);
        target.btnCopy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'btnCopy'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_scanhelp, "field 'mBtnHelp' and method 'onTapHelp'");
        target.mBtnHelp = view;
        helpButtonView = view;
        // DebouncingOnClickListener drops a second click that follows in quick succession, so a
        // double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTapHelp();
            }
        });
        target.mLoadindView = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoadindView'");
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'backScan'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backScan();
            }
        });
    }

    @Override
    public void unbind() {
        ScanningResultActivity target = this.target;
        // unbind may run only once; a second call throws because target is already null. Clearing
        // the fields and listeners leaves no view holding on to the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.expressionView = null;
        target.sloveMath = null;
        target.scannnerImage = null;
        target.btnCopy = null;
        target.mBtnHelp = null;
        target.mLoadindView = null;

        helpButtonView.setOnClickListener(null);
        helpButtonView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
    }
}
