/*
 * Shows a title, a message and OK and Cancel buttons in a dialog fragment configured by chained
 * setters. The setters only store values, and onCreateView reads them once, so they must be called
 * before the fragment creates its view. Each button calls its optional listener and then
 * dismisses. onDismiss lets the framework handle the dismissal first, then forwards to an optional
 * DismissListener.
 */
package app.galronia.acecalculator.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.galronia.acecalculator.R;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Null by default, which skips the card recoloring in onCreateView. When set, it must be a
     * string that Color.parseColor accepts, or that call throws.
     */
    private String backgroundColor = null;
    private CardView rootLayout;

    private boolean hideCancel = false;

    private String title;
    private TextView titleView;

    private String message;
    private TextView messageView;

    private String okText;
    private TextView okButton;
    private View.OnClickListener positiveListener;

    private String cancelText;
    private TextView cancelButton;
    private View.OnClickListener negativeListener;


    public static PermissionDialogFragment newInstance() {
        return new PermissionDialogFragment();
    }

    public PermissionDialogFragment() {
    }

    @Override
    public void onResume() {
        // Clears the window's own background so that only the inflated layout draws one.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before the dialog's content is set, which happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_permission, null);
        rootLayout = view.findViewById(R.id.root_layout);
        titleView = view.findViewById(R.id.title);
        // A null or empty title hides the view instead of leaving a blank line; the message below
        // follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        messageView = view.findViewById(R.id.message);
        // Lets a long message scroll inside its own view.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        okButton = view.findViewById(R.id.ok);
        // Empty or null button text falls back to a fixed label, as the Cancel button does below.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        } else {
            okButton.setText("OK");
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }

                dismiss();
            }
        });

        cancelButton = view.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText("Cancel");
        }

        // When the button is hidden, no click listener is attached, so the negative listener is
        // never called.
        if (hideCancel) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(view);
                    }

                    dismiss();
                }
            });
        }

        if (rootLayout != null && backgroundColor != null) {
            rootLayout.setCardBackgroundColor(Color.parseColor(backgroundColor));

            // Only an exact match of this string turns all four texts white; any other background
            // keeps the layout's text colors.
            if (backgroundColor != null && backgroundColor.equals("#303030")) {
                titleView.setTextColor(Color.WHITE);
                messageView.setTextColor(Color.WHITE);

                okButton.setTextColor(Color.WHITE);
                cancelButton.setTextColor(Color.WHITE);
            }
        }

        return view;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * Returns this so calls can be chained, for example newInstance().setTitle(t).setMessage(m).
     */
    public PermissionDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionDialogFragment setMessage(String msg) {
        this.message = msg;
        return this;
    }

    /**
     * A null listener is allowed, in which case the button only dismisses.
     */
    public PermissionDialogFragment setPositiveButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * The negative listener runs only from the Cancel button, before dismissal.
     */
    public PermissionDialogFragment setNegativeButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.negativeListener = listener;
        return this;
    }

    private DismissListener dismissListener;


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface DismissListener {
        public void onDismissed();
    }
}
