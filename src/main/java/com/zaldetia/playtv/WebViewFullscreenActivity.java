/*
 * Opens a full-screen WebView that posts the stream link, and an optional poster, to the player
 * page under the configured base URL. A progress bar follows page loading. Its visibility also
 * gates navigation: while a page loads any URL may load, and after that only URLs containing "mp4"
 * or "m3u8" may.
 */
package com.zaldetia.playtv;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewFullscreenActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_fullscreen);
        webView = findViewById(R.id.fullscreen_content);
        progressBar = findViewById(R.id.progressbar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // Lets media start without a tap once the page loads it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, the range the bar fills.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar stays visible while loading, which is what lets shouldOverrideUrlLoading
                // allow redirects during a load.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigation is only allowed while a page is loading or for media URLs
                if(progressBar.isShown() || url.contains("mp4") || url.contains("m3u8"))
                    return false;
                else
                    return true;
            }
        });

        // The "url" extra is expected to hold the stream link to hand to the player page.
        String playerUrl = getIntent().getStringExtra("url");
        try {
            postLinkToPlayer(playerUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Closes the screen instead of showing a blank page when the link cannot be encoded.
            finish();
        }

    }

    private void postLinkToPlayer(String playerUrl) throws UnsupportedEncodingException {
        String data;
        // Form body is "link=<url>", plus "&poster=<poster>" when that extra is present, each value
        // form-encoded. getBytes uses the platform default charset.
        String link = "link=" + URLEncoder.encode(playerUrl, "UTF-8");
        String poster = getIntent().getStringExtra("poster");
        if (poster != null) {
            data = link + "&poster=" + URLEncoder.encode(poster, "UTF-8");
        } else {
            data = link;
        }
        SettingsStore store = new SettingsStore(this);
        // The player page path is appended to the base URL that SettingsStore returns.
        String url = store.getBaseUrl() + "player.nettv/";
        // Sends the form body as a POST, so the player page receives the link without it appearing
        // in the URL.
        webView.postUrl(url, data.getBytes());
    }

}
