package eu.darkpony.ipushlib.helpers;

import android.content.Context;
import android.util.Log;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the push library's helpers: only the members the app calls.
 */
public class IpushHelper {

    /** The real library reports the player to its server; here it is only logged. */
    public static void updatePlayerInfo(Context context) {
        Log.i("ipush_stub", "updatePlayerInfo, OneSignal user id: " + getOneSignalUid());
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of text. */
    public static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** OneSignal's user id, or null while OneSignal has none. */
    public static String getOneSignalUid() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return deviceState == null ? null : deviceState.getUserId();
    }
}
