/*
 * Connects a GuideNotiActivity to its layout. The constructor finds root_layout and routes its
 * clicks to onConfirmClick, and unbind clears that listener and both references.
 */
package app.galronia.acecalculator.ui;

import android.view.View;

import app.galronia.acecalculator.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class GuideNotiActivity_ViewBinding implements Unbinder {
  private GuideNotiActivity target;

  private View rootLayout;

  public GuideNotiActivity_ViewBinding(final GuideNotiActivity target, View source) {
    this.target = target;

    View view;
    // Throws if root_layout is missing, and the text names the bound method in that error.
    view = Utils.findRequiredView(source, R.id.root_layout, "method 'onConfirmClick'");
    rootLayout = view;
    // Debouncing drops a click that follows another too closely, so a double tap does not run
    // onConfirmClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks the binding as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rootLayout.setOnClickListener(null);
    rootLayout = null;
  }
}
