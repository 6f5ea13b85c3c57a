/*
 * Shows a fixed web page inside the app, using the same activity_webview layout, toolbar and
 * banner handling as the other web screen. onCreate sets the toolbar as action bar, initialises
 * AppPreferences, starts the banner through AdUtils and loads the page into the WebView with
 * JavaScript enabled. The banner follows the activity through pause, resume and destroy. Up and
 * back both end in onBackPressed, which applies the back transition.
 */
package net.mitazo.apnsettings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdView;
import com.tordanor.materialdesign.ads.AdUtils;

import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.store.NavigationUtils;

public class WhatIsAPNActivity extends AppCompatActivity {

    private WebView webView;
    private View adContainer;
    private AdView adView;

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then applies the transition.
        super.onBackPressed();
        NavigationUtils.applyBackTransition(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppPreferences.init(this);
        adContainer = findViewById(R.id.adContainer);
        adView = (AdView) findViewById(R.id.adView);
        // The container goes with the banner so that loadBanner can show or hide the whole slot.
        AdUtils.loadBanner(adView, adContainer);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The WebView is found under the id item_list in the shared layout.
        webView = (WebView) findViewById(R.id.item_list);
        setupWebView();
    }


    @Override
    public void onDestroy() {
        // findViewById returns null when the layout has no adView, hence the check.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pausing the banner before the activity's own pause, and resuming it after onResume,
        // keeps it active only in the foreground.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a default WebViewClient attached, links open inside this WebView instead of an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://website.example/network.html");
    }
}
