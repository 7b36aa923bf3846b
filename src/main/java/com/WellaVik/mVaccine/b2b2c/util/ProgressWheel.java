/*
 * Draws a round progress indicator: a full grey rim, a blue arc over it whose sweep is the angle
 * last given, and a text in the centre. setProgress and setText only store the value and call
 * postInvalidate, so they work from any thread, and onDraw picks both up on the next frame.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress of the scan screen: a ring filled clockwise by the given angle (0-360), with a text
 * (the percentage) in its middle.
 */
public final class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths and text size are in dp and are multiplied by the density, so 8 becomes 16
        // px at density 2.0.
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(20 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float degrees) {
        progress = degrees;
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by a full stroke width so the stroke, which is centred on the oval's
        // edge, is not clipped. It spans the shorter side of the view.
        float inset = rimPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // A start angle of -90 puts the arc's start at the top, so a progress of 90 fills the
        // top-right quarter.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // Subtracting half of descent plus ascent centres the text vertically, because drawText
        // places the baseline at y.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
