/*
 * Abstract text view that paints a slanted parallelogram outline over its text, with the color and
 * width supplied by subclasses. Both paints are built once in the constructor from getBorderColor
 * and getBorderWidth. Each draw call rebuilds the path from the current size after the text is
 * drawn, so the border sits on top.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class BorderedTextView extends androidx.appcompat.widget.AppCompatTextView {

    Paint strokePaint;
    Paint fillPaint;

    public BorderedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BorderedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    abstract protected int getBorderColor();

    abstract protected int getBorderWidth();

    private void initPaints() {

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getBorderColor());
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getBorderWidth());
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        // Color 0 is fully transparent, so the fill pass leaves the text visible.
        fillPaint.setColor(0);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Path path = new Path();

        int borderWidth = getBorderWidth();

        // With width 100, height 40 and border 2, the path runs (98,2) to (12,2) to (2,38) to
        // (88,38) and back to (98,2). The top edge is shifted 10% right and the bottom edge 10%
        // left.
        path.moveTo(getWidth() - borderWidth, borderWidth);
        path.lineTo(0 + borderWidth + getWidth() * 0.1f, borderWidth);
        path.lineTo(0 + borderWidth, getHeight() - borderWidth);
        path.lineTo(getWidth() * 0.9f - borderWidth, getHeight() - borderWidth);
        path.lineTo(getWidth() - borderWidth, 0 + borderWidth);

        // Retraces part of the top edge instead of closing the path, so the stroke covers the
        // first corner.
        path.lineTo(getWidth() - borderWidth * 2, 0 + borderWidth);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
