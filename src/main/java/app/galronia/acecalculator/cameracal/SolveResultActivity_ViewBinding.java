/*
 * Binds the views of a result screen to fields of a SolveResultActivity: the constructor looks
 * each one up by resource id in the given root view, and unbind nulls the same fields.
 */
package app.galronia.acecalculator.cameracal;

import android.view.View;
import android.widget.ImageView;

import app.galronia.acecalculator.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import katex.hourglass.in.mathlib.MathView;

public class SolveResultActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings are already cleared.
   */
  private SolveResultActivity target;

  public SolveResultActivity_ViewBinding(SolveResultActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is of another
    // class; the quoted field name goes into that error message.
    target.expressionView = Utils.findRequiredViewAsType(source, R.id.scanner_result, "field 'expressionView'", MathView.class);
    target.sloveMath = Utils.findRequiredViewAsType(source, R.id.scanner_slove, "field 'sloveMath'", MathView.class);
    target.btnCopy = Utils.findRequiredViewAsType(source, R.id.btn_copy, "field 'btnCopy'", ImageView.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.btnGuideClose = Utils.findRequiredViewAsType(source, R.id.btn_guide_close, "field 'btnGuideClose'", ImageView.class);
    // This one is fetched as a plain View, so no type check is made.
    target.mGuideScanView = Utils.findRequiredView(source, R.id.guide_noti_view, "field 'mGuideScanView'");
    target.mBtnGuideNoti = Utils.findRequiredViewAsType(source, R.id.notification_status, "field 'mBtnGuideNoti'", ImageView.class);
    target.mBtnNoti = Utils.findRequiredView(source, R.id.btn_gonoti, "field 'mBtnNoti'");
    target.mNotiCard = Utils.findRequiredView(source, R.id.cardview_noti, "field 'mNotiCard'");
    target.mBtnGuideNotiClose = Utils.findRequiredViewAsType(source, R.id.btn_notiguide_close, "field 'mBtnGuideNotiClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    SolveResultActivity target = this.target;
    // A second call to unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expressionView = null;
    target.sloveMath = null;
    target.btnCopy = null;
    target.btnBack = null;
    target.btnGuideClose = null;
    target.mGuideScanView = null;
    target.mBtnGuideNoti = null;
    target.mBtnNoti = null;
    target.mNotiCard = null;
    target.mBtnGuideNotiClose = null;
  }
}
