/*
 * Fills the base confirm frame with two message lines and exposes setters for their text, size and
 * color.
 */
package app.galronia.acecalculator.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.R;

public class ConfirmScreenDialog extends BaseConfirmDialog {
    /**
     * These fields have no initializers because onCreateContent assigns them during the base
     * constructor; an initializer would run afterwards and overwrite them.
     */
    protected ViewGroup contentGroup;

    protected TextView firstMessageView;

    protected TextView secondMessageView;

    public ConfirmScreenDialog(Activity activity) {
        super(activity);
    }

    @Override
    void onCreateContent(RelativeLayout contentLayout) {
        // With attachToRoot set to true, inflate returns the parent, so contentGroup is
        // contentLayout itself, now holding the inflated views.
        contentGroup = (ViewGroup) LayoutInflater.from(activity).inflate(
                R.layout.dialog_confirm_screen_layout, contentLayout, true);

        firstMessageView = contentGroup.findViewById(R.id.text_message1);
        secondMessageView = contentGroup.findViewById(R.id.text_message2);
    }

    public void setFirstMessage(String msg){
        firstMessageView.setText(msg);
    }

    public void setSecondMessageText(int msgResId) {
        secondMessageView.setText(getText(msgResId));
    }

    public void setSecondMessageSize(int unit, float txsize) {
        secondMessageView.setTextSize(unit, txsize);
    }

    public void setSecondMessageColor(int color) {
        secondMessageView.setTextColor(color);
    }

}
