/*
 * Opens the first university from MainActivity's menu and checks the fragment's WebView: its
 * settings, JavaScript bridge, client, reloads, and reuse after returning to the menu. Other tests
 * cover the back key, links to other hosts, login state stored through the bridge, the file
 * chooser and activity recreation. Each test gets a fresh activity from startApp, and AppTest's
 * reset clears the static state left by earlier tests.
 */
package com.app.unicaf.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.unicaf.AppTest;
import com.app.unicaf.R;
import com.app.unicaf.mainMenu.MainActivity;
import com.app.unicaf.misc.CustomWebViewClient;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.misc.JavaScriptInterface;
import com.app.unicaf.misc.UniData;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class ViewUniversityFragmentTest extends AppTest {
    private static final String HOST = "alpha.example";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start, resume and makes the window visible, so the menu's buttons
        // exist before any test taps them.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Taps the menu's first university button, alpha.example. */
    private ViewUniversityFragment openFirstUniversity() {
        // findViewById returns the first view with this id, which is the first university's
        // button. Idling runs the fragment transaction the click posted; without it
        // currentFragment would still be the old one.
        activity.findViewById(R.id.uniButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewUniversityFragment) currentFragment();
    }

    private Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
    }

    @Test
    public void tapOpensTheUniversityAndReopeningReusesItsWebView() {
        ViewUniversityFragment fragment = openFirstUniversity();
        WebView webView = fragment.currentWebView;
        ShadowWebView shadow = shadowOf(webView);

        // The first load is the bare host URL with no path.
        assertEquals("https://" + HOST, shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertFalse(webView.getSettings().getAllowContentAccess());
        // The singleton bridge is registered under the name "JavaScriptInterface", the same name
        // the script run on page finish calls.
        assertSame(JavaScriptInterface.getInstance(), shadow.getJavascriptInterface("JavaScriptInterface"));
        assertTrue(shadow.getWebViewClient() instanceof CustomWebViewClient);
        // The WebView must hang directly under the SwipeRefreshLayout, otherwise a swipe would not
        // reach it.
        assertSame(fragment.swipeRefreshLayout, webView.getParent());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        // The toolbar's refresh item reloads once. The count is cumulative, so the swipe below
        // must bring it to 2.
        assertEquals(1, shadow.getReloadInvocations());
        // a swipe ends in the listener the fragment set
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(fragment.swipeRefreshLayout, "mListener").onRefresh();
        assertEquals(2, shadow.getReloadInvocations());

        // Loading a sub-page before leaving lets the reopen show whether the page was kept: a
        // reused WebView still reports /courses rather than the host root.
        webView.loadUrl("https://" + HOST + "/courses");
        activity.findViewById(R.id.returnToMainMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.universitiesGrid));
        assertEquals(MainActivity.CurrentView.MAIN_MENU, MainActivity.currentView);

        ViewUniversityFragment reopened = openFirstUniversity();
        // Reopening hands back the same WebView object, moved into the new fragment's
        // SwipeRefreshLayout.
        assertSame(webView, reopened.currentWebView);
        assertEquals("https://" + HOST + "/courses", shadow.getLastLoadedUrl());
        assertSame(reopened.swipeRefreshLayout, webView.getParent());
    }

    @Test
    public void backWalksHistoryThenReturnsToMenuThenLeaves() {
        WebView webView = openFirstUniversity().currentWebView;
        // While the WebView reports history, back goes back in the page and leaves the fragment in
        // place.
        shadowOf(webView).setCanGoBack(true);

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(currentFragment() instanceof ViewUniversityFragment);

        shadowOf(webView).setCanGoBack(false);
        // Without history, back returns to the menu. Only a second back, from the menu, finishes
        // the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.universitiesGrid));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnotherHostAsksBeforeLeaving() {
        WebView webView = openFirstUniversity().currentWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A same-host URL returns false, so the WebView loads it itself and no dialog appears.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://" + HOST + "/login")));
        assertNull(ShadowDialog.getLatestDialog());

        Uri link = Uri.parse("https://elsewhere.example/page");
        // A link to another host returns true, which blocks the load, and shows a dialog whose
        // message is redirect_message formatted with the link.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link.toString())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.redirect_message, link), message.getText().toString());

        // button1 is the dialog's positive button; confirming starts an ACTION_VIEW intent for the
        // link.
        dialog.findViewById(android.R.id.button1).performClick(); // "Yes"
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getData());

        // With activity checks on, an intent that no activity resolves fails to start, and the
        // toast below is what the fragment shows when that happens.
        shadowOf(activity.getApplication()).checkActivities(true); // no app can open the link
        client.shouldOverrideUrlLoading(webView, request(link.toString()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        // After finish(), a link to another host is still blocked but no dialog appears, because
        // the activity is going away.
        ShadowDialog.reset();
        activity.finish();
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link.toString())));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void finishedPageAsksForLoginStateWhichTheBridgeStores() {
        ViewUniversityFragment fragment = openFirstUniversity();
        WebView webView = fragment.currentWebView;
        // Setting refreshing first lets the test see the page-finished handler turn the spinner
        // off.
        fragment.swipeRefreshLayout.setRefreshing(true);

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://" + HOST);
        // On page finish the client loads a script that passes window.loggedIn to the bridge.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("JavaScriptInterface.setLoggedIn(window.loggedIn)"));
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());

        // While a university is open, setLoggedIn returns true and writes HOST + "-login" into the
        // university-data preferences file.
        assertTrue(JavaScriptInterface.getInstance().setLoggedIn(true));
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.shared_preferences_university_data), Context.MODE_PRIVATE)
                .getBoolean(HOST + "-login", false));

        activity.findViewById(R.id.returnToMainMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UniData uni = Globals.getUni(HOST);
        // Back on the menu, the button shows the drawable from getLogo(true).
        assertSame(uni.getLogo(true), ((ImageView) activity.findViewById(R.id.imageView)).getDrawable());
        assertFalse(JavaScriptInterface.getInstance().setLoggedIn(false)); // no university open

        // Clearing the statics and building a new activity re-reads the universities, and the
        // login flag comes back from the stored preference.
        resetGlobals(); // a new process parses the universities again
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Globals.getUni(HOST).getLoggedIn());
    }

    @Test
    public void fileChooserHandsTheChosenFileOrNothingToThePage() {
        WebView webView = openFirstUniversity().currentWebView;
        // A one-element array holds the callback's value, since the lambda cannot assign a local
        // variable.
        Uri[][] received = new Uri[1][];

        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, null));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("*/*", request.getType());
        Uri file = Uri.parse("content://files/cv.pdf");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, null);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled pick still calls back, with an empty array rather than null, so the page is
        // not left waiting.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(0, received[0].length);
    }

    @Test
    public void recreationBringsBackTheSameUniversity() {
        WebView webView = openFirstUniversity().currentWebView;

        // recreate() destroys the activity and builds a new one. The restored fragment keeps its
        // host and gets the very same WebView back.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewUniversityFragment restored = (ViewUniversityFragment) currentFragment();
        assertEquals(HOST, restored.host);
        assertSame(webView, restored.currentWebView);
        assertSame(restored.swipeRefreshLayout, webView.getParent());
        assertEquals(MainActivity.CurrentView.UNIVERSITY_PAGE, MainActivity.currentView);
    }

    /**
     * A minimal main-frame GET request with a user gesture and no headers; only the URL varies
     * between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
