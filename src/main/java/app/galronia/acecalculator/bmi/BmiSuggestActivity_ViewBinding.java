/*
 * Connects BmiSuggestActivity's view fields to its layout in the ButterKnife style. The
 * constructor looks up each id in the source view, checks its type and assigns it to the target,
 * and unbind clears every one of those fields. A binding can be cleared only once.
 */
package app.galronia.acecalculator.bmi;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.R;
import app.galronia.acecalculator.view.ColorArcProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BmiSuggestActivity_ViewBinding implements Unbinder {
  private BmiSuggestActivity target;

  /**
   * findRequiredViewAsType fails when an id is absent or has the wrong type. The quoted field
   * names appear in that error.
   */
  public BmiSuggestActivity_ViewBinding(BmiSuggestActivity target, View source) {
    this.target = target;

    target.bmiSuggestLinear = Utils.findRequiredViewAsType(source, R.id.bmi_suggest_linear, "field 'bmiSuggestLinear'", RelativeLayout.class);
    target.bmiResultView = Utils.findRequiredViewAsType(source, R.id.bmi_result_view, "field 'bmiResultView'", LinearLayout.class);
    target.healthyStatus = Utils.findRequiredViewAsType(source, R.id.healthy_status, "field 'healthyStatus'", TextView.class);
    target.bmiSuggestImage = Utils.findRequiredViewAsType(source, R.id.bmi_suggest_status, "field 'bmiSuggestImage'", ImageView.class);
    target.bmiSuggestIcon = Utils.findRequiredViewAsType(source, R.id.bmi_suggest_icon, "field 'bmiSuggestIcon'", ImageView.class);
    target.healthyContent = Utils.findRequiredViewAsType(source, R.id.healthy_content, "field 'healthyContent'", TextView.class);
    target.mAdCloseView = Utils.findRequiredViewAsType(source, R.id.ad_close_icon, "field 'mAdCloseView'", ImageView.class);
    target.mHealthBar = Utils.findRequiredViewAsType(source, R.id.health_bar, "field 'mHealthBar'", ColorArcProgressBar.class);
    target.mLoadindView = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoadindView'");
  }

  @Override
  public void unbind() {
    BmiSuggestActivity target = this.target;
    // A second unbind call throws, because the target reference has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bmiSuggestLinear = null;
    target.bmiResultView = null;
    target.healthyStatus = null;
    target.bmiSuggestImage = null;
    target.bmiSuggestIcon = null;
    target.healthyContent = null;
    target.mAdCloseView = null;
    target.mHealthBar = null;
    target.mLoadindView = null;
  }
}
