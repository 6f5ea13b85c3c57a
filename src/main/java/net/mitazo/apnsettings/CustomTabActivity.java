/*
 * Opens a fixed web page in a Custom Tab through CustomTabLauncher, passing it a new
 * CustomTabCallback.
 */
package net.mitazo.apnsettings;

import android.net.Uri;
import android.os.Bundle;

import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AppCompatActivity;

public class CustomTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tab);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The builder has no options set, so the tab uses default settings.
        CustomTabsIntent myCustomTabsIntent = builder.build();

        CustomTabLauncher.openCustomTab(this, myCustomTabsIntent, Uri.parse("http://site.example/default.aspx?showHeader=false"), new CustomTabCallback());
    }
}
