/*
 * Shows one university's site in a WebView inside a swipe-to-refresh layout, keyed by the host
 * string set through openTab. onViewCreated, or onViewStateRestored after recreation, calls
 * setUpWebViewWrapper, which runs setUpWebView and turns any exception into a toast and a log
 * line. setUpWebView either takes the WebView Globals returns for the host or builds, loads and
 * records a new one. It then moves that view into this fragment's layout in place of a template
 * view, and onDestroyView detaches it again. File uploads from the page go through the static
 * filePathCallback and mGetContent pair, shared by all instances.
 */
package com.app.unicaf.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.unicaf.R;
import com.app.unicaf.mainMenu.MainActivity;
import com.app.unicaf.misc.CustomWebViewClient;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.misc.JavaScriptInterface;

public class ViewUniversityFragment extends Fragment {

    /**
     * Bundle key under which host survives fragment recreation.
     */
    private static final String HOST_KEY = "host";
    /**
     * Bare host name without a scheme; null until openTab sets it or onViewStateRestored reads it
     * back.
     */
    public String host;
    public WebView currentWebView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View view;
    /**
     * Held between onShowFileChooser and the GetContent result; static, so a later chooser request
     * from any instance replaces it.
     */
    static ValueCallback<Uri[]> filePathCallback;
    /**
     * Static launcher; each new fragment's constructor replaces it with one registered on that
     * fragment.
     */
    static ActivityResultLauncher<String> mGetContent;



    public ViewUniversityFragment() {
        super(R.layout.fragment_view_university);

        // Registration runs in the constructor, before the fragment is created, as the activity
        // result API requires. A picked file reaches the page as a one-element array, and a
        // cancelled pick (null uri) sends an empty array so the page's file input is answered
        // either way.
        mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        // Handle the returned Uri
                        if (filePathCallback != null) {
                            if (uri != null) {
                                filePathCallback.onReceiveValue(new Uri[]{uri});
                            } else {
                                filePathCallback.onReceiveValue(new Uri[0]);
                            }
                        }
                    }
                });
    }

    /**
     * Factory used by MainActivity.openTab; host is set on the field rather than in fragment
     * arguments, so only onSaveInstanceState carries it across recreation.
     */
    public static ViewUniversityFragment openTab(String host) {
        ViewUniversityFragment fragment = new ViewUniversityFragment();
        fragment.host = host;

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        // A fragment recreated by the framework comes back through the no-argument constructor
        // with host null, so setup is skipped here and done in onViewStateRestored instead.
        if(host != null) {
            setUpWebViewWrapper(view);
        }


        Button returnToMainMenu = view.findViewById(R.id.returnToMainMenu);
        // The cast requires the hosting activity to be MainActivity.
        returnToMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getContext()).returnToMainMenu();
            }
        });

    }

    /**
     * Runs setUpWebView and reports any exception as a long toast plus a warning log instead of
     * letting it escape onViewCreated or onViewStateRestored.
     */
    public void setUpWebViewWrapper(View view) {
        String exceptionMessage = null;

        try {
            setUpWebView(view);
        } catch(Exception e) {
            exceptionMessage = e.getMessage();

            // WebView construction throws an AndroidRuntimeException when the system WebView
            // provider is unavailable, so a message mentioning WebView gets a hint appended.
            if(e instanceof AndroidRuntimeException && exceptionMessage != null && exceptionMessage.contains("WebView")) {
                exceptionMessage += "\n\nPlease ensure your WebView application is enabled";
            }

            Toast.makeText(getContext(), exceptionMessage, Toast.LENGTH_LONG).show();

            Log.w("unicaf_log", "Error in setUpWebView in ViewUniversityFragment: " + exceptionMessage);
        }
    }

    /**
     * The layout must contain swipeRefreshLayout, constraintTemplate, buttonDebug1 and a toolbar
     * with a refresh item, since each lookup is used directly.
     */
    public void setUpWebView(@NonNull View view) {
        currentWebView = Globals.getWV(host);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // When Globals has no WebView for this host, a new one is configured, loaded and recorded;
        // otherwise the existing one keeps its page and history and is only re-parented below.
        if(currentWebView == null) {
            currentWebView = new WebView(getContext());

            WebSettings settings = currentWebView.getSettings();
            settings.setJavaScriptEnabled(true);

            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);

            //Exposes the JavaScript bridge to page scripts
            currentWebView.addJavascriptInterface(JavaScriptInterface.getInstance(), "JavaScriptInterface");

            CustomWebViewClient client = new CustomWebViewClient(host);
            currentWebView.setWebViewClient(client);
            currentWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    ViewUniversityFragment.filePathCallback = filePathCallback;
                    mGetContent.launch("*/*");

                    return true;
                }
            });

            if(host == null) {
                currentWebView.loadData("Error: homeUrl for fragment not set", "text/html", "UTF-8");
            } else {
                currentWebView.loadUrl("https://" + host);
            }

            Globals.getUni(host).relatedWebView = currentWebView;
        }

        View constraintTemplate = view.findViewById(R.id.constraintTemplate);
        // The WebView takes the template's layout parameters so it occupies the template's place
        // once the template is removed.
        currentWebView.setLayoutParams(constraintTemplate.getLayoutParams());

        // A view can have only one parent and addView throws if it already has one, so a WebView
        // coming from Globals is first detached from any earlier layout.
        ViewParent parent = currentWebView.getParent();
        if(parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(currentWebView);
        }
        swipeRefreshLayout.removeView(constraintTemplate);
        swipeRefreshLayout.addView(currentWebView);

        // The swipe gesture and the toolbar refresh item both reload the current page of the same
        // WebView.
        swipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    currentWebView.reload();
                }
            }
        );

        Button buttonDebug1 = view.findViewById(R.id.buttonDebug1);
        buttonDebug1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading a javascript: URL runs the inline script in the current page instead of
                // navigating away.
                currentWebView.loadUrl("javascript:(function () {window.asd=123;console.log(321);})()");
            }
        });

        Toolbar actionBar = view.findViewById(R.id.toolbar);

        actionBar.getMenu()
            .findItem(R.id.refresh)
            .setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            currentWebView.reload();
                            return true;
                        }
                    }
            );

    }

    /**
     * The WebView outlives this view hierarchy, so it is detached here to leave it free to be
     * added to a later layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(currentWebView != null) {
            ViewParent parent = currentWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(currentWebView);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // host lives only in a field, so it is written to the bundle here to survive recreation.
        outState.putString(HOST_KEY, host);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // onViewCreated has already run and set view, so the WebView can be attached now;
        // currentView is set so back presses return to the menu instead of finishing the activity.
        if(savedInstanceState != null) {
            host = savedInstanceState.getString(HOST_KEY);

            if(host != null && view != null) {
                setUpWebViewWrapper(view);
                MainActivity.currentView = MainActivity.CurrentView.UNIVERSITY_PAGE;
            }
        }

        super.onViewStateRestored(savedInstanceState);
    }
}
