/*
 * On launch, starts WifiService unless Utilily's running check reports it already running, so a
 * relaunch while it runs starts nothing.
 */
package com.developer.kim.wificonnectdisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.developer.kim.wificonnectdisplay.utility.Utilily;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new Utilily(this).isServiceRunningCheck()) {
            startService(new Intent(this, WifiService.class));
        }
    }
}
