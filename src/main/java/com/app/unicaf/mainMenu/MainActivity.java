/*
 * Single activity that shows either the university grid or one university's page in
 * fragmentContainerView, tracking which through the static currentView. On creation it reports
 * notification opens and player info to the push library and registers a one-shot OneSignal
 * subscription observer. It then fills Globals from a resource string array when
 * Globals.universities is empty, and recomputes the list order. openTab and returnToMainMenu swap
 * fragments and update Globals.currentHost, while onBackPressed uses the page's WebView history
 * first. onStart and onStop open and close a push-library session.
 */
package com.app.unicaf.mainMenu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.unicaf.ApplyAppApplication;
import com.app.unicaf.R;
import com.app.unicaf.fragments.ViewUniversityFragment;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.misc.UniData;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import eu.darkpony.ipushlib.IpushApplication;
import eu.darkpony.ipushlib.helpers.IpushHelper;

public class MainActivity extends AppCompatActivity {

    public enum CurrentView {
        MAIN_MENU,
        UNIVERSITY_PAGE,
        TEST
    }

    /**
     * Static, so it outlives activity recreation; onBackPressed reads it to choose between default
     * back handling and returning to the menu.
     */
    public static CurrentView currentView = CurrentView.MAIN_MENU;

    OSSubscriptionObserver oSSubscriptionObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IpushApplication.handleNotificationOpen(getIntent(), this);
        IpushHelper.updatePlayerInfo(this);

        // Acts once OneSignal has a user id: the first_install action is sent at most once per
        // install, guarded by the flag in the IPUSH_FIRST_INSTALL preferences, and the observer
        // then unregisters itself.
        oSSubscriptionObserver = new OSSubscriptionObserver() {
            @Override
            public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                if(stateChanges.getTo().getUserId() != null) {
                    SharedPreferences sharedPreferences = getSharedPreferences("IPUSH_FIRST_INSTALL", Context.MODE_PRIVATE);

                    if (!sharedPreferences.contains("first_install")) {
                        IpushApplication.getIpushApiInstance().sendCustomAction("first_install", null);
                        sharedPreferences.edit().putBoolean("first_install", true).apply();
                    }

                    OneSignal.removeSubscriptionObserver(oSSubscriptionObserver);
                    oSSubscriptionObserver = null;
                }
            }
        };

        OneSignal.addSubscriptionObserver(oSSubscriptionObserver);

        setContentView(R.layout.activity_main);

        // Globals.universities is static, so an activity recreated in the same process keeps the
        // parsed list and skips parsing.
        if(Globals.universities.isEmpty()) {
            makeArray();
        }

        Globals.recalculateListOrder();
    }

    /**
     * Each array item is one university as JSON; items for which UniData.JSONToUniData returns
     * null are skipped, entries are keyed by host, and defaultHostOrder keeps the resource order.
     */
    protected void makeArray() {
        Globals.universities.clear();

        String[] universitiesArray = getResources().getStringArray(R.array.universitiesArray);

        for(String uniDataJSON : universitiesArray) {
            UniData uniData = UniData.JSONToUniData(uniDataJSON);

            if(uniData != null) {
                Globals.universities.put(uniData.getHost(), uniData);
                Globals.defaultHostOrder.add(uniData.getHost());
            }
        }
    }

    public void openTab(String host) {
        openFragment(ViewUniversityFragment.openTab(host));
        MainActivity.currentView = CurrentView.UNIVERSITY_PAGE;

        Globals.currentHost = host;
    }

    @Override
    public void onBackPressed() {

        // Back first walks the history of the WebView from Globals.getWV(); only when it cannot go
        // back does the screen change.
        WebView wv = Globals.getWV();
        if(wv != null && wv.canGoBack()) {
            wv.goBack();
            return;
        }

        if(currentView == CurrentView.MAIN_MENU) {
            super.onBackPressed();
        } else {
            returnToMainMenu();
        }
    }

    /**
     * Globals.currentIndex() is evaluated while currentHost still holds the open host, and its
     * result becomes the new grid's rvScrollTo.
     */
    public void returnToMainMenu() {
        Globals.recalculateListOrder();
        openFragment(new UniversitiesFragment(Globals.currentIndex()));
        MainActivity.currentView = CurrentView.MAIN_MENU;

        Globals.currentHost = null;
    }

    /**
     * replace removes the previous fragment, whose onDestroyView detaches its WebView; commit is
     * asynchronous, so the swap happens after this call returns.
     */
    void openFragment(Fragment fragment) {
        getSupportFragmentManager()
            .beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fragmentContainerView, fragment)
            .commit();
    }

    /**
     * Session open and close follow the activity's visible lifetime.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ApplyAppApplication.getIpushApiInstance().sessionOpened(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplyAppApplication.getIpushApiInstance().sessionClosed(null);
    }

}
