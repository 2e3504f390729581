package com.app.unicaf;

import android.content.Context;
import android.util.Log;

import com.app.unicaf.misc.Globals;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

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

        // Set before the Picasso builder below uses it, and before any activity can read it
        // statically.
        appCtx = getApplicationContext();
        // One client for the whole process, shared by every caller that reads this field.
        okHttpClient = new OkHttpClient();

        // Picasso.get() takes its context from Picasso's own content provider, which not every
        // host installs; a second application in one process (Robolectric) finds it already set.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(appCtx).build());
        } catch (IllegalStateException e) {
            Log.i("unicaf_log", "Picasso instance already set: " + e.getMessage());
        }

        // Registered in the application rather than in an activity, so it is added once per
        // process start.
        OneSignal.addSubscriptionObserver(Globals::logOSSubscriptionStateChanges);
    }
}
