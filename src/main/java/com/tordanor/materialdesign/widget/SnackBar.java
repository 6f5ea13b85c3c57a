package com.tordanor.materialdesign.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown at the bottom of an activity's content for a few seconds.
 */
public class SnackBar {

    private static final int DURATION_MS = 3000;

    private final Activity activity;
    private final String message;

    public SnackBar(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final TextView bar = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundColor(Color.parseColor("#323232"));
        bar.setTextColor(Color.WHITE);
        bar.setText(message);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
            }
        }, DURATION_MS);
    }
}
