/*
 * Native bridge that page scripts call after each load to report the login state, which is stored
 * on the university for the host currently shown.
 */
package com.app.unicaf.misc;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
    private static JavaScriptInterface instance;
    private JavaScriptInterface() {}
    public static JavaScriptInterface getInstance() {
        if (instance == null) {
            instance = new JavaScriptInterface();
        }
        return instance;
    }
    @JavascriptInterface
    public boolean setLoggedIn(boolean loggedIn) {
            UniData uni = Globals.getUni();
            if(uni != null) {
                uni.setLoggedIn(loggedIn);
                return true;
            }
            return false;
    }

    @JavascriptInterface
    public void loggedInVariableWrongType(String locationHref) {
        Log.w("unicaf_log", "Page at " + locationHref + " has undefined window.loggedIn");
    }
}
