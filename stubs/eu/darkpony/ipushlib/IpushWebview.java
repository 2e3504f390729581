package eu.darkpony.ipushlib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Stand-in for the push library's rich-media activity: shows the page named by the
 * richMediaTemplateUrl extra in a WebView.
 */
public class IpushWebview extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("richMediaTemplateUrl"));
    }
}
