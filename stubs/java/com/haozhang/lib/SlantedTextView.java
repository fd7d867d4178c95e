// A small working replacement of the SlantedTextView library (com.haozhang.lib), written from the app's calls.
package com.haozhang.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A band across a top corner with its text along it. Mode 0 is the top-left corner, 1 the top-right.
 * From XML it reads android:text, android:textColor and an optional slantedMode integer attribute.
 */
public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";
    private int mode;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(0xFFE53935);
        textPaint.setTextAlign(Paint.Align.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor, android.R.attr.text});
        textPaint.setColor(a.getColor(0, Color.WHITE));
        if (a.getText(1) != null) text = a.getText(1).toString();
        a.recycle();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("slantedMode".equals(attrs.getAttributeName(i))) mode = attrs.getAttributeIntValue(i, 0);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), s = Math.min(w, getHeight()), t = s / 3, mid = (s - t / 2) / 2;
        float x0 = mode == 1 ? w : 0, dx = mode == 1 ? -1 : 1;
        band.reset();
        band.moveTo(x0, s - t);
        band.lineTo(x0 + dx * (s - t), 0);
        band.lineTo(x0 + dx * s, 0);
        band.lineTo(x0, s);
        band.close();
        canvas.drawPath(band, bandPaint);
        textPaint.setTextSize(t / 2);
        float cx = x0 + dx * mid;
        canvas.save();
        canvas.rotate(mode == 1 ? 45 : -45, cx, mid);
        canvas.drawText(text, cx, mid - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        canvas.restore();
    }
}
