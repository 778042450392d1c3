/*
 * Connects FeedBackActivity's eleven view fields to views in the inflated layout, and unbind later
 * clears them. The constructor looks up each id inside the source view and assigns the result
 * straight to the activity's package-visible fields. unbind can be called only once, because a
 * second call finds target already null and throws.
 */
package app.galronia.acecalculator.feedback;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.galronia.acecalculator.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent from source or the view has another
    // type. The quoted field name is used in that error message.
    target.mSendView = Utils.findRequiredViewAsType(source, R.id.toolbar_menu_send, "field 'mSendView'", ImageView.class);
    target.mFeedbackEdit = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'mFeedbackEdit'", EditText.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCrashSelect = Utils.findRequiredViewAsType(source, R.id.btn_crash_option_select, "field 'mCrashSelect'", ImageView.class);
    target.mAdsSelect = Utils.findRequiredViewAsType(source, R.id.btn_ads_option_select, "field 'mAdsSelect'", ImageView.class);
    target.mSuggestSelect = Utils.findRequiredViewAsType(source, R.id.btn_suggest_option_select, "field 'mSuggestSelect'", ImageView.class);
    target.mOtherSelect = Utils.findRequiredViewAsType(source, R.id.btn_other_option_select, "field 'mOtherSelect'", ImageView.class);
    // The four option rows are kept as plain View objects, so their type is not checked, only that
    // they exist.
    target.mCrashView = Utils.findRequiredView(source, R.id.btn_crash_option, "field 'mCrashView'");
    target.mAdsView = Utils.findRequiredView(source, R.id.btn_ads_option, "field 'mAdsView'");
    target.mSuggestView = Utils.findRequiredView(source, R.id.btn_suggest_option, "field 'mSuggestView'");
    target.mOtherView = Utils.findRequiredView(source, R.id.btn_other_option, "field 'mOtherView'");
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // Setting target to null first makes any repeated unbind fail loudly instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSendView = null;
    target.mFeedbackEdit = null;
    target.mToolbar = null;
    target.mCrashSelect = null;
    target.mAdsSelect = null;
    target.mSuggestSelect = null;
    target.mOtherSelect = null;
    target.mCrashView = null;
    target.mAdsView = null;
    target.mSuggestView = null;
    target.mOtherView = null;
  }
}
