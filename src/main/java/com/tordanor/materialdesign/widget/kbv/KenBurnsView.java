package com.tordanor.materialdesign.widget.kbv;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly zooms into its picture and back while the zoom centre pans across it.
 */
public class KenBurnsView extends ImageView {

    private static final long PERIOD_MS = 10000;
    private static final float MAX_ZOOM = 1.2f;

    private long startTime = -1;

    public KenBurnsView(Context context) {
        super(context);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        // runs from 0 to 1 over one period and back over the next
        float cycle = ((now - startTime) % (2 * PERIOD_MS)) / (float) PERIOD_MS;
        float progress = cycle <= 1 ? cycle : 2 - cycle;
        float scale = 1 + (MAX_ZOOM - 1) * progress;

        canvas.save();
        // zooming above 1 keeps the picture filling the view, whatever the centre
        canvas.scale(scale, scale, getWidth() * (1 + progress) / 3f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
