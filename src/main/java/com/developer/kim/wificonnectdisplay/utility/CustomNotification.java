package com.developer.kim.wificonnectdisplay.utility;

import android.content.Context;

import com.developer.kim.wificonnectdisplay.WifiService;

public class CustomNotification {
    private Context mContext;
    private WifiService mWifiService;
    private static final int mNotificationID = 7776;
    private static final int mPendingIntentID = 3505;
    private static final int mPendingIntentID1 = 3501;
    private String NotificaitontateSateFinish = "finish";
    private String NotificaitontateSateForeground = "foreground";

    public CustomNotification(Context context,WifiService wifiService) {
        this.mContext = context;
        this.mWifiService = wifiService;
    }

    public void startForeground(){
    }

    public void stopForeground(){
        mWifiService.stopForeground(false);
    }
}
