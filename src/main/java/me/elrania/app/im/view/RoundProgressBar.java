package me.elrania.app.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress grows towards max, with the progress in
 * percent in its centre, or a text set with setText in place of the percent.
 */
public class RoundProgressBar extends View {

    public int max = 100;
    public int progress = 0;
    public String text;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public synchronized int getMax() {
        return max;
    }

    /** A max below 1 is taken as 1. */
    public synchronized void setMax(int max) {
        this.max = Math.max(1, max);
        if (progress > this.max) {
            progress = this.max;
        }
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Progress is kept between 0 and max; setting it shows the percent again. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        this.text = null;
        postInvalidate();
    }

    /** Shows text in the centre instead of the percent. */
    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        String label = text != null ? text : (100L * progress / max) + "%";
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, getWidth() / 2f, y, textPaint);
    }
}
