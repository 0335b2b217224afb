/*
 * Opens whatever URL the launching intent carries under keyHTML in a full-screen WebView, so the
 * caller alone decides which page appears.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.R;

/**
 * Shows the page named by "keyHTML", e.g. file:///android_asset/privacypolicy.html.
 */
public class ActivityWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("keyHTML"));
    }
}
