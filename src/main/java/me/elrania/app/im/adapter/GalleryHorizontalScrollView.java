/*
 * A horizontal scroll view that fills its inner LinearLayout from an adapter one item at a time as
 * the user drags. onMeasure caches the first child as the container, so a measure pass must run
 * before addNextItem does. Each move event whose scroll offset reaches loadThreshold appends the
 * next adapter view. It also sets this view as that view's click listener and records the view's
 * position in viewIndexMap.
 */
package me.elrania.app.im.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.dialog2.GalleryMenuDialog;

import java.util.HashMap;
import java.util.Map;

public class GalleryHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
	/**
	 * 内部的容器组件
	 */
	public LinearLayout container;
	/**
	 * 最后加载的条目下标
	 */
	public int childIndex;
	/**
	 * Must be set before the first drag, because addNextItem reads its count and views.
	 */
	public GalleryMenuDialog.GalleryAdapter adapter;
	/**
	 * 保存当前正在显示的child-view, <view, position>
	 */
	public Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
	
	public int loadThreshold = 0;
	
	public int addedCount;

	public GalleryHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
	}
	
	public void addNextItem() {
		
		// Stops once childIndex is the adapter's last position. childIndex is incremented before
		// getView, so after each add it names the position just added.
		if (childIndex == adapter.getCount() - 1){
			return;
		}
		
        View view = adapter.getView(++childIndex, null, container);
        view.setOnClickListener(this);
        container.addView(view);
        viewIndexMap.put(view, childIndex);
        addedCount++;
    }
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获得容器
		container = (LinearLayout) getChildAt(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int scrollX = getScrollX();
			// With the default threshold of 0, every move event at any non-negative scroll offset
			// loads one more item.
			if(scrollX >= loadThreshold){
				addNextItem();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	

	@Override
	public void onClick(View v) {
	}

}
