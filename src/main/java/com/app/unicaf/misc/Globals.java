package com.app.unicaf.misc;

import android.util.Log;
import android.webkit.WebView;

import com.onesignal.OSSubscriptionStateChanges;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Shared mutable state for all university WebViews, keyed by host. Not synchronized, so it should
 * be touched from the main thread only.
 */
public class Globals {
    public static LinkedHashMap<String, UniData> universities = new LinkedHashMap<>();

    public static ArrayList<String> defaultHostOrder = new ArrayList<>();

    public static ArrayList<String> modifiedHostOrder = new ArrayList<>();

    public static String currentHost = null;

    /**
     * Function returns UniData based on position in the list
     * @param pos int value of how many elements in the list you want to go
     * @return UniData found in the position specified by pos
     */
    public static UniData getUniByIndex(int pos) {
        // Negative pos is not checked and throws from get(); only positions past the end return
        // null.
        if(Globals.modifiedHostOrder.size() > pos) {
            // Returns null if the host in the order list has no entry in universities.
            return Globals.universities.get(Globals.modifiedHostOrder.get(pos));
        }
        else
            return null;
    }

    /**
     * Function returns WebView based on array position
     * @param pos - int of 0-indexed position of the required WebView. Returns null if pos
     * is higher than last element's index.
     * @return WebView at position specified by pos
     */
    public static WebView getWVByIndex(int pos) {
        UniData uni = getUniByIndex(pos);
        if(uni != null)
            return uni.relatedWebView;
        return null;
    }

    /**
     * Function returns WebView from specified host
     * @param host - String value of the host
     * @return WebView in relatedWebView under uni found by host key
     */
    public static WebView getWV(String host) {
        UniData uni = universities.get(host);
        if(uni != null)
            return uni.relatedWebView;
        return null;
    }

    /**
     * Function returns WebView from currently displayed webView.
     * @return WebView with current host
     */
    public static WebView getWV() {
        // Returns null when currentHost is null or unknown.
        return getWV(currentHost);
    }

    /**
     * Function returns UniData value from given host key
     * @param host - String value of the host
     * @return UniData of the given host
     */
    public static UniData getUni(String host) {
        return universities.get(host);
    }

    /**
     * Function returns currently active UniData
     * @return UniData of currently displayed host
     */
    public static UniData getUni() {
        return universities.get(currentHost);
    }

    /**
     * Function returns a position in modifiedHostOrder of currentHost
     * @return a position of currently active WebView
     */
    public static int currentIndex() {
        // Returns -1 if currentHost is not in modifiedHostOrder.
        return Globals.modifiedHostOrder.indexOf(currentHost);
    }

    /**
     *  If any element gets moved within the modifiedHostOrder, this will reset the order to a default one
     */
    public static void recalculateListOrder(){
        // The list is cleared and refilled in place so existing references to modifiedHostOrder
        // see the default order.
        modifiedHostOrder.clear();
        modifiedHostOrder.addAll(defaultHostOrder);
    }

    /**
     * Logs only the fields whose values differ; getUserId and getPushToken are compared with
     * Objects.equals so null values are handled.
     */
    public static void logOSSubscriptionStateChanges(OSSubscriptionStateChanges stateChanges) {
        if (stateChanges.getFrom().isPushDisabled() != stateChanges.getTo().isPushDisabled()) {
            Log.i("unicaf_log", "isPushDisabled from: " + (stateChanges.getFrom().isPushDisabled() ? "true" : "false"));
            Log.i("unicaf_log", "isPushDisabled to: " + (stateChanges.getTo().isPushDisabled() ? "true" : "false"));
        }

        if (stateChanges.getFrom().isSubscribed() != stateChanges.getTo().isSubscribed()) {
            Log.i("unicaf_log", "isSubscribed from: " + (stateChanges.getFrom().isSubscribed() ? "true" : "false"));
            Log.i("unicaf_log", "isSubscribed to: " + (stateChanges.getTo().isSubscribed() ? "true" : "false"));
        }

        if (!Objects.equals(stateChanges.getFrom().getUserId(), stateChanges.getTo().getUserId())) {
            Log.i("unicaf_log", "getUserId from: " + stateChanges.getFrom().getUserId());
            Log.i("unicaf_log", "getUserId to: " + stateChanges.getTo().getUserId());
        }

        if (!Objects.equals(stateChanges.getFrom().getPushToken(), stateChanges.getTo().getPushToken())) {
            Log.i("unicaf_log", "getPushToken from: " + stateChanges.getFrom().getPushToken());
            Log.i("unicaf_log", "getPushToken to: " + stateChanges.getTo().getPushToken());
        }
    }
}
