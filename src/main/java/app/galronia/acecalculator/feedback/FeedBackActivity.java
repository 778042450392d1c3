/*
 * Lets the user pick one of four feedback categories, type a message, and pass the composed report
 * to an email app. onCreate binds the views with ButterKnife, applies either the stored app
 * language or the system locale to the resources, and then wires the listeners. The four option
 * handlers share the boolean flags, and sendFeedback later reads them to build the message body. A
 * text watcher enables the send icon only while the message is non-empty. onResume and onPause
 * keep AppApplication.isFront in step with whether this screen is in the foreground.
 */
package app.galronia.acecalculator.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

/**
 * Serves as the click listener for both the toolbar and the send icon, and onClick tells them
 * apart by view id.
 */
public class FeedBackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The send icon starts disabled at half alpha, and the text watcher turns it on and off from
     * then on.
     */
    @BindView(R.id.toolbar_menu_send)
    ImageView mSendView;

    @BindView(R.id.feedback_content)
    EditText mFeedbackEdit;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.btn_crash_option_select)
    ImageView mCrashSelect;
    @BindView(R.id.btn_ads_option_select)
    ImageView mAdsSelect;
    @BindView(R.id.btn_suggest_option_select)
    ImageView mSuggestSelect;
    @BindView(R.id.btn_other_option_select)
    ImageView mOtherSelect;

    @BindView(R.id.btn_crash_option)
    View mCrashView;
    @BindView(R.id.btn_ads_option)
    View mAdsView;
    @BindView(R.id.btn_suggest_option)
    View mSuggestView;
    @BindView(R.id.btn_other_option)
    View mOtherView;

    /**
     * After any option click exactly one of these flags is true. All four stay false until the
     * user picks one, and then the body has no type line.
     */
    private boolean crashChecked = false;
    private boolean adsChecked = false;
    private boolean suggestChecked = false;
    private boolean otherChecked = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application,
     * start this screen.
     */
    public static Intent createIntent(final Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Binding has to come before setupListeners, because every listener reads these bound
        // fields; FeedBackActivity_ViewBinding fills them.
        ButterKnife.bind(this);

        // The value "default" means the system locale is kept. Any other stored value is used as a
        // language code for new Locale. The updated configuration affects later resource lookups,
        // such as the getText calls for the type labels and the subject in sendFeedback.
        if (AppSettings.getInstance().getLanguage().equals("default")) {
            //系统语言
            Locale myLocale = Locale.getDefault();
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = myLocale;
            getResources().updateConfiguration(config, dm);
        }else {
            Locale myLocale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = myLocale;
            getResources().updateConfiguration(config, dm);
        }

        setupListeners();
    }

    private void setupListeners() {
        // Each option handler turns its own indicator on and the other three off, and sets the
        // flags the same way, so the options act like a radio group.
        mCrashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCrashSelect.setImageResource(R.drawable.option_on);
                mAdsSelect.setImageResource(R.drawable.option_off);
                mSuggestSelect.setImageResource(R.drawable.option_off);
                mOtherSelect.setImageResource(R.drawable.option_off);

                crashChecked = true;
                adsChecked = false;
                suggestChecked = false;
                otherChecked = false;
            }
        });

        mAdsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCrashSelect.setImageResource(R.drawable.option_off);
                mAdsSelect.setImageResource(R.drawable.option_on);
                mSuggestSelect.setImageResource(R.drawable.option_off);
                mOtherSelect.setImageResource(R.drawable.option_off);

                crashChecked = false;
                adsChecked = true;
                suggestChecked = false;
                otherChecked = false;
            }
        });

        mSuggestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCrashSelect.setImageResource(R.drawable.option_off);
                mAdsSelect.setImageResource(R.drawable.option_off);
                mSuggestSelect.setImageResource(R.drawable.option_on);
                mOtherSelect.setImageResource(R.drawable.option_off);

                crashChecked = false;
                adsChecked = false;
                suggestChecked = true;
                otherChecked = false;
            }
        });

        mOtherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCrashSelect.setImageResource(R.drawable.option_off);
                mAdsSelect.setImageResource(R.drawable.option_off);
                mSuggestSelect.setImageResource(R.drawable.option_off);
                mOtherSelect.setImageResource(R.drawable.option_on);

                crashChecked = false;
                adsChecked = false;
                suggestChecked = false;
                otherChecked = true;
            }
        });

        // Both the keyboard's send action and a hardware Enter press go through the send icon's
        // click path, while it is enabled. The event is null for plain IME actions, hence the null
        // check.
        mFeedbackEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mSendView.isEnabled()) mSendView.performClick();
                    // The action is reported as handled even when the icon is disabled, so an
                    // empty message sends nothing.
                    handled = true;
                }
                return handled;
            }
        });

        mFeedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text enables sending, including text made only of spaces.
                if (editable != null && !editable.toString().isEmpty()) {
                    mSendView.setAlpha(1f);
                    mSendView.setEnabled(true);
                } else {
                    mSendView.setAlpha(0.5f);
                    mSendView.setEnabled(false);
                }
            }
        });

        // The watcher runs only when the text changes, so the disabled state for an initially
        // empty field has to be set here.
        mSendView.setAlpha(0.5f);
        mSendView.setEnabled(false);
        mSendView.setOnClickListener(this);
        mToolbar.setOnClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        // A tap on the toolbar closes the screen without sending. A tap on the send icon builds
        // and launches the email.
        switch (view.getId()) {
            case R.id.toolbar:
                finish();
                break;
            case R.id.toolbar_menu_send:
                sendFeedback();
                break;
            default:
                break;
        }
    }

    private void sendFeedback() {
        try {
            // The type line is added only when a flag is set, and at most one flag can be true.
            // With the ads option and the text "hi", the body begins "Feedback type : <ads
            // label>", a blank line, "Feedback : hi", two blank lines, then the language, model
            // and SDK lines.
            StringBuffer writer = new StringBuffer();
            if (adsChecked || crashChecked
                    || suggestChecked || otherChecked) {
                writer.append("Feedback type : ");
                if (adsChecked) {
                    writer.append(getText(R.string.feedback_type_ads) + "\n");
                    writer.append("\n");
                }
                if (crashChecked) {
                    writer.append(getText(R.string.feedback_type_crash) + "\n");
                    writer.append("\n");
                }
                if (suggestChecked) {
                    writer.append(getText(R.string.feedback_type_suggest) + "\n");
                    writer.append("\n");
                }
                if (otherChecked) {
                    writer.append(getText(R.string.feedback_type_other) + "\n");
                    writer.append("\n");
                }
            }

            // The keyboard is hidden before this screen hands off to the email app.
            final InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mFeedbackEdit.getWindowToken(),0);

            writer.append("Feedback : " + mFeedbackEdit.getText().toString() + "\n")
                    .append("\n")
                    .append("\n")
                    .append("Language : " + Locale.getDefault().getLanguage() + "\n")
                    .append("Phone Model : " + Build.MODEL + "\n")
                    .append("System Version : " + Build.VERSION.SDK + "\n");

            // ACTION_SENDTO with a mailto URI is answered only by apps that handle mailto, usually
            // email clients. The subject is the app name, " v", the version name and " Feedback".
            Intent email = new Intent(Intent.ACTION_SENDTO);
            Uri data = Uri.parse("mailto:feedback@calculator.example");
            email.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.app_name) + " v" + com.talrabex.device.DeviceUtils.getVersionName(this) + " Feedback");
            email.putExtra(Intent.EXTRA_TEXT, writer.toString());
            email.setData(data);
            // If no app accepts the intent, startActivity throws and finish is skipped, so the
            // user stays on this screen with the message still in the field.
            startActivity(email);
            finish();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared foreground flag is cleared here and set again in onResume.
        AppApplication.isFront = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }

}
