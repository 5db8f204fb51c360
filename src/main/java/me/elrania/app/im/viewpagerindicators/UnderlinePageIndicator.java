package me.elrania.app.im.viewpagerindicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A line under the page strip showing which page of a ViewPager is on screen: the strip is split
 * into one segment per page and the line covers the current one, following the pager while it
 * scrolls. With fading on, the line fades out shortly after the pager settles; with fading off it
 * stays.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    public static final int FADE_DELAY = 300;
    public static final int FADE_LENGTH = 400;
    public static final int FADE_STEP = 30;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager viewPager;
    public int currentPage;
    public float positionOffset;
    public boolean fades = true;
    public int lineAlpha = 0xFF;

    public final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            int step = Math.max(1, 0xFF * FADE_STEP / FADE_LENGTH);
            lineAlpha = Math.max(0, lineAlpha - step);
            paint.setAlpha(lineAlpha);
            invalidate();
            if (lineAlpha > 0) {
                postDelayed(this, FADE_STEP);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF33B5E5);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        paint.setAlpha(lineAlpha);
        invalidate();
    }

    public boolean getFades() {
        return fades;
    }

    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeRunnable);
        if (fades) {
            postDelayed(fadeRunnable, FADE_DELAY);
        } else {
            lineAlpha = 0xFF;
            paint.setAlpha(lineAlpha);
            invalidate();
        }
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        currentPage = item;
        invalidate();
    }

    public int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }
        float left = getPaddingLeft();
        float pageWidth = (getWidth() - left - getPaddingRight()) / (float) count;
        float start = left + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(start, getPaddingTop(), start + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        currentPage = position;
        positionOffset = offset;
        if (fades) {
            removeCallbacks(fadeRunnable);
            lineAlpha = 0xFF;
            paint.setAlpha(lineAlpha);
            if (offset == 0) {
                postDelayed(fadeRunnable, FADE_DELAY);
            }
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
