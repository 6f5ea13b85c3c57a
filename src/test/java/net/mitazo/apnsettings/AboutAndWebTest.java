/*
 * Robolectric checks for the About screen, three web screens and the Custom Tab screen. When links
 * need to resolve, a fake browser is registered in the shadow package manager, optionally with a
 * Custom Tabs service. That lets the same screen be checked with no browser, a plain browser and a
 * tab-capable one. Web screens go through one helper that idles the main looper so the ad load
 * fails, then reads the loaded page, the settings and the Up behaviour.
 */
package net.mitazo.apnsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** About screen, the three web screens and the Custom Tab screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndWebTest {

    /**
     * Play Store prefix from which the About links and the share text are built.
     */
    private static final String STORE = "https://play.google.com/store/apps/";
    /**
     * The page the Custom Tab screen must open, whether or not tabs are supported.
     */
    private static final String TAB_PAGE = "http://site.example/default.aspx?showHeader=false";

    /** A browser app for http(s) links; with a Custom Tabs service when asked. */
    private static void addBrowser(boolean customTabs) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Any component will do; only the filter below makes it answer VIEW intents for browsable
        // http and https links.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, filter);
        // A service answering the Custom Tabs action is what the tab case below relies on to get
        // an intent aimed at this browser.
        if (customTabs) {
            ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
            pm.addServiceIfNotPresent(tabs);
            pm.addIntentFilterForService(tabs,
                    new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheAppAndOpensEachEntry() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("APN Settings", text(about, R.id.tvTitle));
        assertEquals("Version 1.0", text(about, R.id.tvVersion));
        assertEquals("Developed by Example Developer", text(about, R.id.tvDeveloper));
        RecyclerView list = about.findViewById(R.id.item_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // All six entries fit in 1920 px, so each one has a laid-out row to click.
        assertEquals(6, list.getChildCount());

        // no app on the device opens links
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With no browser the click starts nothing and only shows a toast.
        assertNull(shadowOf(about).getNextStartedActivity());
        assertEquals("No application found on device to open url", ShadowToast.getTextOfLatestToast());

        addBrowser(false);
        // Expected target for each row. Null marks the share row, whose text embeds the store link
        // of row 0.
        String[] links = { STORE + "details?id=net.mitazo.apnsettings", null,
                STORE + "dev?id=0000000000000000000", "https://example.com/facebook",
                "https://example.com/", "https://example.com/privacy" };
        for (int i = 0; i < links.length; i++) {
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity consumes the intent, so each loop pass sees only its own
            // click.
            Intent started = shadowOf(about).getNextStartedActivity();
            if (links[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, share.getAction());
                assertEquals("Try APN Settings: " + links[0], share.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(Intent.ACTION_VIEW, started.getAction());
                assertEquals(links[i], started.getDataString());
            }
        }
        // Up from the action bar is handled and closes the screen.
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(about.isFinishing());
    }

    private static WebView openWebScreen(Class<? extends AppCompatActivity> type, int webId, int adId, String page) {
        AppCompatActivity screen = Robolectric.buildActivity(type).setup().get();
        // Idling lets the ad request fail, after which the screen hides its ad container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(adId).getVisibility());
        WebView web = screen.findViewById(webId);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Up must be shown on the bar before it is pressed below.
        assertNotEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
        return web;
    }

    @Test
    public void webScreensLoadTheirPageAndUpGoesBack() {
        // The screens use different view ids, so the helper is given the web view id and the ad
        // container id.
        openWebScreen(WebviewActivity.class, R.id.item_list, R.id.adContainer, "http://website.example/?showHeader=false");
        openWebScreen(WhatIsAPNActivity.class, R.id.item_list, R.id.adContainer, "http://website.example/network.html");
        WebView web = openWebScreen(AmazonActivity.class, R.id.webView, R.id.user_ad_container, "http://site.example/affiliation");

        // The last screen's client drives its loading dialog. The events are fired by hand because
        // no page really loads.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://site.example/affiliation", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        // The dialog can't be cancelled, so only page events close it.
        assertEquals("Loading...", shadowOf(loading).getTitle());
        assertFalse(shadowOf(loading).isCancelable());
        client.onPageCommitVisible(web, "http://site.example/affiliation");
        assertFalse(loading.isShowing());
        // A new page start shows the same dialog instance again.
        client.onPageStarted(web, "http://site.example/affiliation", null);
        assertTrue(loading.isShowing());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://site.example/affiliation");
        assertFalse("a failed page closes the dialog", loading.isShowing());
    }

    @Test
    public void customTabOpensInABrowserThatSupportsTabs() throws Exception {
        addBrowser(true);
        Activity screen = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        Intent tab = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // With a tab service present, the view intent targets that browser's package and carries a
        // session extra.
        assertEquals("org.example.browser", tab.getPackage());
        assertEquals(TAB_PAGE, tab.getDataString());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void withoutTabSupportThePageOpensAsAPlainLink() throws Exception {
        addBrowser(false);
        Activity screen = Robolectric.buildActivity(CustomTabActivity.class).setup().get();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Without tab support the link is left to the system: the intent has no package and no
        // session extra.
        assertNull(view.getPackage());
        assertEquals(TAB_PAGE, view.getDataString());
        assertFalse(view.hasExtra("android.support.customtabs.extra.SESSION"));
    }
}
