/*
 * Runs as a started foreground service that keeps a notification up and, 5 seconds after each
 * start, launches a WebServer on port 8088 that serves the external storage directory. Each
 * onStartCommand rebuilds its helpers, posts the notifications and schedules ServerStart on the
 * main-thread handler. It then reads a "state" extra sent by the notification's own
 * PendingIntents: "finish" shuts everything down and ends the process, and "foreground" opens
 * MainActivity. Both that exit action and onDestroy tear down through stopService.
 */
package com.developer.kim.wificonnectdisplay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.developer.kim.wificonnectdisplay.server.WebServer;
import com.developer.kim.wificonnectdisplay.utility.CustomNotification;
import com.developer.kim.wificonnectdisplay.utility.Utilily;

import java.io.File;

public class WifiService extends Service {
    private Context mContext;
    private WebServer mSimpleWebServer;
    private Utilily mUtilily;
    public static WifiService mWifiService;
    private CustomNotification mCustomNotification;
    /**
     * Bound to the main looper, so ServerStart and any toast it shows run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private String NotificationStateFinish = "finish";
    /**
     * These values must match the extras CustomNotification puts on its PendingIntents; they are
     * compared ignoring case.
     */
    private String NotificationStateForeground = "foreground";

    private void init(){
        mUtilily = new Utilily(mContext);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = "com.developer.kim.wificonnectdisplay";
        // CustomNotification builds with this same channel id, so on Android O and later the
        // channel has to exist before mCustomNotification.startForeground() runs below.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID,"Background Service",NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        // 이부분부터는 노티피케이션에 대한 설정
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.notification_text))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // Ids 2, 1 and 7776 differ, so this notice sits beside the foreground notification instead
        // of replacing it.
        manager.notify(2, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, including notification taps, so the helpers and
        // notifications are recreated each time.
        mContext = this;
        mWifiService = this;
        init();
        mCustomNotification = new CustomNotification(mContext,this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startMyOwnForeground();
            mUtilily.showToast(mContext.getResources().getString(R.string.background));
        } else {
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("WifiDisplay")
                    .setContentText(getResources().getString(R.string.notification_text))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(1, notification);
            mUtilily.showToast(mContext.getResources().getString(R.string.background));
        }
        mCustomNotification.startForeground();
        // Each start queues another ServerStart; its isAlive check keeps repeated starts from
        // opening a second server.
        mHandler.postDelayed(new ServerStart(),5000);
        if(intent != null ){
            String state = intent.getStringExtra("state");
            if(state  != null && state.equalsIgnoreCase(NotificationStateFinish)){
                stopService(true);
            }else if(state  != null && state.equalsIgnoreCase(NotificationStateForeground)){
                // FLAG_ACTIVITY_NEW_TASK is required to launch an activity from a Service context.
                Intent foreground = new Intent(mContext,MainActivity.class);
                foreground.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(foreground);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Leaves the foreground state, stops the server if one was made, then stops the service;
     * exit=true also ends the whole process.
     */
    public void stopService(boolean exit){
        if(mCustomNotification  != null){
            mCustomNotification.stopForeground();
        }
        if (mSimpleWebServer != null) {
            mSimpleWebServer.stop();
        }
        stopSelf();
        if(exit){
            System.exit(0);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a still-pending ServerStart so no server starts after destruction; exit is false,
        // so the process survives.
        mHandler.removeCallbacksAndMessages(null);
        stopService(false);
    }

    class ServerStart implements Runnable{

        @Override
        public void run() {
            if(mSimpleWebServer != null && mSimpleWebServer.isAlive()){
                return;
            }
            try{
                File root = new File(mUtilily.getRootPath());
                // The host comes from the "host" default preference, with this address as the
                // fallback; the root is Utilily's storage path.
                mSimpleWebServer = new WebServer(PreferenceManager.getDefaultSharedPreferences(mContext).getString("host","192.168.43.1"),8088,root,false);
                mSimpleWebServer.start();
            }catch (Exception e){
                e.printStackTrace();
                mUtilily.showToast(e.toString());
            }
        }
    }
}
