/*
 * Binds each StatusBarNotification to a notification_list_item row in a BaseQuickAdapter list.
 * convert fills the row with the formatted post time, the ticker text when there is some, and the
 * posting app's icon and label, which it looks up by package name through the package manager.
 */
package app.galronia.acecalculator.ui;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.galronia.acecalculator.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationAdapter extends BaseQuickAdapter<StatusBarNotification, BaseViewHolder> {

    public NotificationAdapter(List<StatusBarNotification> data) {
        super(R.layout.notification_list_item, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void convert(BaseViewHolder helper, StatusBarNotification item) {

        TextView dateView = helper.getView(R.id.noti_date);
        ImageView notiIcon = helper.getView(R.id.noti_icon);
        TextView titleText = helper.getView(R.id.not_item_title);
        TextView infoText = helper.getView(R.id.not_item_text);

        String date = "";
        // With the default locale, a notification posted on 3 March at 14:05 formats as "03,Mar
        // 14:05 PM"; HH is the 24-hour clock, and the AM/PM marker is still appended.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd,MMM HH:mm a");
        long dateTime = item.getPostTime();
        // A post time of -1 is treated as unknown, so the date stays empty and the row shows no
        // date.
        if (dateTime != -1) {
            try {
                date = dateFormat.format(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dateView.setText(date);

        // Rows are recycled, so both branches set the visibility: GONE hides an empty ticker
        // without leaving space, and VISIBLE restores it for the next item.
        if (item.getNotification().tickerText == null || item.getNotification().tickerText.equals("")) {
            infoText.setVisibility(View.GONE);
        } else {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(item.getNotification().tickerText);
        }

        try {
            ApplicationInfo ai;
            // If the package can no longer be found, getApplicationInfo throws; the error is
            // printed and the icon and title are left as they were.
            ai = mContext.getPackageManager().getApplicationInfo(item.getPackageName(), 0);
            Drawable appIcon = mContext.getPackageManager().getApplicationIcon(ai);
            String appName = mContext.getPackageManager().getApplicationLabel(ai).toString();
            notiIcon.setImageDrawable(appIcon);
            titleText.setText(appName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
