/*
 * Receives Firebase tokens and data messages. When a new token arrives, the service subscribes to
 * the "apn" topic, saves the token in AppPreferences and sends a local "registrationComplete"
 * broadcast with the token. When a data message arrives, it parses the payload, reads the fields
 * from a nested "data" object, downloads the optional image, and stores the message as a
 * NotificationItem through DatabaseHelper. It then shows a plain or big-picture notification whose
 * intent opens NavigationActivity with the new row id. Any failure is logged and the message is
 * dropped.
 */
package net.mitazo.apnsettings.service;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import net.mitazo.apnsettings.db.DatabaseHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.mitazo.apnsettings.model.NotificationItem;
import net.mitazo.apnsettings.store.AppPreferences;
import net.mitazo.apnsettings.util.ImageUtils;
import net.mitazo.apnsettings.util.NotificationUtils;

import java.util.Date;

import net.mitazo.apnsettings.MainApplication;
import net.mitazo.apnsettings.NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

	private DatabaseHelper database;
	/**
	 * Replaced with a new NotificationUtils each time a notification is shown.
	 */
	private NotificationUtils notificationHelper;

	private void saveToken(String token) {
		//save to prefs
		AppPreferences.init(this.getApplicationContext());
		// getInstance is used straight after init, so the singleton is set up before the token is
		// written.
		AppPreferences.getInstance().putToken(token);
	}

	@Override
	public void onNewToken(String token) {
        // Suscribe a "apn" para poder enviar mensajes
        // en grupo a este dispositivo
		FirebaseMessaging.getInstance().subscribeToTopic("apn");
		// Guarda el token en preferencias
		saveToken(token);
        // Llama los metodos pertinentes a realizar una vez
        // el token es recibido
		sendRegistrationToServer(token);
		Intent registrationComplete = new Intent("registrationComplete");
		registrationComplete.putExtra("token", token);
		// A LocalBroadcastManager broadcast reaches only receivers registered inside this app's
		// process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.e(TAG, "From: " + remoteMessage.getFrom());
		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
			try {
				// Parses the string form of the data map. handleMessage then requires a nested
				// "data" object inside it.
				JSONObject json = new JSONObject(remoteMessage.getData().toString());
				handleMessage(json);
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage(),e);
			}
		}
	}

	/**
	 * Handles the message json
	 * */
	private void handleMessage(JSONObject jsonObject) {
		Log.e(TAG, "push json: " + jsonObject.toString());

		try {
			// getJSONObject and getString throw when "data", "title" or "message" is missing. The
			// exception is caught below, so nothing is stored or shown.
			JSONObject data = jsonObject.getJSONObject("data");

			String title = data.getString("title");
			String message = data.getString("message");
			boolean isBackground = data.optBoolean("is_background");
			// optString and optBoolean return an empty string and false when a key is absent.
			String imageUrl = data.optString("image");
			String url = data.optString("url");
			if (url == null) url = "";
			String timestamp = data.optString("timestamp");
			String expiration = data.optString("expireson");
			JSONObject payload = data.optJSONObject("payload");
			String source = data.optString("source");
			String type = data.optString("type");

			Log.e(TAG, "title: " + title);
			Log.e(TAG, "message: " + message);
			Log.e(TAG, "isBackground: " + isBackground);
			if (payload != null)
				Log.e(TAG, "payload: " + payload.toString());
			Log.e(TAG, "imageUrl: " + imageUrl);
			Log.e(TAG, "source: " + source);
			Log.e(TAG, "type: " + type);
			Log.e(TAG, "link: " + url);
			Log.e(TAG, "timestamp: " + timestamp);
			Log.e(TAG, "expireson: " + expiration);

			Bitmap image = null;
			if (!TextUtils.isEmpty(imageUrl)) {
				// The image is downloaded inline, before anything is saved. If the download
				// returns null, the notification falls back to text only.
				image = ImageUtils.getBitmapFromUrl(imageUrl);
			}

			Context context = MainApplication.getAppContext();
			database = DatabaseHelper.getInstance(context);
			//save to database
			NotificationItem notification = new NotificationItem(-1L, title, message, timestamp, url, imageUrl, source, type, false);
			notification.setExpiresOn(expiration);
			notification.setImageBytes(image != null ? ImageUtils.toByteArray(image) : null);
			long notificationId = database.insertNotification(notification);
			Log.e(TAG, "notificationId = " + notificationId);
			database.closeDatabase();

			Intent resultIntent = new Intent(context, NavigationActivity.class);
			resultIntent.putExtra("message", message);
			resultIntent.putExtra("drawerTag", 5);
			// The stored row id is sent as a string, so the opened activity can find this
			// notification.
			resultIntent.putExtra("key", String.valueOf(notificationId));
			resultIntent.putExtra("called_from_widget", true);

			// check for image attachment
			if (TextUtils.isEmpty(imageUrl) || image == null) {
				// Html.fromHtml turns the message markup into plain text for the notification.
				showNotification(context, title, Html.fromHtml(message).toString(), timestamp, resultIntent);
			} else {
				// image is present, show notification with image
				showBigPictureNotification(context, title, Html.fromHtml(message).toString(), timestamp, resultIntent, image);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Json Exception: " + e.getMessage(),e);
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage(),e);
		}
	}

	private void sendRegistrationToServer(String token) {
		Log.e(TAG, "sendRegistrationToServer: token received");
	}

	private void showNotification(final Context context, String title, String message, String timeStamp, Intent intent) {
		notificationHelper = new NotificationUtils(context);
		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK replaces
		// any existing task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The id is based on seconds, so two messages shown within the same second share an id and
		// the second notification replaces the first. For example, 5,000,000,000,500 ms gives
		// 5,000,000,000 s, and 5,000,000,000 mod 2,147,483,647 = 705,032,706.
		int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
		notificationHelper.showNotification(notificationId, title, message, timeStamp, intent);
	}

	/**
	 * Showing notification with text and image
	 * */
	private void showBigPictureNotification(final Context context, String title, String message, String timeStamp, Intent intent, Bitmap image) {
		notificationHelper = new NotificationUtils(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Uses the same per-second id rule as the plain notification.
		int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
		notificationHelper.showBigPictureNotification(notificationId, title, message, timeStamp, intent, image);
	}

}
