/*
 * Small helpers bound to one Context: checking whether WifiService is running, showing short
 * toasts, resolving the external storage path used as the web server root, and reading the system
 * language.
 */
package com.developer.kim.wificonnectdisplay.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;

public class Utilily {
    private Context mContext;

    public Utilily(Context context) {
        this.mContext = context;
    }

    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service and returns true on the first fully qualified class-name
        // match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.developer.kim.wificonnectdisplay.WifiService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void showToast(String mShowMessage){
        Toast.makeText(mContext,mShowMessage,Toast.LENGTH_SHORT).show();
    }

    public String getRootPath(){
        String mroot = "/";
        try {
            // Used only for logging: "/storage/emulated/0" splits into "", "storage", and so on,
            // so temp is "/storage"; a path with no segment throws here, and the method returns
            // "/".
            String temp = "/" + Environment.getExternalStorageDirectory().getAbsolutePath().split("/")[1];
            Log.d("developerkim" ,"temp : " + temp);
            String storagePath = "" + Environment.getExternalStorageDirectory() ;
            Log.d("developerkim" ,"storagePath : " + storagePath);
            return storagePath;
        }catch (Exception e){
            e.printStackTrace();
            return mroot;
        }
    }
    /**
     * 현재 언어 설정 가져오는 메소드 Locale 객체 반환
     * Locale(language); 또는 new Locale(language,contry); 사용해서 언어 변경
     */
    public Locale getLocale(){
        Locale systemLocale = mContext.getResources().getConfiguration().locale;
        // Keeps only the language and drops the country, so ko_KR becomes ko.
        return new Locale(systemLocale.getLanguage());
    }
}
