/*
 * Shows a full-screen, landscape web page for a detailed advertisement and keeps the screen on
 * while it is open. The address comes from the DETAILED_AD_URL intent extra when the launching
 * intent carries extras; otherwise the built-in default is used. A progress bar stays visible from
 * the first load until the web client reports that the page finished or an error occurred, and
 * each of these events is written to the app's error log.
 */
package com.lantatia.apsfl;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

public class DetailAdActivity extends AppCompatActivity {
    WebView webView;
    String adURL = "https://www.google.co.in/";
    ProgressBar progressBar;
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, otherwise the
        // window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_detail_ad);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        webView = findViewById(R.id.webview_detailed_ad);
        progressBar = findViewById(R.id.progress_bar_detailed_ad);

        if (getIntent().getExtras()!= null) {
            adURL = getIntent().getStringExtra("DETAILED_AD_URL");
        }
        // Pages are laid out at the view's own width, are always fetched from the network rather
        // than the cache, and may run JavaScript and use DOM storage.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(adURL);
        // Shown straight away because loadUrl has just started a load; onPageStarted shows it
        // again for each later navigation, such as a redirect or a link click.
        progressBar.setVisibility(View.VISIBLE);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                AppUtils.writeErrorLog("onPageStarted"," "+url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppUtils.writeErrorLog("onPageFinished"," "+url);
                progressBar.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                AppUtils.writeErrorLog("onReceivedError"," error ");
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, request, error);
            }
        });


    }
}
