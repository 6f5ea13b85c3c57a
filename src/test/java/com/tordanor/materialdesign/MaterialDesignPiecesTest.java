/*
 * Robolectric checks with native graphics for the shared pieces. RoundedLetterView is measured
 * under each spec mode and drawn into a real bitmap so its pixels can be checked. The bundled
 * database asset is run through AdUtils.decryptKey. The ad timing in AppPreferences and AdUtils is
 * stepped through by moving the stored request time.
 */
package com.tordanor.materialdesign;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.tordanor.materialdesign.ads.AdUtils;
import com.tordanor.materialdesign.ads.AppPreferences;
import com.tordanor.materialdesign.widget.RoundedLetterView;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import net.mitazo.apnsettings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialDesignPiecesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs one measure pass with the given specs and returns width and height, so each case reads
     * as a single assertion.
     */
    private int[] measure(RoundedLetterView view, int width, int height) {
        view.measure(width, height);
        return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
    }

    @Test
    public void letterViewReadsXmlMeasuresAndDrawsCentredCircle() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.titleText, "B")
                .addAttribute(R.attr.titleColor, "#ff0000").addAttribute(R.attr.backgroundColor, "#0000ff")
                .addAttribute(R.attr.titleSize, "60px").build();
        RoundedLetterView view = new RoundedLetterView(context, attrs);
        assertEquals("B", view.getTitleText());
        // Without attributes the view falls back to the title "A".
        assertEquals("A", new RoundedLetterView(context, null).getTitleText());

        // With free space the view takes its 96 px default both ways. AT_MOST 300 by 50 keeps the
        // 96 width but caps the height at 50. EXACTLY 200 overrides the default width.
        assertArrayEquals(new int[] { 96, 96 }, measure(view, makeMeasureSpec(0, UNSPECIFIED), makeMeasureSpec(0, UNSPECIFIED)));
        assertArrayEquals(new int[] { 96, 50 }, measure(view, makeMeasureSpec(300, AT_MOST), makeMeasureSpec(50, AT_MOST)));
        assertArrayEquals(new int[] { 200, 96 }, measure(view, makeMeasureSpec(200, EXACTLY), makeMeasureSpec(0, UNSPECIFIED)));

        view.layout(0, 0, 200, 96);
        Bitmap bitmap = Bitmap.createBitmap(200, 96, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // the circle: diameter 96 in the middle (x 52..148); outside it stays clear
        assertEquals(Color.BLUE, bitmap.getPixel(100, 4));
        assertEquals(Color.BLUE, bitmap.getPixel(56, 48));
        assertEquals(0, bitmap.getPixel(40, 48));
        // The point (54,2) lies inside the circle's bounding square but 65 px from the centre
        // (100,48), beyond the 48 px radius, so it must stay transparent.
        assertEquals(0, bitmap.getPixel(54, 2));
        assertEquals(0, bitmap.getPixel(199, 95));
        // the red title's ink is centred on the circle
        int minX = 200, maxX = -1, minY = 96, maxY = -1;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 96; y++) {
                int p = bitmap.getPixel(x, y);
                // Strongly red, barely blue pixels count as title ink rather than the blue circle;
                // edge pixels blending both colours fail the test and are skipped.
                if (Color.red(p) > 200 && Color.blue(p) < 60) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        // A 60px title must leave ink taller than 30 px, and the centre of the ink box must fall
        // within 4 px of the circle's centre at (100,48).
        assertTrue("title height " + (maxY - minY), maxY - minY > 30);
        assertEquals(100, (minX + maxX) / 2.0, 4);
        assertEquals(48, (minY + maxY) / 2.0, 4);
    }

    @Test
    public void letterViewRedrawsWhenItsColoursOrTitleStyleChange() {
        RoundedLetterView view = new RoundedLetterView(context, null);
        view.setBackgroundColor(Color.RED);
        // The shadow records invalidate calls. Clearing the flag makes the second check show that
        // the title colour setter invalidates on its own.
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        view.setTitleColor(Color.BLACK);
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void assetDecryptsToSqliteAndCorruptInputThrows() throws Exception {
        byte[] data;
        try (InputStream in = context.getAssets().open("db/records.sqlite")) {
            // InputStream.readAllBytes needs Java 9 or later on the JVM that runs these tests.
            data = in.readAllBytes();
        }
        byte[] plain = AdUtils.decryptKey(data);
        // A decrypted asset must begin with the 16-byte SQLite file header.
        assertEquals("SQLite format 3\0", new String(Arrays.copyOf(plain, 16), "ISO-8859-1"));
        // Cut down to 21 bytes, the input must fail with a GeneralSecurityException instead of
        // returning bytes.
        assertThrows(GeneralSecurityException.class, () -> AdUtils.decryptKey(Arrays.copyOf(data, 21)));
    }

    @Test
    public void adIsDueFiveMinutesAfterTheLastRequest() {
        AppPreferences.init(context);
        AppPreferences prefs = AppPreferences.getInstance();
        // A fresh preference store reads zero for both values, so an ad is due at once.
        assertEquals(0, prefs.getAppVersion());
        assertEquals(0, prefs.getLastAdRequestTime());
        assertTrue(AdUtils.shouldShowAd());
        prefs.setAppVersion(7);
        assertEquals(7, prefs.getAppVersion());
        // Four minutes after the last request is still too soon and five minutes is enough;
        // recording a request now makes the next ad wait again.
        prefs.setLastAdRequestTime(System.currentTimeMillis() - 4 * 60_000);
        assertFalse(AdUtils.shouldShowAd());
        prefs.setLastAdRequestTime(System.currentTimeMillis() - 5 * 60_000);
        assertTrue(AdUtils.shouldShowAd());
        AdUtils.updateLastAdRequestTime();
        assertFalse(AdUtils.shouldShowAd());
    }
}
