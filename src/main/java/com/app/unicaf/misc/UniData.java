package com.app.unicaf.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.content.res.ResourcesCompat;

import com.app.unicaf.ApplyAppApplication;
import com.app.unicaf.R;

import org.json.JSONObject;

public class UniData {
    private String host;
    private String label;
    private Drawable logo, logoLoggedIn;

    private static final String LOGIN_PREFS_SUFFIX = "-login";
    private static final String COOKIE_PREFS_SUFFIX = "-cookie";
    private Boolean loggedIn = false;
    private String cookie = null;

    public WebView relatedWebView = null;

    // Getters
    public String getLabel() {
        return label;
    }

    public String getHost() {
        return host;
    }

    public Drawable getLogo(){
        // Either drawable may be null when its resource was missing from the JSON.
        return loggedIn ? logoLoggedIn : logo;
    }

    public Drawable getLogo(boolean logged){ return logged ? logoLoggedIn : logo; }

    public Boolean getLoggedIn() {
        return loggedIn;
    }


    /**
     * Converts a single JSONObject into a UniData class output, accessing drawable resources to
     * return the proper drawables and loading loggedIn and cookie values from shared preferences
     * @param jsonString - String of the JSONObject that is being converted to UniData
     * @return new UniData with the values from the specified JSONObject
     */
    public static UniData JSONToUniData(String jsonString) {
        // Returns null if host or label is missing or the JSON cannot be parsed. A preferences
        // failure still returns the university with the default login and cookie values.
        UniData newUni = new UniData();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            newUni.host = jsonObject.getString("host");
            newUni.label = jsonObject.getString("label");

            newUni.logo = getDrawableFromJSONValue(jsonObject, "logo", newUni.getHost());
            newUni.logoLoggedIn = getDrawableFromJSONValue(jsonObject, "logo_logged_in", newUni.getHost());
        }
        catch(Exception e){
            Log.e("unicaf_log", "Error during university array conversion, exception message: " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        try {
            Context appCtx = ApplyAppApplication.appCtx;
            SharedPreferences sharedPreferences =
                    appCtx.getSharedPreferences(appCtx.getString(R.string.shared_preferences_university_data), Context.MODE_PRIVATE);
            // Preference keys are the host plus a suffix, so each university keeps its own saved
            // login state and cookie.
            newUni.loggedIn = sharedPreferences.getBoolean(newUni.getHost()+LOGIN_PREFS_SUFFIX, false);
            newUni.cookie = sharedPreferences.getString(newUni.getHost()+COOKIE_PREFS_SUFFIX, null);
        }
        catch(Exception e){
            Log.e("unicaf_log", "Error during university sharedPrefs load, exception message: " + e.getMessage());
            return newUni;
        }
        return newUni;
    }

    static Drawable getDrawableFromJSONValue(JSONObject jsonObject, String key, String host){
        if (jsonObject.has(key)) {
            try {
                String resourceName = jsonObject.getString(key);
                Context appCtx = ApplyAppApplication.appCtx;
                Resources resources = appCtx.getResources();
                // getIdentifier returns 0 for an unknown name, which is logged and yields a null
                // drawable.
                int resourceId = resources.getIdentifier(resourceName, "drawable", appCtx.getPackageName());
                if (resourceId != 0)
                    return ResourcesCompat.getDrawable(resources, resourceId, appCtx.getTheme());
                else{
                    Log.e("unicaf_log", "Error during university array conversion, could not find drawble with name: " + resourceName);
                    return null;
                }
            } catch (Exception e) {
                Log.e("unicaf_log", "Error during university array conversion, exception occured when getting drawable for host: " + host + ", printing stack trace");
                e.printStackTrace();
                return null;
            }
        }
        else{
            Log.w("unicaf_log", "During university array conversion, a logo drawable was not specified for host: " + host);
            return null;
        }
    }

    /**
     * Sets value of loggedIn for this UniData object
     * Saves the loggedIn value to shared preferences as well
     * @param logged - Boolean representing the correct loggedIn value and saved to shared preferences
     */
    public void setLoggedIn(Boolean logged){
        loggedIn = logged;
        Context appCtx = ApplyAppApplication.appCtx;
        SharedPreferences.Editor editor =
                appCtx.getSharedPreferences(appCtx.getString(R.string.shared_preferences_university_data), Context.MODE_PRIVATE).edit();
        editor.putBoolean(getHost()+LOGIN_PREFS_SUFFIX, logged);
        // apply() writes asynchronously, so the value may not yet be stored if the process dies
        // immediately.
        editor.apply();
    }

    /**
     * Sets value of cookie for this UniData object
     * Saves the cookie value to shared preferences as well
     * @param cookieString - String cookie and saved to shared preferences
     */
    public void setCookie(String cookieString){
        this.cookie = cookieString;
        Context appCtx = ApplyAppApplication.appCtx;
        SharedPreferences.Editor editor =
                appCtx.getSharedPreferences(appCtx.getString(R.string.shared_preferences_university_data), Context.MODE_PRIVATE).edit();
        editor.putString(getHost()+COOKIE_PREFS_SUFFIX, cookieString);
        editor.apply();
    }

    /**
     * Placeholder with a label only; host and logos are null, so host-keyed methods such as
     * setLoggedIn would build keys like "null-login".
     */
    public static UniData errorData(){
        UniData uni = new UniData();
        uni.label = "Error occurred";
        return uni;
    }
}
