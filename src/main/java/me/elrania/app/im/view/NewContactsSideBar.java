/*
 * Draws a vertical strip of index entries, one per equal-height row, and turns a touch or drag on
 * it into the entry under the finger. dispatchTouchEvent and onDraw both split the view height by
 * the length of catalogs, so a touched row and a drawn row always match. Each time the touched row
 * changes, the view tells the listener, shows the entry in the optional indicator TextView and
 * redraws with that entry highlighted. Lifting or cancelling the touch clears the highlight and
 * hides the indicator.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.Dimens;

import me.syvovik.app.im.log.TZLog;

public class NewContactsSideBar extends View {
	
	/**
	 * Index in this array is the on-screen row, top to bottom.
	 */
	public String[] catalogs = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", 
			 "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
	
	/**
	 * -1 means no row is highlighted; the selection returns to -1 whenever a touch ends.
	 */
	public int selectedIndex = -1;
	public Resources resources;
	
	public int textSize;
	public Paint paint = new Paint();
	public boolean touching;
	
	public TextView indicatorView; //提示用户选中的字符
	
	public OnTouchingLetterChangedListener listener;
	public static interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
	
	/**
	 * Does nothing when the current list is null or empty; otherwise builds an array one longer
	 * with the new entry at index 0.
	 */
	public void prependCatalog(String catalog) {
		String[] old = catalogs;
		if (old == null || old.length == 0) {
			return;
		}
		String[] temp = new String[old.length + 1];
		catalogs = temp;
		temp[0] = catalog;
		System.arraycopy(old, 0, temp, 1, old.length);
	}
	
	/**
	 * Uses its own Paint so the shared drawing paint keeps its settings; the height is the font's
	 * top-to-bottom span rounded up, plus 2 px.
	 */
	public final int getTextHeight(float textSize) {
		
		int result = 0;
		
		Paint f_paint = new Paint();
		f_paint.setTextSize(textSize);
		Paint.FontMetrics fm = f_paint.getFontMetrics();
		result = (int) Math.ceil(fm.bottom - fm.top) + 2;
		
		return result;
	}

	public NewContactsSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	public final void init(Context context) {
		resources = context.getResources();
		textSize = (int) resources.getDimension(Dimens.contacts_sidebar_TextSize);
	}
	

	/**
	 * Always returns true, so this view keeps getting the rest of a gesture once it has started.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		TZLog.i("NewContactsSideBar", "event..." + event);
		int action = event.getAction();
		float y = event.getY();
		int oldSelectedIndex = selectedIndex;
		OnTouchingLetterChangedListener listener_bak = listener;
		// With a 540 px view, 27 entries and y = 100: 100/540*27 = 5.0, giving row 5, "E". A y
		// past the bottom gives a row at or beyond the length, which the bounds check below skips.
		int curSelectedIndex = (int) (y / getHeight() * catalogs.length);
		
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			selectedIndex = -1;
            invalidate();
            if (indicatorView != null) {
        		indicatorView.setVisibility(INVISIBLE);
        	}
		} else {
			touching = true;
			
			//条目不相同，且没有越界
			if (oldSelectedIndex != curSelectedIndex && curSelectedIndex >= 0 && curSelectedIndex <catalogs.length) {
				// The listener is called only when the row changes, so dragging within one row
				// reports it once.
				if (listener_bak != null) {
					listener_bak.onTouchingLetterChanged(catalogs[curSelectedIndex]);
				}
				
				if (indicatorView != null) {
					if (catalogs[curSelectedIndex].equals("\u2729")) {
						indicatorView.setPadding(0, 0, 0, textSize / 2);
					} else {
						indicatorView.setPadding(0, 0, 0, 0);
					}
					indicatorView.setText(catalogs[curSelectedIndex]);
					indicatorView.setVisibility(VISIBLE);
				}
				
				selectedIndex = curSelectedIndex;
				invalidate();
				
			}
			
		}
		
		return true;
	}

	public String[] getCataLogs(){
		return catalogs;
	}
	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int viewHeight = getHeight();
		int viewWidth = getWidth();
		int bgColor = resources.getColor(ColorRes.transparent);
		
		// Fractional rows, as dispatchTouchEvent reads a touch: 550/27 gives rows of about 20.4 px
		// that fill the view.
		float singleHeight = (float) viewHeight / catalogs.length;
		
		if (touching) {
			bgColor = resources.getColor(ColorRes.light_gray_transparent);
		}
		
		// 绘制每个字母
		for (int i = 0; i < catalogs.length; i++) {
			paint.setColor(resources.getColor(ColorRes.app_theme_base_blue));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(resources.getColor(ColorRes.green));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符宽度的一半.
			float xPos = viewWidth / 2 - paint.measureText(catalogs[i]) / 2;
			// The baseline is the row middle less the middle of the font's ascent and descent, so the
			// letter stands centred on the row a touch reads. For row 2 with 20 px rows, an ascent of
			// -13 and a descent of 3: 40+10+5 = 55.
			float yPos = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(catalogs[i], xPos, yPos, paint);
			// Resetting clears the selected colour and fake bold so they do not carry over to the
			// next letter; the loop sets colour, typeface, anti-aliasing and size again on each
			// pass.
			paint.reset();// 重置画笔
		}
		
		//绘制整个背景
		canvas.drawColor(bgColor);
	}
	
	
	public void setCatalogs(String[] catalogs) {
		
		if (catalogs == null || catalogs.length == 0){
			return;
		}
		
		//if ✩ is the last item, move it to the front
		if (catalogs[catalogs.length - 1].equals("\u2729")) {
			String[] temCatalogs = new String[catalogs.length];
			this.catalogs = temCatalogs;
			temCatalogs[0] = "\u2729";
			System.arraycopy(catalogs, 0, temCatalogs, 1, catalogs.length - 1);
		} else {
			this.catalogs = catalogs;
		}
		
		invalidate();
		
	}
	
	
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public void setTextView(TextView tv) {
		indicatorView = tv;
	}
	
	
}
