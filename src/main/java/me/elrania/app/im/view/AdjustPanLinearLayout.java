/*
 * Watches this layout's own height changes and reports a soft keyboard appearing or leaving to a
 * single listener. Each change is handed to the handler instead of being reported inside
 * onSizeChanged.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdjustPanLinearLayout extends LinearLayout {
	public KeyboardStateListener keyboardStateListener;

	public Handler handler = new Handler();

	public AdjustPanLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onSizeChanged(final int w, final int h, int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posting means the listener runs after onSizeChanged returns, not during the layout pass.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// a height loss of more than 100px is taken as the soft keyboard showing
				if (oldh - h > 100) {
					if (keyboardStateListener != null) {
						keyboardStateListener.onKeyboardStateChanged(1);
					}
				} else if (h - oldh > 100 && keyboardStateListener != null){
					keyboardStateListener.onKeyboardStateChanged(0);
				}
			}
		});
	}

	public interface KeyboardStateListener {
		/** @param state 1 when the keyboard is shown, 0 otherwise */
		public void onKeyboardStateChanged(int state);
	}

	/**
	 * Replaces any earlier listener. Passing null stops reports, since both branches check for
	 * null.
	 */
	public void setKeyBordStateListener(KeyboardStateListener listener) {
		this.keyboardStateListener = listener;
	}
}
