/*
 * Keeps navigation inside the WebView only while links stay on the host given to the constructor,
 * and asks the user before handing a link on any other host to an external app. After each page
 * load it saves cookies, sends the page's window.loggedIn flag to the native bridge the page knows
 * as JavaScriptInterface, and stops any pull-to-refresh spinner around the WebView.
 */
package com.app.unicaf.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.unicaf.R;

import java.net.MalformedURLException;
import java.net.URL;

public class CustomWebViewClient extends WebViewClient {
    String host;
    public CustomWebViewClient(String host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            URL url = new URL("https://" + host);
            // The hosts must match exactly, so a subdomain counts as a different host and brings
            // up the prompt; matching hosts fall through to return false, which lets the WebView
            // load the link itself.
            if (!url.getHost().equals(request.getUrl().getHost())) {
                //Asks the user before opening links to other hosts in an external app
                Context ctx = view.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.CustomAlertDialog);
                builder.setTitle(ctx.getString(R.string.redirect_title));
                builder.setMessage(ctx.getString(R.string.redirect_message, request.getUrl()));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW lets the system pick an app for the link; when no app can
                        // handle it, startActivity throws, and the toast is shown instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        try {
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ctx, "No app can open this link", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // A dialog cannot be shown on an Activity that is finishing, so the link is
                // silently dropped here but still counted as handled.
                if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
                    return true;
                }
                builder.show();
                // Returning true cancels the WebView's own load whatever the user later chooses.
                return true;
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // flush writes the cookies to lasting storage. The injected script forwards
        // window.loggedIn only when it is a boolean; any other type, including undefined, sends
        // the page URL to be logged as a warning.
        CookieManager.getInstance().flush();
        //Passing window.loggedIn value to the android code through JS interface
        view.loadUrl("javascript:(function () {" +
                "if((typeof window.loggedIn)===\"boolean\"){" +
                "   JavaScriptInterface.setLoggedIn(window.loggedIn);" +
                "   console.log(\"Setting loggedIn to: \"+window.loggedIn);" +
                "}else{" +
                "   JavaScriptInterface.loggedInVariableWrongType(window.location.href)" +
                "}})()");
        // Removing the loadingAnimation after page load
        ViewParent parent = view.getParent();
        // Only a SwipeRefreshLayout that is the WebView's direct parent has its spinner stopped;
        // any other parent is left alone.
        if (parent instanceof SwipeRefreshLayout) {
            SwipeRefreshLayout sp = (SwipeRefreshLayout) parent;
            sp.setRefreshing(false);
        }
    }
}
