package com.app.unicaf;

import android.content.Context;

import eu.darkpony.ipushlib.IpushApplication;

import okhttp3.OkHttpClient;

public class ApplyAppApplication extends IpushApplication {

    /**
     * Set once the process starts; UniData, OkHttpWrapper and NotificationsActivity read them
     * statically.
     */
    public static Context appCtx;
    public static OkHttpClient okHttpClient;

    @Override
    public void onCreate() {
        super.onCreate();

        appCtx = getApplicationContext();
        okHttpClient = new OkHttpClient();
    }
}
