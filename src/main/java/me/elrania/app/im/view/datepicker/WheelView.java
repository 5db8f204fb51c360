package me.elrania.app.im.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.ui.datepicker.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of values to pick one from, as used by the date and time pickers. It shows a
 * few items around the current one, which is drawn in the middle, larger, followed by the label.
 * Dragging moves the wheel by whole items; tapping above or below the middle moves it by one. A
 * cyclic wheel wraps from the last item to the first. Listeners hear every change of the current
 * item.
 */
public class WheelView extends View {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    /**
     * Items drawn above and below the current one.
     */
    public static final int VISIBLE_AROUND = 2;

    public NumericWheelAdapter adapter;
    public int currentItem = 0;
    public boolean cyclic = false;
    public String label;
    public final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float itemHeight;
    public float touchStartY;
    public float dragOffset;
    public boolean dragging;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public final void init(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(textSize * 1.2f);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = textSize * 2.2f;
    }

    public NumericWheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * A new adapter keeps the current index when it still exists, otherwise the last item is
     * taken.
     */
    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null && !changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * The text of the item at the given distance from the current one, or null past the ends of
     * a wheel that does not wrap.
     */
    public String getItemText(int offset) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        int index = currentItem + offset;
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter != null ? adapter.getMaxLength() : 2;
        String sample = new String(new char[Math.max(maxLength, 2)]).replace('\0', '0');
        float textWidth = currentPaint.measureText(sample);
        if (label != null) {
            textWidth += itemPaint.measureText(" " + label) * 2;
        }
        int desiredWidth = (int) (textWidth + getPaddingLeft() + getPaddingRight() + itemHeight);
        int desiredHeight = (int) (itemHeight * (VISIBLE_AROUND * 2 + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f + dragOffset % itemHeight;
        for (int offset = -VISIBLE_AROUND; offset <= VISIBLE_AROUND; offset++) {
            String text = getItemText(offset);
            if (text == null) {
                continue;
            }
            Paint paint = offset == 0 ? currentPaint : itemPaint;
            float baseline = centerY + offset * itemHeight - (paint.descent() + paint.ascent()) / 2;
            if (offset == 0 && label != null) {
                text = text + " " + label;
            }
            canvas.drawText(text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                dragOffset = 0;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getY() - touchStartY;
                if (Math.abs(dy) > itemHeight / 4) {
                    dragging = true;
                }
                // Each whole item dragged down shows the previous item, dragged up the next.
                int steps = (int) (dy / itemHeight);
                if (steps != 0) {
                    setCurrentItem(currentItem - steps);
                    touchStartY += steps * itemHeight;
                    dy -= steps * itemHeight;
                }
                dragOffset = dy;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    float fromCenter = event.getY() - getHeight() / 2f;
                    if (fromCenter > itemHeight / 2) {
                        setCurrentItem(currentItem + 1);
                    } else if (fromCenter < -itemHeight / 2) {
                        setCurrentItem(currentItem - 1);
                    }
                    performClick();
                }
                dragOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
