/*
 * Binds the main screen's view fields on the activity. The constructor looks up each required view
 * by id in the source view tree and stores it in the matching field. unbind clears the same six
 * fields and drops the activity reference, so each binding can be unbound only once.
 */
package app.galronia.acecalculator;

import android.view.View;

import app.galronia.acecalculator.ui.CustomViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andexert.library.RippleView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.mMainPager = Utils.findRequiredViewAsType(source, R.id.main_pager, "field 'mMainPager'", CustomViewPager.class);
    target.mBtnNews = Utils.findRequiredViewAsType(source, R.id.btn_news, "field 'mBtnNews'", RippleView.class);
    target.mBtnFeedback = Utils.findRequiredViewAsType(source, R.id.btn_feedback, "field 'mBtnFeedback'", RippleView.class);
    target.mBtnAbout = Utils.findRequiredViewAsType(source, R.id.btn_about, "field 'mBtnAbout'", RippleView.class);
    target.mBtnRate = Utils.findRequiredViewAsType(source, R.id.btn_rate, "field 'mBtnRate'", RippleView.class);
    target.mBtnSettings = Utils.findRequiredViewAsType(source, R.id.btn_settings, "field 'mBtnSettings'", RippleView.class);
  }

  @Override public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainPager = null;
    target.mBtnNews = null;
    target.mBtnFeedback = null;
    target.mBtnAbout = null;
    target.mBtnRate = null;
    target.mBtnSettings = null;
  }
}
