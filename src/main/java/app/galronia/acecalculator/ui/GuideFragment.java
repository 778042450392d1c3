/*
 * Shows one of four guide pages, picked by the "page" argument, inside a pager the owner supplies.
 * On each created view it runs a short loading bar, then reveals the user-agreement and privacy
 * links and a finish card. A Handler-driven tick raises progress in steps of 20 until it passes
 * 280, and startLoading, called from onResume, guards so that only one run starts per view. The
 * owner must set viewPager, guideOverlay and mainActivity: the next buttons move the pager, and
 * the finish card fades the overlay away and then uses preferences and the activity to choose the
 * follow-up guide step.
 */
package app.galronia.acecalculator.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.MainActivity;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.view.StartloadingView;

public class GuideFragment extends Fragment {

    /**
     * Stays true until the progress tick passes 280. Together with progress == -1, this lets
     * startLoading run only once per view.
     */
    private boolean progressPending = true;

    // -1 until loading starts, finished once above 280
    private int progress = -1;
    private TextView userAgreementText;
    private TextView andText;
    private TextView privacyLink;
    private TextView privacyText;
    private View loadingLayout;
    private StartloadingView loadingView;
    private ImageView nextButtonOne;
    private ImageView nextButtonTwo;
    private ImageView nextButtonThree;

    /**
     * Assigned by the owner. The finish tap fades and hides this view, so it must be set before
     * the finish card becomes visible.
     */
    public View guideOverlay;
    /**
     * May be null. The overlay still hides, but no preference is written and no follow-up guide
     * runs.
     */
    public MainActivity mainActivity;
    private CardView finishCard;

    /**
     * Bound to the looper of the thread that creates the fragment. progressRunnable reposts itself
     * here until the bar completes.
     */
    private Handler handler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            // The first tick comes 100 ms after start and later ones every 150 ms. Progress
            // reaches 300, the first value above 280, on the 15th tick, about 100 + 14 × 150 =
            // 2200 ms in.
            progress = progress + 20;
            loadingView.setProgress(progress);

            if (progress > 280) {
                loadingLayout.setVisibility(View.GONE);
                privacyLink.setVisibility(View.VISIBLE);
                privacyText.setVisibility(View.VISIBLE);
                finishCard.setVisibility(View.VISIBLE);
                userAgreementText.setVisibility(View.VISIBLE);
                andText.setVisibility(View.VISIBLE);

                // Clearing this and not reposting ends the tick chain for this view.
                progressPending = false;
            } else {
                handler.postDelayed(progressRunnable, 150);
            }
        }
    };
    /**
     * Assigned by the owner. The next buttons move it to indices 1, 2 and 3, which are the second
     * to fourth pages.
     */
    public ViewPager viewPager;


    private View rootView;
    private View pageOne;
    private View pageTwo;
    private View pageThree;
    private View pageFour;


    /**
     * Expected to be "1" to "4". Any other value or null leaves the four page views as the layout
     * declares them.
     */
    private String pageIndex;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null, so the fragment needs a Bundle; a missing "page" key
        // just yields null.
        pageIndex = getArguments().getString("page");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // With a null parent, the inflater does not apply the root's XML layout params.
        View v = inflater.inflate(R.layout.fragment_guide_content, null);
        rootView = v.findViewById(R.id.rootView);

        pageOne = v.findViewById(R.id.page_one);
        pageTwo = v.findViewById(R.id.page_two);
        pageThree = v.findViewById(R.id.page_three);
        pageFour = v.findViewById(R.id.page_four);


        userAgreementText = v.findViewById(R.id.start_user);
        andText = v.findViewById(R.id.start_and);
        privacyLink = v.findViewById(R.id.start_privacy);
        privacyText = v.findViewById(R.id.start_privacy_text);

        // These stay hidden until the loading tick finishes, which a new view runs again.
        progressPending = true;
        progress = -1;
        privacyLink.setVisibility(View.INVISIBLE);
        privacyText.setVisibility(View.INVISIBLE);
        userAgreementText.setVisibility(View.INVISIBLE);
        andText.setVisibility(View.INVISIBLE);

        loadingView = v.findViewById(R.id.loadingview);
        loadingLayout = v.findViewById(R.id.loadingview_layout);

        privacyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opens the privacy address from resources in any app that handles ACTION_VIEW. If
                // none can, the exception is caught and the tap has no effect.
                Uri webpage = Uri.parse(getResources().getString(R.string.privacy_url));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                try {
                    startActivity(webIntent);
                } catch (Exception e) {

                }

            }
        });


        userAgreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Works like the privacy link, but for the user-agreement address.
                Uri webpage = Uri.parse(getResources().getString(R.string.user_url));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                try {
                    startActivity(webIntent);
                } catch (Exception e) {

                }

            }
        });

        nextButtonOne = v.findViewById(R.id.page_one_next);
        nextButtonTwo = v.findViewById(R.id.page_two_next);
        nextButtonThree = v.findViewById(R.id.page_three_next);

        finishCard = v.findViewById(R.id.page_finish);
        // Invisible views take no clicks, so the guide cannot be closed until the loading tick
        // reveals this card.
        finishCard.setVisibility(View.INVISIBLE);

        //next buttons
        nextButtonOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Indices are zero-based, so each next button moves to the page after its own,
                // with a smooth scroll.
                viewPager.setCurrentItem(1, true);
            }
        });

        nextButtonTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, true);
            }
        });


        nextButtonThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3, true);
            }
        });

        finishCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fades the overlay from opaque to transparent over 300 ms. Fill-after keeps it
                // transparent until onAnimationEnd hides it.
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);
                fadeOut.setInterpolator(new FastOutSlowInInterpolator());
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Clearing the held animation before hiding drops the transparent fill, so
                        // the overlay is opaque if it is shown again.
                        guideOverlay.clearAnimation();
                        guideOverlay.setVisibility(View.GONE);

                        if (mainActivity != null) {


                            SharedPreferences prefs = AppApplication.getAppContext().getSharedPreferences(
                                    "profile_setting", Context.MODE_PRIVATE);
                            // from_scan chooses the follow-up. When it is set, the activity shows
                            // its guide after a delay and the flag is cleared, so the next close
                            // takes the else branch. Otherwise the calculator guide plays and the
                            // drawer unlocks. Both branches mark calculator_guide_tag true.
                            if (prefs.getBoolean("from_scan", false) == true) {
                                mainActivity.showGuideDelayed();
                                prefs.edit().putBoolean("from_scan", false).apply();
                                prefs.edit().putBoolean("from_scan", false).commit();
                                prefs.edit().putBoolean("calculator_guide_tag", true).apply();
                                prefs.edit().putBoolean("calculator_guide_tag", true).commit();

                                prefs.edit().putBoolean("need_requestp", true).apply();
                                prefs.edit().putBoolean("need_requestp", true).commit();

                            } else {
                                //from cal tab
                                mainActivity.mainFragment.getCalculatorFragment().playScienceGuide();

                                // Unlocked after the guide closes so the drawer can be opened
                                // again.
                                mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


                                prefs.edit().putBoolean("calculator_guide_tag", true).apply();
                                prefs.edit().putBoolean("calculator_guide_tag", true).commit();
                            }
                        }
                    }

                });

                // Clearing first means a second tap restarts the fade from full opacity.
                guideOverlay.clearAnimation();
                guideOverlay.startAnimation(fadeOut);
            }


        });

        // Exactly one page view stays visible. The match is on exact strings, so "01" or " 1"
        // selects nothing.
        if (pageIndex != null) {
            if (pageIndex.equals("1")) {
                pageOne.setVisibility(View.VISIBLE);
                pageTwo.setVisibility(View.GONE);
                pageThree.setVisibility(View.GONE);
                pageFour.setVisibility(View.GONE);
            } else if (pageIndex.equals("2")) {
                pageOne.setVisibility(View.GONE);
                pageTwo.setVisibility(View.VISIBLE);
                pageThree.setVisibility(View.GONE);
                pageFour.setVisibility(View.GONE);
            } else if (pageIndex.equals("3")) {
                pageOne.setVisibility(View.GONE);
                pageTwo.setVisibility(View.GONE);
                pageThree.setVisibility(View.VISIBLE);
                pageFour.setVisibility(View.GONE);
            } else if (pageIndex.equals("4")) {
                pageOne.setVisibility(View.GONE);
                pageTwo.setVisibility(View.GONE);
                pageThree.setVisibility(View.GONE);
                pageFour.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }

    /**
     * Resets the loader view and any queued tick, sets progress to 0 and posts the first tick 100
     * ms later. Any exception is caught and ends the attempt.
     */
    private void startLoading() {
        try {
            // Only the first resume of a view starts loading. After that, progress is no longer
            // -1, whether the run is still going or finished.
            if (progressPending == true && progress == -1) {

                loadingLayout.setVisibility(View.VISIBLE);

                loadingView.cancelAnimations();
                // Dropping pending ticks before posting keeps a single 150 ms chain running.
                handler.removeCallbacks(progressRunnable);
                progress = 0;
                loadingView.startAnimations();
                loadingView.setProgress(0);
                handler.postDelayed(progressRunnable, 100);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the guard starts the bar only on the first resume after each
        // onCreateView.
        startLoading();
    }

}
