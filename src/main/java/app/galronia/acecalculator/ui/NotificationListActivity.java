/*
 * Lists the notifications held in NotificationService.notificationList in a vertical RecyclerView
 * through NotificationAdapter. Tapping a row fires that notification's content intent. onCreate
 * applies the AppSettings language to the resources before initViews wires the back button, the
 * list and its data. onResume and onPause set the shared AppApplication.isFront flag.
 */
package app.galronia.acecalculator.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.R;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.services.NotificationService;

import java.util.List;
import java.util.Locale;

public class NotificationListActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;

    private ImageView backButton;
    private List<StatusBarNotification> notifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notilist);
        // The value "default" keeps the device locale; any other value is used as a language code
        // for the resources.
        if (AppSettings.getInstance().getLanguage().equals("default")){
            Locale locale = Locale.getDefault();
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }else {
            Locale locale = new Locale(AppSettings.getInstance().getLanguage());
            Configuration config =getResources().getConfiguration();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            config.locale = locale;
            getResources().updateConfiguration(config, dm);
        }
        initViews();
    }

    private void initViews() {

        backButton = findViewById(R.id.toolbar_menu_done);
        backButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerview);
        // The adapter starts with no data; the real list is handed over later through setNewData.
        adapter = new NotificationAdapter(null);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.OO0Oo(false);

        // Tapping an item fires the notification's content intent
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the same list object that was given to the adapter, so the
                // row and the notification line up.
                StatusBarNotification notification = notifications.get(position);

                try {
                    // contentIntent can be null, and send throws if the PendingIntent was
                    // cancelled; both cases are caught and printed, so the tap does nothing.
                    notification.getNotification().contentIntent.send();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        });

        // This copies the reference, not the list, and it is read only once here; if the service
        // later replaces its static field, this screen keeps the old list.
        notifications = NotificationService.notificationList;

        // The adapter's data is set between these two calls.
        adapter.llllI();
        adapter.setNewData(notifications);
        adapter.li111III();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The toolbar done view acts as a back button and closes the screen.
        if (view.equals(backButton)) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set back to true in onResume, so the flag is false while this screen is paused.
        AppApplication.isFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppApplication.isFront = true;
    }

}
