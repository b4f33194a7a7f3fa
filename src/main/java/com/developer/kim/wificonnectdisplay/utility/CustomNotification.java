/*
 * Builds the foreground notification for WifiService and puts the service into the foreground with
 * it. The notification body and its exit action each carry a PendingIntent that restarts
 * WifiService with a "state" extra, and onStartCommand reads that extra to open MainActivity or
 * shut down.
 */
package com.developer.kim.wificonnectdisplay.utility;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.developer.kim.wificonnectdisplay.R;
import com.developer.kim.wificonnectdisplay.WifiService;

public class CustomNotification {
    private Context mContext;
    private WifiService mWifiService;
    private static final int mNotificationID = 7776;
    private static final int mFinishPendingIntentID = 3505;
    /**
     * Separate request codes keep the two PendingIntents apart: both intents target the same
     * service and differ only in extras, which Android ignores when matching PendingIntents.
     */
    private static final int mForegroundPendingIntentID = 3501;
    private String NotificationStateFinish = "finish";
    private String NotificationStateForeground = "foreground";

    public CustomNotification(Context context,WifiService wifiService) {
        this.mContext = context;
        this.mWifiService = wifiService;
    }

    public void startForeground(){
        Intent foreground = new Intent(mContext, WifiService.class).putExtra("state", NotificationStateForeground);
        Intent finish = new Intent(mContext, WifiService.class).putExtra("state", NotificationStateFinish);
        // Uses the channel WifiService creates on Android O and later; FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent.
        Notification notification = new NotificationCompat.Builder(mContext, "com.developer.kim.wificonnectdisplay")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getResources().getString(R.string.notification_text))
                .setContentIntent(PendingIntent.getService(mContext, mForegroundPendingIntentID, foreground, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, mContext.getResources().getString(R.string.exit), PendingIntent.getService(mContext, mFinishPendingIntentID, finish, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        mWifiService.startForeground(mNotificationID, notification);
    }

    public void stopForeground(){
        // Passing false leaves the notification on screen after the service leaves the foreground.
        mWifiService.stopForeground(false);
    }
}
