/*
 * Downloads a picture over HTTP into a Bitmap and turns a Bitmap back into PNG bytes.
 */
package net.mitazo.apnsettings.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Downloads and decodes the picture at the address; null when it can't be had.
     */
    public static Bitmap getBitmapFromUrl(String address) {
        // Blocks until the whole body is read, so it belongs off the main thread. A malformed
        // address or a failed request raises an IOException and ends in null; a body that is not
        // an image makes decodeStream return null too.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load image " + address, e);
            return null;
        } finally {
            // Runs on every path, including after the early return of the decoded image.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
