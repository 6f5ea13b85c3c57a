/*
 * Robolectric tests of MyFirebaseMessagingService. A new token is subscribed to topic apn, saved
 * under token in the default shared preferences and announced by a local registrationComplete
 * broadcast. A data message's JSON becomes a row in the notifications table of the apndata
 * database and a posted notification whose tap intent opens NavigationActivity with that message.
 * setUp serves a small PNG from a local HttpServer, so a message's image URL is really downloaded;
 * deliver, rows and posted send a message and read back what was stored and shown.
 */
package net.mitazo.apnsettings.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import net.mitazo.apnsettings.NavigationActivity;
import net.mitazo.apnsettings.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Push messages: a new token, and data messages stored and shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private HttpServer server;
    private String host;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 bitmap; its width of 4 is checked later to prove the stored blob decodes to
        // this very image.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back into host; any path but /x.png gets a
        // 404 from HttpServer.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x.png", exchange -> {
            // Headers, with the exact body length, must go out before the body is written; close
            // then ends the exchange.
            exchange.sendResponseHeaders(200, png.size());
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        TestSupport.resetSingletons();
    }

    private void deliver(String data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/apn");
        bundle.putString("data", data);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private Cursor rows() {
        // Columns come back in the order id, title, message, imageurl, image, which the tests
        // index 0 to 4.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(service.getDatabasePath("apndata").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        return db.rawQuery("SELECT id, title, message, imageurl, image FROM notifications", null);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void newTokenSubscribesSavesAndBroadcasts() {
        List<Intent> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("registrationComplete"));
        service.onNewToken("tok");
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so it must
        // be idled before heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The subscription is checked through the log entry it leaves under the FirebaseMessaging
        // tag.
        assertEquals("subscribeToTopic apn", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        assertEquals("tok", PreferenceManager.getDefaultSharedPreferences(service).getString("token", null));
        assertEquals(1, heard.size());
        assertEquals("tok", heard.get(0).getStringExtra("token"));
    }

    @Test
    public void messageWithPictureIsStoredAndShownWithIt() {
        deliver("{\"title\":\"T\",\"message\":\"<b>Hi</b>\",\"image\":\"" + host + "/x.png\"}");
        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("T", row.getString(1));
        assertEquals("<b>Hi</b>", row.getString(2));
        assertEquals(host + "/x.png", row.getString(3));
        byte[] image = row.getBlob(4);
        assertEquals(4, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

        assertEquals(1, posted().size());
        Notification shown = posted().get(0);
        assertEquals("T", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Title and HTML text are stored as sent, but the notification shows the text with its
        // tags rendered away.
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A downloaded picture selects BigPictureStyle; without one the next test expects
        // BigTextStyle.
        assertEquals(Notification.BigPictureStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NavigationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("<b>Hi</b>", open.getStringExtra("message"));
        assertEquals(5, open.getIntExtra("drawerTag", 0));
        // key carries the stored row's id, tying the notification back to its row.
        assertEquals(row.getString(0), open.getStringExtra("key"));
    }

    @Test
    public void messageWithoutTextIsDroppedAndAMissingPictureLeavesPlainText() {
        deliver("{\"title\":\"T\",\"image\":\"" + host + "/x.png\"}");
        // Without a message nothing is stored: the database file is never even created, and
        // nothing is posted.
        assertFalse(service.getDatabasePath("apndata").exists());
        assertEquals(0, posted().size());

        // missing.png is not served, so the download fails; the message is still stored, with a
        // null image, and shown as big text.
        deliver("{\"title\":\"T\",\"message\":\"Hi\",\"image\":\"" + host + "/missing.png\"}");
        Cursor row = rows();
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertNull(row.getBlob(4));
        assertEquals(1, posted().size());
        assertEquals(Notification.BigTextStyle.class.getName(),
                posted().get(0).extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void eachNotificationOpensItsOwnMessage() throws Exception {
        deliver("{\"title\":\"T\",\"message\":\"first\"}");
        // Without the pause both notifications would share an id, the second would replace the
        // first and only one would be posted.
        Thread.sleep(1100); // notification ids are wall-clock seconds
        deliver("{\"title\":\"T\",\"message\":\"second\"}");
        assertEquals(2, posted().size());
        // Each tap intent must keep its own message, so the second notification's PendingIntent
        // must not overwrite the first one's extras.
        for (Notification shown : posted()) {
            assertEquals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
                    shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message"));
        }
    }
}
