/*
 * Shows one fixed web page in a JavaScript-enabled WebView, along with a banner ad and an up arrow
 * in the toolbar. A single progress dialog is created before the WebView client, shown each time a
 * page starts loading, and closed when the page becomes visible, when a load fails, or when the
 * activity is destroyed. The ad view follows the activity lifecycle through pause, resume and
 * destroy. Back navigation, from the system button or the up arrow, plays the transition from
 * NavigationUtils.
 */
package net.mitazo.apnsettings;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.tordanor.materialdesign.ads.AdUtils;

import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.store.NavigationUtils;

public class AmazonActivity extends AppCompatActivity {

    private WebView webView;
    private View adContainer;
    private AdView adView;
    private ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NavigationUtils.applyBackTransition(AmazonActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // AppPreferences is initialised with this activity before the banner is loaded.
        AppPreferences.init(AmazonActivity.this);

        adContainer = findViewById(R.id.user_ad_container);
        adView = (AdView) findViewById(R.id.adView);
        AdUtils.loadBanner(adView, adContainer);

        //go back
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        webView = (WebView) findViewById(R.id.webView);
        //setup
        setupWebView();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        // setupWebView creates progressDialog during onCreate, so it is not null here. Dismissing
        // it before the window goes away stops a dialog from being left attached to a destroyed
        // activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it plays the same back transition as the
            // system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause, and resumed after super.onResume below.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // One dialog is created with the client and reused for every page load. onPageStarted
        // shows it; onPageCommitVisible, a failed load or onDestroy dismisses it.
        progressDialog = new ProgressDialog(AmazonActivity.this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                if(progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The dialog cannot be cancelled by the user, so a failed load has to close it
                // here or it would stay on screen.
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The dialog is reused, so the title and message are set again on every page
                // start.
                progressDialog.setTitle("Loading...");
                progressDialog.setMessage("Please wait...");
                // The user cannot dismiss the dialog. Only a committed or failed page closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

        // Loading starts only after the client is attached, so the first page's onPageStarted
        // reaches the client.
        webView.loadUrl("http://site.example/affiliation");
    }
}
