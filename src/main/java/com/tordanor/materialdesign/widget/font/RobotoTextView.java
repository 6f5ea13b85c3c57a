package com.tordanor.materialdesign.widget.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView set in one of the Roboto styles. The system sans-serif families are Roboto.
 */
public class RobotoTextView extends TextView {

    /**
     * Family and style of each Roboto typeface value: 0 thin, 1 thin italic, 2 light, 3 light
     * italic, 4 regular, 5 italic, 6 medium, 7 medium italic, 8 bold, 9 bold italic, 10 black,
     * 11 black italic, 12 condensed, 13 condensed italic, 14 condensed bold, 15 condensed bold
     * italic.
     */
    private static final String[] FAMILIES = {
            "sans-serif-thin", "sans-serif-light", "sans-serif", "sans-serif-medium", "sans-serif",
            "sans-serif-black", "sans-serif-condensed", "sans-serif-condensed" };

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRobotoTypeface(int typefaceValue) {
        int style = typefaceValue % 2 == 1 ? Typeface.ITALIC : Typeface.NORMAL;
        // bold (8, 9) and condensed bold (14, 15)
        if (typefaceValue == 8 || typefaceValue == 9 || typefaceValue == 14 || typefaceValue == 15) {
            style |= Typeface.BOLD;
        }
        setTypeface(Typeface.create(FAMILIES[typefaceValue / 2], style));
    }
}
