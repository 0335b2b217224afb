/*
 * Displays one article from three intent extras: the title as text, a header image loaded through
 * Glide, and the article page rendered in a WebView. Everything is read from the launching intent,
 * so each caller must supply title, img and url.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.fenvedex.amdehaymanot.R;

/**
 * One article: its "title", its image ("img") and the article page ("url") in a WebView.
 */
public class BlogDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_detail);
        ((TextView) findViewById(R.id.textviewNewsTopic)).setText(getIntent().getStringExtra("title"));
        // Glide shows article_placeholder until the image arrives, so the header is never blank
        // while loading.
        Glide.with(this).load(getIntent().getStringExtra("img")).placeholder(R.drawable.article_placeholder)
                .into((ImageView) findViewById(R.id.imageViewNewImg));
        WebView webView = findViewById(R.id.webview);
        // Without this client, taps on links inside the article would leave the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
