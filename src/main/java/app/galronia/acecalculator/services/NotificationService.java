package app.galronia.acecalculator.services;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;

public class NotificationService extends NotificationListenerService {
    public static boolean learning = false;
    public static List<StatusBarNotification> notificationList = new ArrayList<StatusBarNotification>();
}
