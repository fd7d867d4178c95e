// A small working replacement of the SimpleRatingBar library (com.iarcuschin.simpleratingbar), written from the app's calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Five stars filled up to the rating; touching the n-th star sets the rating to n. */
public class SimpleRatingBar extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    /**
     * Only the base View reads the attributes here, so the five stars, the amber colours and the
     * zero starting rating are fixed, unlike SimpleRatingBar, whose srb_ XML attributes set the
     * star count, colours and rating.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFFFB300);
        outline.setColor(0xFFFFB300);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(5 * size, widthSpec), resolveSize(size, heightSpec));
    }

    private float cell() {
        return Math.min(getWidth() / 5f, getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = cell(), r = c * 0.45f;
        for (int i = 0; i < 5; i++) {
            star.reset();
            for (int p = 0; p < 10; p++) {
                double a = Math.PI * p / 5 - Math.PI / 2;
                float rp = p % 2 == 0 ? r : r * 0.4f;
                float x = i * c + c / 2 + (float) Math.cos(a) * rp, y = c / 2 + (float) Math.sin(a) * rp;
                if (p == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(i * c, 0, i * c + c * part, c);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, outline);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setRating(Math.max(0, Math.min(5, (float) Math.ceil(event.getX() / cell()))));
        return true;
    }
}
