package eu.darkpony.ipushlib;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push library's API object: every call is logged and kept in memory, in order,
 * and nothing is sent.
 */
public class IpushApi {
    public final List<String> calls = new ArrayList<>();

    public void sendCustomAction(String name, JSONObject data) {
        keep("sendCustomAction " + name + " " + data);
    }

    public void sessionOpened(JSONObject data) {
        keep("sessionOpened " + data);
    }

    public void sessionClosed(JSONObject data) {
        keep("sessionClosed " + data);
    }

    private void keep(String call) {
        Log.i("ipush_stub", call);
        calls.add(call);
    }
}
