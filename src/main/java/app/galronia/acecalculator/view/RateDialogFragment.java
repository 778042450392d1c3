/*
 * Shows a rating prompt with five tappable stars, a rate button and OK and Cancel labels,
 * configured by chained setters that onCreateView reads once. After the first resume, a delayed
 * guide animation sweeps a hand over the stars and lights them as it passes. When it ends, it
 * turns every star off and hides the hand. Tapping a star lights it and every star before it. Only
 * the fifth star shows the rate button and switches the OK text to a second color; the other stars
 * hide the button. The rate button calls the listener given to setNegativeButton and OK calls the
 * positive one, and both then dismiss.
 */
package app.galronia.acecalculator.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.DimenUtils;

public class RateDialogFragment extends DialogFragment {

    /**
     * When true, the rate button is hidden and gets no click listener.
     */
    private boolean hideRateButton = false;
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


    private View rateButton;
    private boolean sweepStarted = false;

    private ImageView handGuide;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    public RateDialogFragment() {
    }

    @Override
    public void onResume() {
        // Clears the window's own background so that only the inflated layout draws one. This runs
        // on every resume, unlike the sweep below.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onResume();

        // The sweep starts 400 ms after the first resume only, so a rating chosen before the app
        // went to the background stays.
        if (sweepStarted) return;
        sweepStarted = true;
        // startRateAnimation uses the views that onCreateView assigned, and those views already
        // exist by the time the fragment resumes.
        AppApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                startRateAnimation();
            }
        }, 400);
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

        View view = inflater.inflate(R.layout.dialog_rate_layout, null);

        titleView = view.findViewById(R.id.title);
        // A null or empty title or message hides its view, and empty button text falls back to a
        // fixed label.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        rateButton = view.findViewById(R.id.btn_rate);

        messageView = view.findViewById(R.id.message);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }

        okButton = view.findViewById(R.id.ok);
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

        // Only the text is set here; this class attaches no click listener to this button.
        cancelButton = view.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        } else {
            cancelButton.setText("Cancel");
        }

        if (hideRateButton) {
            rateButton.setVisibility(View.GONE);
        } else {
            // The rate button reports to the negative listener rather than the positive one, then
            // dismisses.
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(view);
                    }

                    dismiss();
                }
            });
        }

        // Each field is paired with the id of the same position. The assignment order does not
        // matter, because all of them are set before any listener or animation runs.
        handGuide = view.findViewById(R.id.rate_hand_guide);
        starOne = view.findViewById(R.id.start_one);
        starTwo = view.findViewById(R.id.start_two);
        starFive = view.findViewById(R.id.start_five);
        starFour = view.findViewById(R.id.start_four);
        starThree = view.findViewById(R.id.start_three);

        // Each star listener hides the rate button, sets the OK text color and lights the stars up
        // to its own. For example, tapping star three leaves stars one to three on and stars four
        // and five off.
        starOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateButton != null) {
                    rateButton.setVisibility(View.GONE);
                }
                if (okButton != null) {
                    // Only a rating below five uses this color; starFive's listener sets the other
                    // value and shows the rate button again.
                    okButton.setTextColor(Color.parseColor("#666666"));
                }
                starOne.setImageResource(R.drawable.rate_star_on);
                starTwo.setImageResource(R.drawable.rate_star_off);
                starThree.setImageResource(R.drawable.rate_star_off);
                starFour.setImageResource(R.drawable.rate_star_off);
                starFive.setImageResource(R.drawable.rate_star_off);
            }
        });
        starTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateButton != null) {
                    rateButton.setVisibility(View.GONE);
                }
                if (okButton != null) {
                    okButton.setTextColor(Color.parseColor("#666666"));
                }
                starOne.setImageResource(R.drawable.rate_star_on);
                starTwo.setImageResource(R.drawable.rate_star_on);
                starThree.setImageResource(R.drawable.rate_star_off);
                starFour.setImageResource(R.drawable.rate_star_off);
                starFive.setImageResource(R.drawable.rate_star_off);
            }
        });
        starThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateButton != null) {
                    rateButton.setVisibility(View.GONE);
                }
                if (okButton != null) {
                    okButton.setTextColor(Color.parseColor("#666666"));
                }
                starOne.setImageResource(R.drawable.rate_star_on);
                starTwo.setImageResource(R.drawable.rate_star_on);
                starThree.setImageResource(R.drawable.rate_star_on);
                starFour.setImageResource(R.drawable.rate_star_off);
                starFive.setImageResource(R.drawable.rate_star_off);
            }
        });
        starFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateButton != null) {
                    rateButton.setVisibility(View.GONE);
                }
                if (okButton != null) {
                    okButton.setTextColor(Color.parseColor("#666666"));
                }
                starOne.setImageResource(R.drawable.rate_star_on);
                starTwo.setImageResource(R.drawable.rate_star_on);
                starThree.setImageResource(R.drawable.rate_star_on);
                starFour.setImageResource(R.drawable.rate_star_on);
                starFive.setImageResource(R.drawable.rate_star_off);
            }
        });
        starFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateButton != null) {
                    // A five-star tap restores the rate button that lower ratings hide.
                    rateButton.setVisibility(View.VISIBLE);
                }
                if (okButton != null) {
                    okButton.setTextColor(Color.parseColor("#c6c6c6"));
                }
                starOne.setImageResource(R.drawable.rate_star_on);
                starTwo.setImageResource(R.drawable.rate_star_on);
                starFive.setImageResource(R.drawable.rate_star_on);
                starFour.setImageResource(R.drawable.rate_star_on);
                starThree.setImageResource(R.drawable.rate_star_on);
            }
        });

        return view;
    }

    private void startRateAnimation() {
        // Starts a property animation of the hand toward offset 0, while the ValueAnimator below
        // also sets its offset on every frame.
        handGuide.animate().translationX(0);

        // Runs from 0 to 1 over 1200 ms and repeats once, so the sweep plays twice, about 2400 ms
        // in all, before onAnimationEnd.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1200);
        animator.setRepeatCount(1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // Each frame passes the animated fraction, for example 0.5 halfway through a pass.
                updateStars((Float) anim.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Turns all stars off so the guide leaves no rating selected; a star tapped during
                // the sweep is also reset here.
                starOne.setImageResource(R.drawable.rate_star_off);
                starTwo.setImageResource(R.drawable.rate_star_off);
                starFive.setImageResource(R.drawable.rate_star_off);
                starFour.setImageResource(R.drawable.rate_star_off);
                starThree.setImageResource(R.drawable.rate_star_off);

                handGuide.clearAnimation();
                // The hand stays hidden afterwards, since onDismiss only resets its offset.
                handGuide.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    // Moves the hand guide across the stars and lights each star as it passes.
    private void updateStars(float value) {
        // The travel distance is four star widths. For example, with 60 px stars the hand moves
        // 240 px in total and sits at 120 px when value is 0.5.
        float translationX = starFive.getWidth() * 4.0f;
        // Before layout the width is 0, so a fixed distance of 90 dp is used instead.
        if (translationX <= 0) {
            translationX = DimenUtils.dpToPx(AppApplication.getAppContext(), 90.0f);
        }

        handGuide.setTranslationX(translationX * value);

        // Star one is never changed here. Stars two to five light at 0.1, 0.3, 0.5 and 0.7, so at
        // 0.4 stars two and three are on and stars four and five are off.
        if (value >= 0.1f) {
            starTwo.setImageResource(R.drawable.rate_star_on);
        } else {
            starTwo.setImageResource(R.drawable.rate_star_off);
        }

        if (value >= 0.3f) {
            starThree.setImageResource(R.drawable.rate_star_on);
        } else {
            starThree.setImageResource(R.drawable.rate_star_off);
        }

        if (value >= 0.5f) {
            starFour.setImageResource(R.drawable.rate_star_on);
        } else {
            starFour.setImageResource(R.drawable.rate_star_off);
        }

        if (value >= 0.7f) {
            starFive.setImageResource(R.drawable.rate_star_on);
        } else {
            starFive.setImageResource(R.drawable.rate_star_off);
        }
    }

    /**
     * Only forwards to the framework, which decides whether back presses and outside touches close
     * the dialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * The setters store values for onCreateView and return this for chaining, so they must be
     * called before the view is created.
     */
    public RateDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public RateDialogFragment setMessage(String msg) {
        this.message = msg;
        return this;
    }

    /**
     * The positive listener runs from the OK button before dismissal, and null is allowed.
     */
    public RateDialogFragment setPositiveButton(String text, View.OnClickListener listener) {
        this.okText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * The listener given here is attached to the rate button, not to the Cancel button.
     */
    public RateDialogFragment setNegativeButton(String text, View.OnClickListener listener) {
        this.cancelText = text;
        this.negativeListener = listener;
        return this;
    }

    private DismissListener dismissListener;


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Returns the hand to its starting offset and stops any view animation on it.
        handGuide.setTranslationX(0);
        handGuide.clearAnimation();

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    public interface DismissListener {
        public void onDismissed();
    }
}
