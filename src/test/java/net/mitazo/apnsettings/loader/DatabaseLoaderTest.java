/*
 * Robolectric tests of loading the record database at app start and of DatabaseLoader's gating. A
 * successful start stores the build's version code in AppPreferences, so a later start with that
 * version skips the load. A failed load shows a toast and leaves the stored version at 0, so the
 * next start retries it. setUp fixes the SIM to country de and operator Zentrix, which picks the
 * records the list shows. Singletons are reset before and after each test so state never carries
 * over.
 */
package net.mitazo.apnsettings.loader;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import com.tordanor.materialdesign.ads.AdUtils;
import com.tordanor.materialdesign.ads.AppPreferences;

import java.io.File;

import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.R;
import net.mitazo.apnsettings.TestSupport;
import net.mitazo.apnsettings.list.RecordListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setSim("de", "Zentrix");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * setup() runs create, start and resume; settle then lets the asynchronous load and its
     * callback run, so callers see the finished state.
     */
    private NavigationActivity start() throws Exception {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void firstStartLoadsTheDatabaseOncePerVersion() throws Exception {
        NavigationActivity activity = start();
        RecordListFragment sim = (RecordListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_body);
        // de + Zentrix: records 1, 2 and 5 (comment names Zentrix)
        assertEquals(3, ((RecyclerView) sim.getView().findViewById(R.id.item_list)).getAdapter().getItemCount());
        // A positive version code keeps the next check from passing trivially as 0 equals 0, the
        // value a failed load leaves.
        assertTrue(AdUtils.getVersionCode(app) > 0);
        assertEquals(AdUtils.getVersionCode(app), AppPreferences.getInstance().getAppVersion());

        // a marker a reload would overwrite
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("recordscore").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM apn WHERE recordid = 17");
        db.close();
        // Had this start reloaded the database, record 17 would be back and the count would be 17,
        // not 16.
        start();
        assertEquals(16, RecordDatabase.getInstance(app).countAllRecords());
    }

    @Test
    public void failedLoadShowsToastKeepsVersionAndIsRetriedOnNextStart() throws Exception {
        File file = app.getDatabasePath("recordscore");
        // A directory at the database path makes the load fail.
        assertTrue(file.mkdirs());
        NavigationActivity activity = start();
        assertEquals("APN Settings DB Load Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppPreferences.getInstance().getAppVersion());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_body));

        // The retry happens because the stored version is still 0; removing the directory lets it
        // succeed.
        assertTrue(file.delete());
        activity = start();
        assertEquals(AdUtils.getVersionCode(app), AppPreferences.getInstance().getAppVersion());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof RecordListFragment);
    }

    @Test
    public void loadWhilePendingIsIgnoredAndCurrentVersionAnswersAtOnce() throws Exception {
        net.mitazo.apnsettings.store.AppPreferences.init(app);
        // A one-element array lets the lambda count calls, since a lambda cannot assign a local
        // int.
        final int[] calls = { 0 };
        DatabaseLoader loader = new DatabaseLoader(() -> calls[0]++);
        loader.load();
        // This second load arrives while the first is pending and adds nothing: after settle the
        // count is 1, not 2.
        loader.load();
        assertEquals(0, calls[0]);
        TestSupport.settle();
        assertEquals(1, calls[0]);
        // With the stored version now current, load answers at once, without waiting for settle.
        loader.load();
        assertEquals(2, calls[0]);
    }
}
