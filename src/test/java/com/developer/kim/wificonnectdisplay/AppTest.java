package com.developer.kim.wificonnectdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().putString("host", "127.0.0.1").commit();
    }

    private ServiceController<WifiService> startServer(Intent intent) {
        ServiceController<WifiService> controller = Robolectric.buildService(WifiService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:8088" + path).openConnection();
    }

    private static String read(String path) throws Exception {
        return new String(get(path).getInputStream().readAllBytes());
    }

    @Test
    public void launchStartsServiceUnlessItRuns() {
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(WifiService.class.getName(), shadowOf(mApplication).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApplication, WifiService.class);
        shadowOf((ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shadowOf(mApplication).getNextStartedService());
    }

    @Test
    public void startShowsNotificationAndServesStorage() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "photos").mkdirs();
        Files.write(new File(root, "photos/a.txt").toPath(), "hello".getBytes());
        ServiceController<WifiService> controller = startServer(new Intent(mApplication, WifiService.class));
        try {
            Notification notification = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
            assertEquals(mApplication.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(mApplication.getString(R.string.background), ShadowToast.getTextOfLatestToast());
            assertEquals("hello", read("/photos/a.txt"));
            assertTrue(read("/photos/").contains("a.txt"));
            assertEquals(404, get("/photos/missing.txt").getResponseCode());
        } finally {
            controller.destroy();
        }
    }
}
