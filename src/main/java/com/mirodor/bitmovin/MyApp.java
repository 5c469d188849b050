package com.mirodor.bitmovin;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps the application context where the plugin reads
 * its SharedPreferences.
 */
public class MyApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
