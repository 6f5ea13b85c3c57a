/*
 * Runs one app screen inside Robolectric as a JUnit test, configured through system properties,
 * and dumps what that screen shows. launch resolves the activity class, builds an Intent from the
 * extras and sets the fake SIM through TestSupport. For any screen other than NavigationActivity,
 * it first initialises AppPreferences and runs DatabaseLoader itself. After setup and
 * TestSupport.settle it may open the drawer. printTexts then walks the decor view tree, and the
 * same tree is drawn into a bitmap that is written as a PNG.
 */
package net.mitazo.apnsettings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import net.mitazo.apnsettings.loader.DatabaseLoader;
import net.mitazo.apnsettings.store.AppPreferences;

/**
 * Starts the app under Robolectric (README: "Start the app"): the activity named by -Dactivity
 * (default NavigationActivity) with the extras of -Dextras=k=v,k=v, in a host whose SIM is
 * -Dsim=iso:operator (default de:Zentrix 4G); prints the texts on screen and writes a PNG of it
 * to target/screens/. -Ddrawer=open opens the launcher's drawer first. Any other activity starts
 * after the database load that the launcher runs on the app's first start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "NavigationActivity");
        // A bare simple name gets the app's package prefixed, so -Dactivity=SearchActivity becomes
        // net.mitazo.apnsettings.SearchActivity; any name containing a dot is taken as fully
        // qualified.
        Class<?> activityClass = Class.forName(name.contains(".") ? name : "net.mitazo.apnsettings." + name);
        Intent intent = new Intent();
        // Each comma-separated piece is split at its first '=', so a=b=c gives key a and value
        // b=c. Pieces without '=', including the empty default, are skipped, and every value is
        // put as a String.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // The limit of 2 keeps any further colons inside the operator name; with no colon at all,
        // the operator becomes empty.
        String[] sim = System.getProperty("sim", "de:Zentrix 4G").split(":", 2);
        TestSupport.setSim(sim[0], sim.length > 1 ? sim[1] : "");
        // NavigationActivity runs the load itself on start, so only other activities need
        // preferences and records prepared here. The callback does nothing because settle is what
        // waits for the load.
        if (activityClass != NavigationActivity.class) {
            AppPreferences.init(RuntimeEnvironment.getApplication());
            new DatabaseLoader(() -> { }).load();
            TestSupport.settle();
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) activityClass, intent).setup().get();
        // settle lets background loading finish and runs the UI updates it posts before the screen
        // is read.
        TestSupport.settle();
        if ("open".equals(System.getProperty("drawer")) && activity instanceof NavigationActivity) {
            ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                    .openDrawer(activity.findViewById(R.id.left_drawer), false);
            TestSupport.settle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getSimpleName() + " ==");
        printTexts(root);
        // The bitmap is sized from the decor view after layout, so the configured screen qualifier
        // decides the image dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activityClass.getSimpleName() + ".png");
        // mkdirs creates target/screens on the first run and does nothing when it already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree, so hidden badges
        // and closed panels print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
