/*
 * Static helpers shared by the app's Robolectric tests. resetSingletons clears the static database
 * holders by reflection, setSim sets the fake TelephonyManager's SIM country and operator, and
 * settle waits for background work. Tests call resetSingletons before building activities, setSim
 * before the launcher reads the SIM, and settle after each start or screen change.
 */
package net.mitazo.apnsettings;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import net.mitazo.apnsettings.db.DatabaseHelper;
import net.mitazo.apnsettings.loader.RecordDatabase;

/**
 * Shared test steps: each test gets a fresh application, so the app's singletons are cleared.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Drops the singletons that hold an earlier test's context.
     */
    public static void resetSingletons() throws Exception {
        for (Field field : new Field[] { RecordDatabase.class.getDeclaredField("instance"),
                RecordDatabase.class.getDeclaredField("favoriteDatabase"),
                DatabaseHelper.class.getDeclaredField("instance") }) {
            field.setAccessible(true);
            Object old = field.get(null);
            // A helper is closed before its reference is dropped, so its open database ends with
            // the test; other values are simply nulled.
            if (old instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) old).close();
            }
            // With the static field null, the next use builds a fresh object against the current
            // application.
            field.set(null, null);
        }
    }

    /**
     * The host's SIM: its country ISO code and operator name.
     */
    public static void setSim(String countryIso, String operatorName) {
        TelephonyManager manager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setSimCountryIso(countryIso);
        shadowOf(manager).setSimOperatorName(operatorName);
    }

    /**
     * Lets background work (the database load) finish and runs what it posts to the main thread.
     */
    public static void settle() throws InterruptedException {
        // About one second in total: 40 real sleeps of 25 ms, each followed by running whatever
        // was posted to the main looper, so work posted later by the background thread is still
        // handled.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
