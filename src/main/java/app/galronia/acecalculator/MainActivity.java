/*
 * Runs the app's main screen: a navigation drawer, the main tab fragment in a pager, a first-run
 * guide pager, and a scan-guide overlay that plays a looping GIF. onCreate applies the chosen
 * locale and builds the views through initViews. It then calls checkGuideState to lock the drawer
 * and show the guide, or to request permissions. It also registers a home-key receiver and an
 * "UpdateUI" receiver, and updates the per-day open counter that shouldShowRateDialog reads. The
 * static currentActivity and isAppHidden are shared state that the lifecycle callbacks keep
 * setting. Back presses close overlays and return to page 0 before offering the rate dialog or a
 * two-press exit.
 */
package app.galronia.acecalculator;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.galronia.acecalculator.ads.AppInfo;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.HomeKeyReceiver;
import app.galronia.acecalculator.ads.PermissionHelper;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.cal.view.CalculatorViewPager;
import app.galronia.acecalculator.feedback.FeedBackActivity;
import app.galronia.acecalculator.services.NotificationService;
import app.galronia.acecalculator.ui.CustomViewPager;
import app.galronia.acecalculator.ui.FragmentListPagerAdapter;
import app.galronia.acecalculator.ui.GuideFragment;
import app.galronia.acecalculator.ui.MainTabFragment;
import app.galronia.acecalculator.ui.MenuAboutActivity;
import app.galronia.acecalculator.ui.SettingsActivity;
import app.galronia.acecalculator.view.PermissionDialogFragment;
import app.galronia.acecalculator.view.RateDialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andexert.library.RippleView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends FragmentActivity {
    /**
     * Created in onCreate and unregistered in onDestroy; it stays null if construction threw, and
     * the null check in onDestroy covers that case.
     */
    private HomeKeyReceiver homeKeyReceiver = null;//离开应用的回调广播
    /**
     * Static, so the one-second debounce in onClickListenerHistory is shared by every instance of
     * this activity.
     */
    private static long lastClickTime;
    public View guideView, guideScanView;
    private GifImageView gifImageView;
    private TextView guideButton;
    /**
     * Taken from gifImageView's drawable in initViews; showGuideDelayed starts it, and the guide
     * button stops and rewinds it.
     */
    private GifDrawable guideGif;
    private RelativeLayout menuLayout;

    public CalculatorViewPager guidePager;
    private FragmentListPagerAdapter guidePagerAdapter;

    /**
     * fragmentList stays null until ensureFragments fills it; guideFragments is created here and
     * ends up holding the single GuideFragment.
     */
    private List<Fragment> fragmentList,guideFragments =  new ArrayList<Fragment>();;
    public MainTabFragment mainFragment;
    public DrawerLayout drawerLayout;
    /**
     * Set true when the drawer opens. Menu buttons that navigate elsewhere set it false, so the
     * onDrawerClosed check does not pop the scan guide over the screen they open.
     */
    private boolean shouldCheckScanGuide = true;
    private FrameLayout mainLayout;

    @BindView(R.id.main_pager)
    CustomViewPager mMainPager;
    @BindView(R.id.btn_settings)
    RippleView mBtnSettings;
    @BindView(R.id.btn_news)
    RippleView mBtnNews;
    @BindView(R.id.btn_feedback)
    RippleView mBtnFeedback;
    @BindView(R.id.btn_rate)
    RippleView mBtnRate;
    @BindView(R.id.btn_about)
    RippleView mBtnAbout;

    /**
     * Shown by the news button only when non-null and loaded; onStop clears it.
     */
    private InterstitialAd interstitialAd = null;//插屏广告

    protected void initViews(Bundle savedInstanceState) {
        setupStatusBar();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        //初始化drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        menuLayout = findViewById(R.id.rl_menu);
        mainLayout = findViewById(R.id.main_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shifts the main content by the drawer's visible width so the content slides
                // along with it. For example, a 300 px drawer at offset 0.5 moves mainLayout 150
                // px.
                int width = drawerView.getWidth();
                mainLayout.setTranslationX(width * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                shouldCheckScanGuide = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    // The guide shows once: from_scan is cleared before scheduling. The 300 ms
                    // delay plus the 500 ms inside showGuideDelayed makes the overlay appear about
                    // 800 ms after the drawer closes.
                    if (shouldCheckScanGuide) {
                        SharedPreferences sp = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
                        boolean scanFlag = sp.getBoolean("from_scan", false);
                        boolean isShow = sp.getBoolean("is_show_scan", false);
                        if (scanFlag && !isShow) {
                            sp.edit().putBoolean("from_scan", false).apply();
                            sp.edit().putBoolean("from_scan", false).commit();
                            AppApplication.postToMainDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) currentActivity).showGuideDelayed();
                                }
                            }, 300);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        //设置drawer内的layout事件监听（有Ripple动效）
        mBtnSettings.setRippleDuration(90);
        mBtnSettings.setRippleColor(R.color.pressed_color_light);
        mBtnSettings.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    // Cleared before closeDrawer so the resulting onDrawerClosed skips the
                    // scan-guide check while SettingsActivity opens.
                    shouldCheckScanGuide = false;
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawer(GravityCompat.START);
                } catch (Exception e) {
                }
            }
        });
        mBtnNews.setRippleDuration(90);
        mBtnNews.setRippleColor(R.color.pressed_color_light);
        mBtnNews.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    // Page 3 is selected at once. When an interstitial is shown, the drawer close
                    // and the page selection run again 300 ms later, and only then is
                    // shouldCheckScanGuide cleared.
                    getMainFragment().selectPage(3);
                    //显示插屏广告
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AppApplication.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                shouldCheckScanGuide = false;
                                drawerLayout.closeDrawer(GravityCompat.START);
                                getMainFragment().selectPage(3);
                            }
                        }, 300);
                    } else {
                        //关闭drawer
                        shouldCheckScanGuide = false;
                        drawerLayout.closeDrawer(GravityCompat.START);
                        getMainFragment().selectPage(3);
                    }
                } catch (Exception e) {
                }
            }
        });
        mBtnFeedback.setRippleDuration(90);
        mBtnFeedback.setRippleColor(R.color.pressed_color_light);
        mBtnFeedback.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    shouldCheckScanGuide = false;
                    Intent intent = new Intent(MainActivity.this, FeedBackActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawer(GravityCompat.START);
                } catch (Exception e) {
                }
            }
        });
        mBtnRate.setRippleDuration(90);
        mBtnRate.setRippleColor(R.color.pressed_color_light);
        mBtnRate.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    shouldCheckScanGuide = false;
                    drawerLayout.closeDrawer(GravityCompat.START);
                    // Passing true makes this dialog dismissable. Like the back-press path,
                    // showRateDialog increments RATE_DIALOG_SHOWN_TIMES and stamps today's day
                    // index.
                    showRateDialog(true);//显示评论提示框
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mBtnAbout.setRippleDuration(90);
        mBtnAbout.setRippleColor(R.color.pressed_color_light);
        mBtnAbout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                try {
                    shouldCheckScanGuide = false;
                    Intent intent = new Intent(MainActivity.this, MenuAboutActivity.class);
                    startActivity(intent);
                    drawerLayout.closeDrawer(GravityCompat.START);
                } catch (Exception e) {
                }
            }
        });
        //calculator指南动画
        guideView = findViewById(R.id.guide_view);
        guideScanView = findViewById(R.id.guide_scan_view);
        gifImageView = findViewById(R.id.gifview);
        guideButton = findViewById(R.id.btn_guide);
        // The cast requires the layout's GifImageView to hold a GifDrawable. The GIF gets 999
        // loops but stays stopped until showGuideDelayed starts it.
        guideGif = (GifDrawable) gifImageView.getDrawable();
        guideGif.setLoopCount(999);
        guideGif.stop();
        //calculator指南按钮的线上效果
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the scan guide and unlocks the drawer. It stores
                // scan_show_guide=false, so later scan taps in onClickListenerHistory check camera
                // and storage permissions instead of going straight to page 2, then it opens page
                // 2.
                guideScanView.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                guideGif.stop();
                guideGif.reset();
                SharedPreferences sp = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
                sp.edit().putBoolean("scan_show_guide", false).apply();
                sp.edit().putBoolean("scan_show_guide", false).commit();
                getMainFragment().selectPage(2);
            }
        });

        // The guide pager holds one GuideFragment with page argument "4". The pager, overlay and
        // activity are handed to it through its public fields rather than arguments.
        guidePager = findViewById(R.id.guide_pager);
        //calculator 指南pager
        guidePagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page", "4");

        fragment.setArguments(bundle);
        fragment.viewPager = guidePager;
        fragment.guideOverlay = guideView;
        fragment.mainActivity = this;
        guideFragments.add(fragment);
        // setFragments replaces the list given to the constructor before the adapter is attached,
        // so the guide pager shows only guideFragments.
        guidePagerAdapter.setFragments(guideFragments);
        guidePagerAdapter.notifyDataSetChanged();
        guidePager.setAdapter(guidePagerAdapter);

        // ensureFragments creates mainFragment first. The loop then removes any fragment the
        // support manager already holds, such as ones restored from saved state, so the main pager
        // starts with the fresh mainFragment.
        ensureFragments();
        for (Fragment heldFragment : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(heldFragment).commit();
        }
        mMainPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied right after super.onCreate, before any view exists, so the window's input-method
        // behaviour is fixed from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        currentActivity = this;
        // "default" keeps the device locale; any other value is treated as a language code, e.g.
        // "fr" gives new Locale("fr"). The locale is set before initViews so the inflated layout
        // uses the matching strings.
        if (AppSettings.getInstance().getLanguage().equals("default")) {
            Locale locale = Locale.getDefault();
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        } else {
            Locale locale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config = getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }

        // checkGuideState reads drawerLayout, guideView, guidePager and mainFragment, so it must
        // run after initViews has set them.
        initViews(savedInstanceState);
        checkGuideState();
        try {
            //注册home监听器
            homeKeyReceiver = new HomeKeyReceiver(this, new HomeKeyReceiver.HomeKeyCallback() {
                @Override
                public void onHomeKey() {
                    // isAppHidden is set true when the user leaves the app and false in onStart
                    // and onResume.
                    isAppHidden = true;
                    currentActivity = MainActivity.this;
                    try {

                        if (NotificationService.learning) {
                            Intent cIntent = new Intent("LearnSlientEnd");
                            cIntent.putExtra("receive", "broadcast");
                            cIntent.setPackage(getPackageName());
                            sendBroadcast(cIntent);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLock() {

                }

                @Override
                public void onRecentApps() {

                }
            });
        } catch (Exception e) {
        }

        try {
            // Days since the epoch in UTC: 172,800,000 ms gives day 2. A new day resets
            // OPEN_APP_CNT_PER_DAY to 1; otherwise each onCreate adds one. shouldShowRateDialog
            // compares this counter against 5.
            long currentDay = System.currentTimeMillis() / (1000 * 3600 * 24);
            long currentStoreDay = PreferenceStore.getInstance("default_sharepreferences_file_name").getLong("CURRENT_DAY", new Long[]{0L});
            if (currentStoreDay < currentDay) {
                //let current day store equal to currentDay,and let open app count in currentDay equal to 1.
                PreferenceStore.getInstance("default_sharepreferences_file_name").putLong("CURRENT_DAY", currentDay);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt("OPEN_APP_CNT_PER_DAY", 1);
            } else {
                //just increase open count
                int openCount = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("OPEN_APP_CNT_PER_DAY", 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt("OPEN_APP_CNT_PER_DAY", (openCount + 1));
            }
            AppApplication.updateIfDue();
        } catch (Exception e) {
        }
        try {
            SharedPreferences sp = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
            // noti_auto only ever moves from false to true here, once notification access is
            // detected; nothing in this method clears it.
            boolean isAutoRecord = sp.getBoolean("noti_auto", false);
            if (!isAutoRecord) {
                boolean isOpen = AppInfo.isNotiEnabled();//判断是否打开了使用通知访问权限
                if (isOpen) {
                    sp.edit().putBoolean("noti_auto", true).apply();
                    sp.edit().putBoolean("noti_auto", true).commit();
                }
            }
        } catch (Exception e) {
        }
        // Paired with unregisterReceiver in onDestroy.
        registerScreenReceiver();
    }

    /**
     * Adds 500 ms before revealing the scan overlay and starting the GIF; callers may add their
     * own delay on top.
     */
    public void showGuideDelayed() {
        AppApplication.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                guideScanView.setVisibility(View.VISIBLE);
                guideGif.start();
            }

        }, 500);
    }

    protected void checkGuideState() {
        // A launch intent with switch=2 jumps straight to page 2 and skips both the first-run
        // guide and the permission request. mainFragment is already set by initViews.
        if (getIntent() != null && getIntent().getIntExtra("switch", -1) == 2) {
            if (mainFragment != null) {
                mainFragment.selectPage(2);
            }
        } else {
            // Until calculator_guide_tag is stored as true, the drawer is locked shut and the
            // guide overlay covers the screen. After that, storage and camera are requested with
            // code -1, which onRequestPermissionsResult does not handle.
            SharedPreferences preferences = getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
            boolean shouldGuideShow = !preferences.getBoolean("calculator_guide_tag", false);
            if (shouldGuideShow) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                guideView.setVisibility(View.VISIBLE);
                guidePager.setVisibility(View.VISIBLE);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                String[] permission = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};
                PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                    }
                }, permission, -1);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it; checkGuideState is not run again
        // here, so a new switch extra has no effect until the next onCreate.
        setIntent(intent);
        currentActivity = this;
        try {
            // Harmless on repeat: ensureFragments only builds the fragment list when it is still
            // null.
            ensureFragments();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentActivity = this;
        // isFront is false while paused and set true again in onResume.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppHidden = false;
        // Forwards the resume to mainFragment directly, in addition to the fragment's own
        // lifecycle.
        if (mainFragment != null) mainFragment.onResume();
        AppApplication.isFront = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Half a second after each start, a "LearnSlient" broadcast limited to this package is
        // sent. The home-key callback and onDestroy send the matching "LearnSlientEnd".
        isAppHidden = false;
        try {
            AppApplication.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent notifyIntent = new Intent("LearnSlient");
                    notifyIntent.putExtra("receive", "broadcast");
                    notifyIntent.setPackage(AppApplication.getAppContext().getPackageName());
                    sendBroadcast(notifyIntent);
                }
            }, 500);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentActivity = this;
        //清理插屏广告
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentActivity is cleared, but only on destroy; the pause and stop callbacks keep
        // pointing it at this instance.
        currentActivity = null;
        isAppHidden = true;
        try {
            Intent cIntent = new Intent("LearnSlientEnd");
            cIntent.putExtra("receive", "broadcast");
            cIntent.setPackage(getPackageName());
            sendBroadcast(cIntent);
        } catch (Exception e) {
        }
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }
        }

        if (homeKeyReceiver != null) {
            homeKeyReceiver.unregister();
        }
    }

    /**
     * 设置透明状态栏
     */
    private void setupStatusBar() {
        Window window = getWindow();
        // From Lollipop, the status bar is made transparent and the layout extends under it. On
        // KitKat, the translucent-status flag is used with immersive layout flags. Older versions
        // get neither.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 创建mainFragment
     */
    private void ensureFragments() {
        // Creates mainFragment and its one-item list only on the first call, so later calls such
        // as the one in onNewIntent keep the same instance.
        if (fragmentList == null) {
            fragmentList = new ArrayList<Fragment>();
            mainFragment = MainTabFragment.newInstance(false);
            mainFragment.mainActivity = this;
            fragmentList.add(mainFragment);
        }
    }

    /**
     * Read only by onBackPressed to decide whether a second press within 2.5 s exits.
     */
    private long lastBackPressTime = 0;//记录上一次返回键的动作时间

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while the first-run guide overlay is visible. Otherwise the
        // first matching case in this chain wins: scan overlay, camera preview, camera result,
        // calculator overlay, pages 1 to 3, then the exit logic.
        if (guideView == null || guideView.getVisibility() != View.VISIBLE) {
            if (mainFragment.currentPage == 0 && guideScanView != null && guideScanView.getVisibility() == View.VISIBLE) {
                try {
                    guideScanView.setVisibility(View.GONE);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mainFragment.getCalculatorFragment().resetScan();
                } catch (Exception e) {
                }
            } else if (mainFragment.getCameraFragment().isPreviewShowing()) {
                //关闭相机启动后的预览
                mainFragment.getCameraFragment().hidePreview();
            } else if (mainFragment.getCameraFragment().isResultShowing()) {
                //关闭相机解析后的结果页
                mainFragment.getCameraFragment().hideResult();
            } else if (mainFragment.getCalculatorFragment().hasOverlay()) {
                //关闭历史记录页
                mainFragment.getCalculatorFragment().clearOverlay();
            } else if (mainFragment.currentPage == 1) {
                mainFragment.selectPage(0);
            } else if (mainFragment.currentPage == 2) {
                //关闭扫描结果页
                mainFragment.selectPage(0);
            } else if (mainFragment.currentPage == 3) {
                mainFragment.selectPage(0);
            } else if (System.currentTimeMillis() - lastBackPressTime > 2500) {
                if (shouldShowRateDialog()) {
                    showRateDialog(false);//弹出评论对话框
                } else {
                    Toast.makeText(this, R.string.double_click_exit_app, Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
            } else {
                isAppHidden = true;
                super.onBackPressed();
                finish();
            }
        }
    }


    /**
     * Every condition must hold: rating is available, the rate button was never tapped, the dialog
     * was not already shown today, and it was shown fewer than 3 times. On top of that, either
     * more than 5 opens today or more than 24 h since first run. For example, 6 opens with 2 prior
     * showings on an earlier day gives true; a third showing makes it false for good.
     */
    public boolean shouldShowRateDialog() {
        long currentDay = System.currentTimeMillis() / (1000 * 3600 * 24);
        int rateDialogShownTimes = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("RATE_DIALOG_SHOWN_TIMES", 0);
        int openAppCountPerDay = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("OPEN_APP_CNT_PER_DAY", 0);
        long lastShownTime = PreferenceStore.getInstance("default_sharepreferences_file_name").getLong("RATE_DIALOG_LAST_SHOWN_TIME", new Long[]{0L});
        boolean isGoToGp = PreferenceStore.getInstance("default_sharepreferences_file_name").getBoolean("RATE_DIALOG_IS_GOTO_GP", new Boolean[]{false});
        boolean firstInTimeOver = System.currentTimeMillis() - AppSettings.getInstance().getFirstRunTime() > 1000 * 3600 * 24;
        return (AppInfo.isRateAvailable(AppApplication.getAppContext()) && !isGoToGp && lastShownTime < currentDay && rateDialogShownTimes < 3 && (openAppCountPerDay > 5 || firstInTimeOver));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Static and shared beyond this activity; other code reads it to find the live instance, and
     * it can be null after onDestroy.
     */
    public static Activity currentActivity = null;
    public static boolean isAppHidden = true;

    /**
     * Listeners are only ever added and are never removed, so each one receives every touch for
     * the activity's lifetime.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

    public interface TouchListener {
        void onDispatchTouch(MotionEvent event);
    }

    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    private ScreenReceiver screenReceiver;

    /****
     * @Description 历史记录
     ****/
    public void onClickListenerShowHistory(View view) {
        if (mainFragment != null) {
            // Does nothing when mainFragment has not been created yet.
            mainFragment.getCalculatorFragment().showHistory();
        }
    }

    /****
     * @Description 返回主界面
     ****/
    public void onClickListenerBackMain(View view) {
        if (mainFragment != null) {
            mainFragment.selectPage(0);
        }
    }

    /****
     * @Description 抽屉菜单按钮
     ****/
    public void onClickListenerSlide(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void onClickListenerClear(View view) {
        mainFragment.getCalculatorFragment().onClickListenerClear();
    }

    /****
     * @Description slide上scan按钮点击事件
     ****/
    public void onClickListenerHistory(View view) {
        // Debounce: after an accepted tap at 5,000 ms, a tap at 5,600 ms is ignored and one at
        // 6,000 ms is accepted. scan_show_guide defaults to true, so until the guide button clears
        // it, page 2 opens without any permission check.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= 1000L) {
            lastClickTime = currentTime;
            SharedPreferences sharedPreferences = AppApplication.getAppContext().getSharedPreferences("profile_setting", Context.MODE_PRIVATE);
            boolean needShowGuide = sharedPreferences.getBoolean("scan_show_guide", true);
            if (needShowGuide) {
                //scan指南页
                if (mainFragment != null) {
                    mainFragment.selectPage(2);
                }
            } else {
                if (PermissionHelper.hasPermission(currentActivity, Manifest.permission.CAMERA)
                        && PermissionHelper.hasPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //已有权限
                    if (mainFragment != null) {
                        mainFragment.selectPage(2);
                    }
                } else {
                    // Camera is listed first on purpose: the 1212 branch in
                    // onRequestPermissionsResult only looks at permissions[0] being CAMERA.
                    String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionHelper.requestPermissions(currentActivity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            if (mainFragment != null) {
                                mainFragment.selectPage(2);
                            }
                        }
                    }, permission, 1212);
                }
            }
        }
    }

    public MainTabFragment getMainFragment() {
        return mainFragment;
    }

    /****
     * @Description BIM 输入完必要信息后，点击计算按钮
     ****/
    public void calculateBmi(View view) {
        try {
            // Any failure, including a null main fragment, is swallowed, so a bad tap leaves the
            // screen unchanged.
            getMainFragment().getBmiFragment().calculateBmi();
        } catch (Exception e) {
        }
    }


    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // 获取当前Window的属性
        Window window = getWindow();
        // Modifies the current window attributes and writes them back after the orientation
        // request.
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.rotationAnimation = R.anim.wizard_home_animate;
        window.setAttributes(attr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see each event before normal dispatch, whether or not a view later consumes
        // it. The event then goes through the window and finally to onTouchEvent.
        for (TouchListener touchListener : touchListeners) {
            touchListener.onDispatchTouch(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of permissions and grantResults is inspected.
        if (requestCode == 1) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                        }
                    }, permission, -1);
                } else {
                    showPermissionDialog(getString(R.string.permission_storage));
                }
            }
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mainFragment != null) {
                        mainFragment.getCameraFragment().startScan();
                    }
                } else {
                    showPermissionDialog(getString(R.string.permission_camera));
                }
            }
        }
        if (requestCode == 1212) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mainFragment != null) {
                        mainFragment.selectPage(2);
                        mainFragment.getCameraFragment().startScan();
                    }
                } else {
                    showPermissionDialog(getString(R.string.permission_camera));
                }
            }
        }
    }

    public void showRateDialog(boolean cancelable) {    //显示评论对话框
        // The negative button is labelled rate-us: it opens the store and sets
        // RATE_DIALOG_IS_GOTO_GP, which permanently disables shouldShowRateDialog. The positive
        // button opens feedback without setting any flag.
        RateDialogFragment dialog = RateDialogFragment.newInstance().setTitle(getResources().getString(R.string.silde_rate)).setMessage(getResources().getString(R.string.dialog_rate_content)).setNegativeButton(getResources().getString(R.string.dialog_rateus), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo.openStore();
                //用户给好评，将评论过的标记置为true
                PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean("RATE_DIALOG_IS_GOTO_GP", true);
            }
        }).setPositiveButton(getResources().getString(R.string.silde_feedback), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户给差评，启动反馈界面
                startActivity(FeedBackActivity.createIntent(AppApplication.getAppContext()));
            }
        });
        dialog.setCancelable(cancelable);
        dialog.show(getFragmentManager(), "RateDialog");
        //标记用户评论提示框出现过
        int rateDialogShownTimes = PreferenceStore.getInstance("default_sharepreferences_file_name").getInt("RATE_DIALOG_SHOWN_TIMES", 0);
        PreferenceStore.getInstance("default_sharepreferences_file_name").putInt("RATE_DIALOG_SHOWN_TIMES", rateDialogShownTimes + 1);
        long currentDay = System.currentTimeMillis() / (1000 * 3600 * 24);
        PreferenceStore.getInstance("default_sharepreferences_file_name").putLong("RATE_DIALOG_LAST_SHOWN_TIME", currentDay);
    }

    /****
     * @Description 启动设置界面，提示去设置界面打开权限。
     ****/
    public void showPermissionDialog(String message) {
        final PermissionDialogFragment dialog = PermissionDialogFragment.newInstance();
        dialog.setTitle(getString(R.string.permission_title)).setMessage(message).setNegativeButton(getString(R.string.silde_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system details page, where the user can grant the denied
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.show(getFragmentManager(), "PermissionDialog");
    }

    /****
     * @Description 注册广播
     ****/
    private void registerScreenReceiver() {
        try {
            // Listens only for the in-app "UpdateUI" action; a registration failure is swallowed
            // and leaves the receiver unregistered.
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("UpdateUI");
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
        }
    }

    /****
     * @Description 清除检索界面
     ****/
    public void refreshMainFragment() {
        try {
            if (mainFragment != null) {
                // Skipped when mainFragment is null, and any failure is swallowed.
                mainFragment.getCalculatorFragment().clearOverlay();
            }
        } catch (Exception e) {
        }
    }

    /****
     * @Description 收到UpdateUI广播后刷新各页面
     ****/
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three refreshes run in order inside one try block, so if one throws, the ones
            // after it are skipped for that broadcast.
            String action = intent.getAction();
            if (action != null && action.equals("UpdateUI")) {
                try {
                    if (mainFragment != null) {
                        mainFragment.getCalculatorFragment().updateDisplay();
                        mainFragment.getToolFragment().refreshTools();
                        mainFragment.getBmiFragment().refreshBmi();
                    }
                } catch (Exception e) {
                }
            }
        }
    }


}
