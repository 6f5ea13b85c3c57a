/*
 * Static helpers that read values from the context's theme and turn them into colors, color state
 * lists, drawables, dimensions, strings, booleans and gravity values. Most readers obtain a
 * one-attribute TypedArray and recycle it in a finally block. The color helpers build on each
 * other: resolveColor supplies the primary text color, adjustAlpha fades it, and
 * getActionTextStateList turns a single color into an enabled/disabled pair for both action-text
 * resolvers. The keyboard helpers cast the DialogInterface to MaterialDialog and act on its input
 * field through the system InputMethodManager.
 */
package com.afollestad.materialdialogs.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtils {

    // Scales the alpha channel of a color
    public static int adjustAlpha(int color, float alpha) {
        // Color.alpha gives 0–255 and only that channel is scaled. For example, alpha 255 with
        // factor 0.4 gives round(102.0), so 102, and red, green and blue stay the same.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    // Hint color: translucent black or white, depending on the primary text color
    public static int getDisabledColor(Context context) {
        int color = resolveColor(context, android.R.attr.textColorPrimary);
        boolean dark = isColorDark(color);
        // With factor 0.3, opaque black or white gets alpha round(76.5), which is 77.
        return adjustAlpha(dark ? Color.BLACK : Color.WHITE, 0.3f);
    }

    public static int resolveColor(Context context, int attr) {
        // A default of 0 means an unset attribute returns fully transparent black.
        return resolveColor(context, attr, 0);
    }

    public static int resolveColor(Context context, int attr, int defaultValue) {
        // Resolving through the theme makes the value follow the current theme. The finally block
        // recycles the array even when getColor throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    // Maps a gravity to the integer stored in the gravity theme attributes
    private static int gravityEnumToAttrInt(GravityEnum gravityEnum) {
        switch (gravityEnum) {
            // These 0/1/2 values must match the cases read back in resolveGravityEnum.
            default:
            case START:
                return 0;
            case CENTER:
                return 1;
            case END:
                return 2;
        }
    }

    public static ColorStateList resolveActionTextColorStateList(Context context, int attr, ColorStateList defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // peekValue returns null when the theme does not set the attribute, so the default is
            // returned.
            final TypedValue val = a.peekValue(0);
            if (val == null) {
                return defaultValue;
            } else if (val.type >= TypedValue.TYPE_FIRST_COLOR_INT && val.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return getActionTextStateList(context, val.data);
            }
            final ColorStateList csl = a.getColorStateList(0);
            if (csl != null) return csl;
            else return defaultValue;
        } finally {
            a.recycle();
        }
    }

    private static Drawable resolveDrawable(Context context, int attr, Drawable defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            final Drawable d = a.getDrawable(0);
            if (d != null) return d;
            else return defaultValue;
        } finally {
            a.recycle();
        }
    }

    public static GravityEnum resolveGravityEnum(Context context, int attr, GravityEnum defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // The default is converted to its int first, so an unset attribute goes through the
            // same switch. For example, END becomes 2 and maps back to END. Any unknown int falls
            // to START.
            int selectedValue = a.getInt(0, gravityEnumToAttrInt(defaultValue));
            switch (selectedValue) {
                default:
                case 0:
                    return GravityEnum.START;
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
            }
        } finally {
            a.recycle();
        }
    }

    // Shows the keyboard for the dialog's input field
    public static void showKeyboard(final DialogInterface di, final MaterialDialog.Builder builder) {
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() == null) return;
        // post runs the focus and keyboard request later, from the field's message queue, rather
        // than during this call.
        dialog.getInputEditText().post(new Runnable() {
            @Override
            public void run() {
                dialog.getInputEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(dialog.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    // Hides the keyboard shown for the dialog's input field
    public static void hideKeyboard(final DialogInterface di, final MaterialDialog.Builder builder) {
        final MaterialDialog dialog = (MaterialDialog) di;
        if (dialog.getInputEditText() == null) return;
        InputMethodManager imm = (InputMethodManager) builder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from the focused view, or else from the dialog's root view.
            // Without either token, no hide request is made.
            View v = dialog.getCurrentFocus();
            IBinder binder = null;
            if (v != null)
                binder = v.getWindowToken();
            else if (dialog.getView() != null)
                binder = dialog.getView().getWindowToken();
            if (binder != null)
                imm.hideSoftInputFromWindow(binder, 0);
        }
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground only exists from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    // True when the color's perceived luminance is low
    public static boolean isColorDark(int color) {
        // Weights 0.299/0.587/0.114 weight green most. Pure red (255,0,0) gives 1 − 0.299 = 0.701,
        // so it is dark. Gray 128 gives 1 − 128/255 ≈ 0.498, so it is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static String resolveString(Context context, int attr) {
        final TypedValue val = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Passing true follows references to the final value. val.string stays null when the
        // attribute is unset or not a string, so the result can be null.
        theme.resolveAttribute(attr, val, true);
        return (String) val.string;
    }

    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // An unset attribute returns defaultValue.
            return a.getBoolean(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public static boolean resolveBoolean(Context context, int attr) {
        return resolveBoolean(context, attr, false);
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        return resolveDrawable(context, attr, null);
    }

    public static <T> boolean isIn(T target, T[] array) {
        // A null or empty array gives false. Otherwise the loop returns true at the first element
        // whose equals matches target.
        if (array == null || array.length == 0) {
            return false;
        }
        for (T value : array) {
            if (value.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public static int resolveDimension(Context context, int attr) {
        // -1 is returned when the attribute is unset.
        return resolveDimension(context, attr, -1);
    }

    private static int resolveDimension(Context context, int attr, int defaultValue) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // getDimensionPixelSize converts the dimension to whole pixels for the current display
            // density.
            return a.getDimensionPixelSize(0, defaultValue);
        } finally {
            a.recycle();
        }
    }

    public static ColorStateList getActionTextColorStateList(Context context, int colorRes) {
        final TypedValue value = new TypedValue();
        final Resources r = context.getResources();
        // Passing true follows references, so a color that points to another color resolves to its
        // int.
        r.getValue(colorRes, value, true);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return getActionTextStateList(context, value.data);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            //noinspection deprecation
            return r.getColorStateList(colorRes);
        else return context.getColorStateList(colorRes);
    }

    // Enabled/disabled text colors; 0 falls back to the primary text color
    public static ColorStateList getActionTextStateList(Context context, int color) {
        // The value is the theme's primary text color and is used only when color is 0.
        final int dark = resolveColor(context, android.R.attr.textColorPrimary);
        if (color == 0)
            color = dark;
        // An empty state set matches every state, so the disabled entry must come first or it
        // would never be chosen. For example, 0xFF2196F3 gives a disabled color with alpha
        // round(255 × 0.4), which is 102 (0x66), so 0x662196F3.
        return new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{adjustAlpha(color, 0.4f), color});
    }
}
