// Stand-in for daimajia's NumberProgressBar: a horizontal bar, reached part in one colour and the rest in another, with the percentage drawn between them unless hidden.
package com.daimajia.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberProgressBar extends View {
    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private int max = 100;
    private int progress = 0;
    private boolean textVisible = true;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        barHeight = 2f * density;
        textOffset = 3f * density;
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(10f * scaledDensity);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        if (progress <= max && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.max(textPaint.descent() - textPaint.ascent(), barHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2f;
        float bottom = centerY + barHeight / 2f;
        float reachedEnd = left + (right - left) * progress / max;
        if (!textVisible) {
            canvas.drawRect(left, top, reachedEnd, bottom, reachedPaint);
            canvas.drawRect(reachedEnd, top, right, bottom, unreachedPaint);
            return;
        }
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float textStart = Math.min(reachedEnd, right - textWidth);
        if (textStart - textOffset > left) {
            canvas.drawRect(left, top, textStart - textOffset, bottom, reachedPaint);
        }
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, top, right, bottom, unreachedPaint);
        }
    }
}
