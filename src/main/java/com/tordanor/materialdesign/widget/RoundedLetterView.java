/*
 * Draws a filled circle centred in the view with one text string centred on top of it. The
 * constructor reads the text, both colours and the text size from XML attributes and builds the
 * two paints from them. onMeasure stores the smaller measured side in `size`, and onDraw uses it
 * to place a square box in the middle of the view for the circle and the text. The setters change
 * a field and then push it into the matching paint, or only redraw in the case of the text.
 */
package com.tordanor.materialdesign.widget;

import net.mitazo.apnsettings.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class RoundedLetterView extends View {
    private static String defaultTitle = "A";
    private static int defaultTitleColor = Color.WHITE;
    private static int defaultBackgroundColor = Color.CYAN;
    private static float defaultTitleSize = 25f;
    private int titleColor = defaultTitleColor;
    private int backgroundColor = defaultBackgroundColor;
    private String titleText = defaultTitle;
    private float titleSize = defaultTitleSize;
    private Typeface typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
    /**
     * Side of the square that holds the circle. onMeasure sets it to the smaller measured side,
     * and it stays 0 until the first measure.
     */
    private int size;

    private RectF textBounds;
    private Paint backgroundPaint;
    private TextPaint titlePaint;

    private void applyAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedLetterView, defStyle, 0);
        int titleTextId = R.styleable.RoundedLetterView_titleText;
        // The text is overwritten only when the attribute is present, so the static default stays
        // in place otherwise.
        if (a.hasValue(titleTextId)) {
            titleText = a.getString(titleTextId);
        }
        titleColor = a.getColor(R.styleable.RoundedLetterView_titleColor, defaultTitleColor);
        backgroundColor = a.getColor(R.styleable.RoundedLetterView_backgroundColor, defaultBackgroundColor);
        // getDimension gives the attribute in pixels, but the fallback of 25 is used as a raw
        // pixel value and is not scaled for density.
        titleSize = a.getDimension(R.styleable.RoundedLetterView_titleSize, defaultTitleSize);
        a.recycle();

        // The paints are created only here. updateTitlePaint and updateBackgroundPaint dereference
        // them, which works because the only constructor calls this method.
        titlePaint = new TextPaint();
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(typeface);
        // With CENTER alignment, the x passed to drawText is the horizontal middle of the text,
        // not its left edge.
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setLinearText(true);
        titlePaint.setColor(titleColor);
        titlePaint.setTextSize(titleSize);

        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);

        textBounds = new RectF();
    }

    private void updateBackgroundPaint() {
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * Re-applies the current fields to the paint and redraws the view with it.
     */
    private void updateTitlePaint() {
        titlePaint.setTypeface(typeface);
        titlePaint.setTextSize(titleSize);
        titlePaint.setColor(titleColor);
        invalidate();
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public String getTitleText() {
        return titleText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        textBounds.set(0, 0, size, size);
        // Centres the square in the view using integer division. For example, a view 200 wide and
        // 120 high gives size 120 and an offset of (40, 0).
        textBounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);

        float x = textBounds.centerX();
        // Ascent is negative and descent is positive, so subtracting their average moves the
        // baseline down until the glyphs sit centred. For example, with centre 60, ascent -20 and
        // descent 5, y = 60 + 7.5, truncated to 67.
        float y = (int) (textBounds.centerY() - ((titlePaint.descent() + titlePaint.ascent()) / 2));
        canvas.drawOval(textBounds, backgroundPaint);
        canvas.drawText(titleText, (int) x, y, titlePaint);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// resolveSize returns the spec size for EXACTLY, min(96, spec size) for AT_MOST, and 96
		// for UNSPECIFIED.
		final int minWidth = 96;
        final int minHeight = 96;
        int desiredWidth = resolveSize(minWidth, widthMeasureSpec);
        int desiredHeight = resolveSize(minHeight, heightMeasureSpec);

        size = Math.min(desiredWidth, desiredHeight);
        // The measured width and height may differ. Only the square of side `size` is painted, and
        // onDraw centres it.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        updateBackgroundPaint();
    }

    public void setTextTypeface(Typeface typeface) {
        this.typeface = typeface;
        updateTitlePaint();
    }

    public void setTitleColor(int color) {
        titleColor = color;
        updateTitlePaint();
    }

    public void setTitleSize(float size) {
        this.titleSize = size;
        updateTitlePaint();
    }

    public void setTitleText(String title) {
        // The text is read directly in onDraw, so a redraw is enough and no paint needs to change.
        titleText = title;
        invalidate();
    }
}
