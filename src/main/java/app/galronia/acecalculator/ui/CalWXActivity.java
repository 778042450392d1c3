/*
 * Shows a timed WiFi check screen. Three status rows start with their pending text and switch one
 * by one to finished text at fixed delays. The list then gives way to a speed panel that shows
 * random values for five seconds before a completed state appears. onCreate records a count and a
 * time under the notificationAuth keys, binds the views in initViews and then queues every step,
 * so initViews must run before any posted task touches statusItems, statusAdapter or ringImage.
 * The more button opens a menu whose close item stores a flag and a time and ends the screen, and
 * a tap elsewhere on the root view hides that menu.
 */
package app.galronia.acecalculator.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.config.EventNames;
import app.galronia.acecalculator.ads.AdConfigHelper;
import app.galronia.acecalculator.feedback.FeedbackOption;
import app.galronia.acecalculator.view.ScanStatusAdapter;

import java.util.ArrayList;
import java.util.Random;

public class CalWXActivity extends CalBaseActivity {

    private ImageView ringImage;
    private Animation rotateAnim;
    private ListView statusList;
    private ScanStatusAdapter statusAdapter;
    private RelativeLayout moreButton;
    private LinearLayout testSpeedLayout;
    private TextView speedText;
    /**
     * The three rows, with index 0 from wifi_start, index 1 from dns_start and index 2 from
     * arp_start. The posted steps replace entries by index, so this list must keep exactly this
     * order and size.
     */
    private ArrayList<FeedbackOption> statusItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局并初始化组件
        setContentView(R.layout.activity_cal_wx);
        setupCloseButton();

        // 计数加一并记录当前时间
        final String safeAnalysisKey = EventNames.PlainNames.notificationAuth;
        // Reads the count stored under this key and writes it back plus one, so each opening of
        // the screen adds one, then stores the time of the opening under the StatNames key.
        int currentCount = AdConfigHelper.getDailyCount(safeAnalysisKey);
        AdConfigHelper.saveCounter(safeAnalysisKey, currentCount + 1);
        AdConfigHelper.saveLong(EventNames.StatNames.notificationAuth, System.currentTimeMillis());

        // 初始化视图并启动WiFi安全分析
        initViews();
        // Runs after initViews because it looks up btn_close, and before the steps are queued, so
        // the close button is hidden from the first frame.
        showCloseButtonRandomly();
        startLoadingAnimation();
        // The adapter was created with no data in initViews, so the pending rows are handed to it
        // here before the first step replaces one of them.
        statusAdapter.setItems(statusItems);
        statusAdapter.notifyDataSetChanged();

        // 模拟WiFi分析步骤
        AppApplication.postToUi(new Runnable() {
            // This task only schedules the four steps. Their delays of 1500, 3000, 4500 and 6000
            // count from when it runs, so the steps land 1.5 s apart in order, and the speed panel
            // appears about 6 s in, after all three rows are finished.
            @Override
            public void run() {
                // 步骤1：WiFi安全检测
                AppApplication.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces row 0 with its finished text and a true flag, hands the list
                        // over again and redraws, then asks for a scroll toward row 1.
                        statusItems.set(0, new FeedbackOption(getResources().getString(R.string.wifi_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                        scrollToPosition(1);
                    }
                }, 1500);

                // 步骤2：DNS分析
                AppApplication.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        statusItems.set(1, new FeedbackOption(getResources().getString(R.string.dns_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                        scrollToPosition(2);
                    }
                }, 3000L);

                // 步骤3：ARP安全检测
                AppApplication.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // Row 2 is the last row, so no scroll follows this step.
                        statusItems.set(2, new FeedbackOption(getResources().getString(R.string.arp_safe_finish), true));
                        statusAdapter.setItems(statusItems);
                        statusAdapter.notifyDataSetChanged();
                    }
                }, 4500L);

                // 完成分析，开始网速测试
                AppApplication.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        // INVISIBLE rather than GONE keeps the list's space in the layout while
                        // the speed panel shows in its place.
                        statusList.setVisibility(View.INVISIBLE);
                        testSpeedLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.img_status).setBackground(getResources().getDrawable(R.drawable.icon_test_network));
                        // The ring started in onCreate keeps rotating through the countdown until
                        // onFinish cancels it.
                        startSpeedCountdown();
                    }
                }, 6000L);
            }
        });
    }

    private void initViews() {
        speedText = findViewById(R.id.text_test_speed);
        statusList = findViewById(R.id.status_list);
        testSpeedLayout = findViewById(R.id.test_speed);
        ringImage = findViewById(R.id.img_l1);
        statusList.setAdapter(statusAdapter);

        // 设置更多按钮点击事件
        moreButton = findViewById(R.id.btn_more);
        // This listener only shows the menu. The menu is hidden again by a tap on the root view or
        // by its own close item.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.menu_close).setVisibility(View.VISIBLE);
            }
        });

        // 设置关闭菜单点击事件
        findViewById(R.id.menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores false under the ShortNames key and the current time under the CountNames
                // key. These writes happen only on this menu path, not when btn_close is used.
                AdConfigHelper.saveBoolean(EventNames.ShortNames.notificationAuth, false);
                AdConfigHelper.saveLong(EventNames.CountNames.notificationAuth, System.currentTimeMillis());
                findViewById(R.id.menu_close).setVisibility(View.GONE);
                CalBaseActivity.finishActivity(CalWXActivity.this, true);
            }
        });

        // 设置根布局点击事件
        findViewById(R.id.layout_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as an outside tap: a click that reaches the root view hides an open menu
                // and otherwise does nothing.
                if (findViewById(R.id.menu_close).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.menu_close).setVisibility(View.GONE);
                }
            }
        });

        // 初始化状态适配器
        statusAdapter = new ScanStatusAdapter(this);
        statusList.setAdapter(statusAdapter);
        // From here on the adapter and the three pending rows exist, which onCreate relies on when
        // it hands the rows over.
        statusItems = new ArrayList<>();
        statusItems.add(new FeedbackOption(getResources().getString(R.string.wifi_start), false));
        statusItems.add(new FeedbackOption(getResources().getString(R.string.dns_start), false));
        statusItems.add(new FeedbackOption(getResources().getString(R.string.arp_start), false));
    }

    private void setupCloseButton() {
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A repeat tap while the activity is already finishing returns early, so
                // finishActivity runs once per closing.
                if (CalWXActivity.this.isFinishing()) {
                    return;
                }
                CalBaseActivity.finishActivity(CalWXActivity.this, true);
            }
        });
    }

    private void startLoadingAnimation() {
        LinearInterpolator lin = new LinearInterpolator(); // 匀速插值器
        // The rotation itself comes from R.anim.wx_anim. The linear interpolator keeps its speed
        // even instead of easing in and out at the ends.
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.wx_anim); // 加载旋转动画
        rotateAnim.setInterpolator(lin); // 设置插值器
        ringImage.startAnimation(rotateAnim); // 开始旋转动画
    }

    private void startSpeedCountdown() {
        // The timer below ticks about every 300 ms for 5000 ms, which gives roughly 16 random
        // values before onFinish.
        Random random = new Random();
        // 创建5秒倒计时，每300毫秒更新一次
        CountDownTimer timer = new CountDownTimer(5000, 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 生成随机速度值并更新UI
                int speed = random.nextInt(400) + 50; // 生成50-449的随机数
                AppApplication.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        speedText.setText(" " + speed + " kb/s");
                    }
                });
            }

            @Override
            public void onFinish() {
                // Keeps the last random value on screen, stops the ring, and switches the status
                // line and icon to the finished state.
                speedText.setVisibility(View.VISIBLE);
                rotateAnim.cancel();
                TextView currentSpeedText = findViewById(R.id.text_current_speed);
                currentSpeedText.setText(getResources().getString(R.string.network_status));
                findViewById(R.id.img_status).setBackground(getResources().getDrawable(R.drawable.icon_cal_finish));
            }
        };
        timer.start();
    }

    private void showCloseButtonRandomly() {
        // Math.random() returns 0 up to but not including 1, so the product stays below 100 and
        // this test always passes. The close button is therefore always hidden on entry and shown
        // again 500 ms later.
        if (Math.random() * 100.0 < 700.0) {
            findViewById(R.id.btn_close).setVisibility(View.GONE);
            AppApplication.postToUi(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    private void scrollToPosition(final int position) {
        AppApplication.postToUi(new Runnable() {
            @Override
            public void run() {
                // The scroll runs 500 ms after the row change that asked for it. For example, step
                // 1 at 1500 ms scrolls at about 2000 ms.
                statusList.smoothScrollToPosition(position);
            }
        }, 500L);
    }
}
