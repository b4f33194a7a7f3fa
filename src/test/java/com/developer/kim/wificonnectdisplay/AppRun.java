/*
 * Follows the same startup path as a real launch. The activity's start request is captured and
 * replayed into the service. The test thread then blocks, so the server keeps answering until the
 * process is killed.
 */
package com.developer.kim.wificonnectdisplay;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: runs the app under Robolectric and serves until stopped (mvn -q test -Dtest=AppRun). */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws InterruptedException {
        android.app.Application application = RuntimeEnvironment.getApplication();
        // Set before the service is created, since the printed URL and AppTest both assume the
        // loopback host.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putString("host", "127.0.0.1").commit();
        Robolectric.buildActivity(MainActivity.class).create();
        // Uses the intent that MainActivity passed to startService, so the service receives
        // exactly what a launch sends.
        Robolectric.buildService(WifiService.class, shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
        // Runs main-looper work posted within five simulated seconds of the start, the same idle
        // the tests wait before connecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("Serving " + Environment.getExternalStorageDirectory() + " at http://127.0.0.1:8088/ (Ctrl-C stops)");
        // Joining the current thread never returns, which keeps the JVM and server alive.
        Thread.currentThread().join();
    }
}
