/*
 * Builds a reusable confirm dialog. The constructor inflates a shared frame with a title and OK
 * and Cancel buttons, then asks the subclass to fill the content area through onCreateContent. A
 * click on OK or Cancel records the choice in confirmed, tells the optional ButtonListener and
 * dismisses. The dismiss callback then hands that choice to the result listener and clears it.
 * showDialog sizes the window before showing it.
 */
package app.galronia.acecalculator.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.R;

public abstract class BaseConfirmDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	public interface ResultListener {
		public void onResult(boolean confirmed);
	}

	public interface ButtonListener {
		public void onBack();

		public void onCancel();

		public void onConfirm();
	}

	private int dialogHeight;

	private TextView titleView;
	private TextView okButton;
	private TextView cancelButton;
	private RelativeLayout contentLayout;

	/**
	 * Only an OK click sets this to true, and it is read once per dismissal, so any other way of
	 * closing the dialog reports false.
	 */
	private boolean confirmed = false;

	protected Activity activity;

	private ButtonListener buttonListener;

	private ResultListener dismissListener;

	public BaseConfirmDialog(Activity activity) {
		super(activity);

		this.activity = activity;
		setupViews(activity);
	}

	private void setupViews(Activity activity) {
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.dialog_base_confirm_layout);

		dialogHeight = (int) activity.getResources().getDimension(R.dimen.dialog_height);
		titleView = findViewById(R.id.confirm_dialog_title);
		okButton = findViewById(R.id.confirm_dialog_btn_ok);
		cancelButton = findViewById(R.id.confirm_dialog_btn_cancel);

		contentLayout = findViewById(R.id.confirm_dialog_content);
		// This runs inside the constructor, before any subclass field initializers, so subclasses
		// must not give initial values to fields they assign here.
		onCreateContent(contentLayout);

		setOnDismissListener(this);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		if (dismissListener != null) {
			dismissListener.onResult(confirmed);
		}

		// Reset so that the next show of the same dialog starts unconfirmed.
		confirmed = false;
	}

	@Override
	public void onClick(View view) {
		if (view.equals(okButton)) {
			confirmed = true;

			if (buttonListener != null) {
				buttonListener.onConfirm();
			}

			dismiss();
		} else if (view.equals(cancelButton)) {
			confirmed = false;

			if (buttonListener != null) {
				buttonListener.onCancel();
			}

			dismiss();
		}
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void onCreateContent(RelativeLayout contentLayout);

	public void setDialogSize(int width, int height) {
		getWindow().setLayout(width, height);
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setTitleText(int titleResId) {
		titleView.setText(getText(titleResId));
	}

	public void setOkText(int okResId) {
		okButton.setText(getText(okResId));
	}

	public void setOkTextColor(int color) {
		okButton.setTextColor(color);
	}

	public void setCancelText(int cancelResId) {
		cancelButton.setText(getText(cancelResId));
	}

	public void setCancelTextColor(int color) {
		cancelButton.setTextColor(color);
	}

	public void setButtonListener(ButtonListener listener) {
		this.buttonListener = listener;
	}

	public void showDialog() {
		// The width wraps the content, while the height comes from the dialog_height dimension
		// read in setupViews.
		setDialogSize(ActionBar.LayoutParams.WRAP_CONTENT, dialogHeight);

		show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		if (buttonListener != null) {
			buttonListener.onBack();
		}
	}

	protected String getText(int resId) {
		return activity.getString(resId);
	}

}
