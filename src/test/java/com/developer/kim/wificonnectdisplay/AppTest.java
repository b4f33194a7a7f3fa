/*
 * Robolectric tests of the launch-to-server flow: MainActivity's start decision, the service's
 * notifications and state intents, HTTP serving of external storage on loopback port 8088, and
 * shutdown through destroy or the finish state. Each test starts with a loopback host preference.
 * Helpers start the service, idle the main looper so serving can begin, and open raw connections.
 */
package com.developer.kim.wificonnectdisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import android.util.Log;

import com.developer.kim.wificonnectdisplay.utility.Logger;
import com.developer.kim.wificonnectdisplay.utility.Utilily;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.security.Permission;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the value is in place before any service
        // in the test is created.
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().putString("host", "127.0.0.1").commit();
    }

    private static ServiceController<WifiService> startServer() {
        ServiceController<WifiService> controller = Robolectric.buildService(WifiService.class).create().startCommand(0, 1);
        // Idles five simulated seconds so work posted during start runs before any request is
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    private static HttpURLConnection get(String path) throws Exception {
        // Opening sends nothing; the request goes out when a response code or stream is first
        // asked for.
        return (HttpURLConnection) new URL("http://127.0.0.1:8088" + path).openConnection();
    }

    private static String read(String path) throws Exception {
        // getInputStream throws for error codes such as 404, so this suits only paths expected to
        // succeed; bytes decode with the default charset.
        return new String(get(path).getInputStream().readAllBytes());
    }

    private static void assertRefused() throws Exception {
        // A refused connect proves nothing listens on 8088; any other IOException propagates and
        // fails the test.
        try {
            new Socket("127.0.0.1", 8088).close();
            fail("port 8088 still serves");
        } catch (ConnectException expected) {
        }
    }

    private Intent state(String state) {
        // The string extra named state picks what the service does in onStartCommand, as the
        // foreground and finish tests show.
        return new Intent(mApplication, WifiService.class).putExtra("state", state);
    }

    @Test
    public void launchStartsServiceUnlessItRuns() {
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(WifiService.class.getName(), shadowOf(mApplication).getNextStartedService().getComponent().getClassName());

        // Listing WifiService as running in the shadow ActivityManager makes the check succeed, so
        // the second launch queues no start.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApplication, WifiService.class);
        shadowOf((ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shadowOf(mApplication).getNextStartedService());
    }

    @Test
    public void startShowsNotificationAndServesStorage() throws Exception {
        // Files go under the shadow external storage directory before start, so the served root
        // already holds photos/a.txt.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "photos").mkdirs();
        Files.write(new File(root, "photos/a.txt").toPath(), "hello".getBytes());
        ServiceController<WifiService> controller = startServer();
        try {
            // Id 2 is the notification posted through NotificationManager, separate from
            // foreground id 7776 checked in notificationSendsStatesToService.
            Notification notification = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
            assertEquals(mApplication.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(mApplication.getString(R.string.background), ShadowToast.getTextOfLatestToast());
            assertEquals("hello", read("/photos/a.txt"));
            assertTrue(read("/photos/").contains("a.txt"));
            // Reading only the status avoids the exception getInputStream would raise for 404.
            assertEquals(404, get("/photos/missing.txt").getResponseCode());
        } finally {
            // Destroying in finally frees port 8088 even when an assertion fails.
            controller.destroy();
        }
    }

    @Test
    public void notificationSendsStatesToService() {
        WifiService service = Robolectric.buildService(WifiService.class).create().startCommand(0, 1).get();
        assertEquals(7776, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // getSavedIntent exposes each PendingIntent's intent: a tap redelivers state foreground to
        // the service, the first action delivers finish.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WifiService.class.getName(), tap.getComponent().getClassName());
        assertEquals("foreground", tap.getStringExtra("state"));
        assertEquals("finish", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("state"));
    }

    @Test
    public void foregroundStartsMainActivity() {
        Robolectric.buildService(WifiService.class, state("foreground")).create().startCommand(0, 1);
        Intent started = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flag is needed because the activity is started from a service, which has no task of
        // its own.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void finishStopsServerServiceAndProcess() throws Exception {
        ServiceController<WifiService> controller = startServer();
        // A temporary SecurityManager turns System.exit into a SecurityException so the JVM
        // survives; the permission overloads allow everything so restoring the previous manager
        // still works.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // finish arrives as start id 2; the message must show status 0, and reaching fail
            // means exit was never called.
            controller.withIntent(state("finish")).startCommand(0, 2);
            fail("no System.exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // These run after the exit attempt, so closing the server and stopSelf must happen before
        // System.exit.
        assertRefused();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void destroyStopsServerAfterSecondStart() throws Exception {
        // Destroy must still close the server after the start path has run twice.
        ServiceController<WifiService> controller = startServer().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.destroy();
        assertRefused();
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void localeAndLogger() {
        // The ko-rKR qualifier yields the language-only Locale ko, with no region.
        assertEquals(new Locale("ko"), new Utilily(mApplication).getLocale());
        Logger.d("d");
        Logger.i("i");
        Logger.e("e");
        // Logger writes under tag developer in call order, so index i pairs d, i, e with DEBUG,
        // INFO, ERROR.
        int[] types = {Log.DEBUG, Log.INFO, Log.ERROR};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], ShadowLog.getLogsForTag("developer").get(i).type);
        }
    }
}
