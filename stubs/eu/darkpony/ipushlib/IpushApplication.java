package eu.darkpony.ipushlib;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the push library's application class, which is not served by any registry: only the
 * members the app calls. A notification-open intent is logged, not reported anywhere.
 */
public class IpushApplication extends Application {
    private static final IpushApi ipushApi = new IpushApi();

    public static void handleNotificationOpen(Intent intent, Context context) {
        if (intent != null && intent.getExtras() != null) {
            Log.i("ipush_stub", "notification opened: " + intent.getExtras());
        }
    }

    public static IpushApi getIpushApiInstance() {
        return ipushApi;
    }
}
