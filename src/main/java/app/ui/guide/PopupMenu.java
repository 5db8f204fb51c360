/*
 * Wraps a PopupWindow that holds a ListView of text rows with optional icons, filled by
 * MenuAdapter from the parallel labels and icons lists. Callers add rows with addItems, can mark a
 * selected index and set a click listener, and then show the window with showBelow or
 * showAtLocation. Each icon is redrawn as a black silhouette by tintDrawable, and the selected row
 * is half-transparent with gray text. A dismissable flag decides whether a MENU key press closes
 * the showing popup. The key handler clears that flag and every dismissal resets it. Static
 * accessors take the instance as an argument so the inner adapter and listeners read and write its
 * fields.
 */
package app.ui.guide;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import app.resources.AppResources;
import app.shadow.ShadowBinder;
import app.util.ImageTools;
import app.util.KeyboardUtil;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.shadow.ShadowProperty;

public class PopupMenu {
	/**
	 * Starts true. The key listener does not check the event action, so a key-down and its key-up
	 * each count as a press. On the first showing, key-down only clears the flag and key-up
	 * dismisses. After any dismissal the flag stays false, so the next key-down dismisses at once.
	 */
	public boolean dismissable = true;

	public ListView listView;
	public PopupWindow popupWindow;
	public MenuAdapter adapter;
	/**
	 * labels and icons are parallel: index i of icons belongs to label i and holds 0 when that row
	 * has no icon.
	 */
	public ArrayList<String> labels;
	public ArrayList<Integer> icons;
	public Context context;
	public ColorStateList textColors;
	/**
	 * -1 matches no row position, so no row is drawn as selected until setSelectedIndex is called.
	 */
	public int selectedIndex = -1;
	/**
	 * DST_IN keeps the existing pixels only where the drawn source is opaque, scaling the
	 * destination alpha by the source alpha.
	 */
	public Xfermode xfermode = new PorterDuffXfermode(Mode.DST_IN);

	public PopupMenu(Context context) {
		super();
		dismissable = true;
		this.context = context;
		View view = (LayoutInflater.from(context).inflate(
				AppResources.LayoutRes2.popup_menu, null));
		labels = new ArrayList<String>();
		icons = new ArrayList<Integer>();
		listView = (ListView) view.findViewById(AppResources.IdRes.listView);
		listView.setItemsCanFocus(true);
		listView.setDivider(null);// 去掉分割线
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		// Width comes from the popup_menu_width dimension and height wraps the list content.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(AppResources.Dimens.popup_menu_width), LayoutParams.WRAP_CONTENT);
		// An empty drawable is set so the PopupWindow has a background, which it relies on for
		// outside-touch and back-key handling on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Any dismissal, whether by MENU key, outside touch or dismiss, clears the flag, so the
		// next MENU press dismisses at once.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setDismissable(PopupMenu.this, false);
			}
		});
		// The content view must be focusable, in touch mode too, to receive the MENU key events
		// handled below.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);  
		view.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_MENU && getPopupWindow(PopupMenu.this) != null && getPopupWindow(PopupMenu.this).isShowing()) { 
			    	if(!isDismissable(PopupMenu.this)) {
			    		getPopupWindow(PopupMenu.this).dismiss();
			    	}else {
			    		setDismissable(PopupMenu.this, false);
			    	}			   
			    }	
				// Returning false leaves the event unconsumed, so other handlers still see it.
				return false;
			}	
		});
		
		LinearLayout popupViewCont = (LinearLayout)view.findViewById(AppResources.IdRes.popup_view_cont1);
		float round = KeyboardUtil.dp2px(context, 4);
		// The shadow is translucent black with a 5dp radius, bound around the container with 4dp
		// corner rounding.
		ShadowProperty sp = new ShadowProperty().setShadowColor(0x77000000).setShadowRadius(KeyboardUtil.dp2px(context, 5));
		ShadowBinder.create(sp, popupViewCont, round, round);
	}
	
	/**
	 * Each item i is inserted at index i, so a new batch goes in front of earlier rows and keeps
	 * its own order. For example, existing [C] plus [A, B] gives [A, B, C]. A null items array
	 * changes nothing. When drawableIds is non-null it must be at least as long as items, and when
	 * it is null every added row gets icon 0.
	 */
	public void addItems(String[] items,int[]  drawableIds) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if(drawableIds != null){
				labels.add(i, items[i]);
				icons.add(i, drawableIds[i]);
			}else{
				labels.add(i, items[i]);
				icons.add(i, 0);
			}
		}
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		// Rebinding makes getView redraw every row against the new selection.
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
	public void showBelow(View v) {
		// The popup is shown 2 pixels right of the anchor's left edge. Focusable and
		// outside-touchable are set after showing, so update() is needed to apply them to the
		// window already on screen.
		popupWindow.showAsDropDown(v, 2, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	public void showAtLocation(View v, int x, int y){
		// x and y are offsets measured from the bottom-right corner of the window that holds v.
		popupWindow.showAtLocation(v, Gravity.BOTTOM|Gravity.RIGHT, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();	
	}
	public void setBackgroundColor(int color) {
		listView.setBackgroundColor(color);
	}

	public final class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return getLabels(PopupMenu.this).size();
		}

		@Override
		public Object getItem(int position) {
			return getLabels(PopupMenu.this).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			View view = LayoutInflater.from(getContext(PopupMenu.this)).inflate(AppResources.LayoutRes2.popup_menu_item,
					null);
			TextView textView = (TextView) view.findViewById(AppResources.IdRes.textViews);
			View mImgV = view.findViewById(AppResources.IdRes.imgTV);
			
			// Only the last row hides imgTV. For example, with 3 labels that is position 2.
			if(position == getLabels(PopupMenu.this).size() - 1){
				mImgV.setVisibility(View.GONE);
			}
			
			textView.setText((CharSequence) getLabels(PopupMenu.this).get(position));
			// Rows whose icon id is 0 skip all of this, so the selected-row dimming and color
			// restore apply only to rows with icons.
			if (((Integer) getIcons(PopupMenu.this).get(position)).intValue() != 0) {
				Drawable drawable = DTApplication.getInstance().getResources()
						.getDrawable(((Integer) getIcons(PopupMenu.this).get(position)).intValue());
				Drawable d = tintDrawableFor(PopupMenu.this, drawable);
				d.setBounds(0, 0, d.getIntrinsicWidth(),
						d.getIntrinsicHeight());
				// The first icon row's default text colors are saved once, so rows that are not
				// selected can be set back to them after a selected row was grayed.
				if (getTextColors(PopupMenu.this) == null) {
					setTextColors(PopupMenu.this, textView.getTextColors());
				}
				if (position == getSelectedIndex(PopupMenu.this)) {
					// Alpha 128 of 255 draws the selected icon at about half opacity.
					d.setAlpha(128);
					textView.setTextColor((getContext(PopupMenu.this).getResources().getColor(AppResources.ColorRes.gray_text)));
				} else {
					d.setAlpha(255);
					textView.setEnabled(true);
					textView.setTextColor(getTextColors(PopupMenu.this));
				}
				textView.setCompoundDrawables(d, null, null, null);
				textView.setCompoundDrawablePadding(20);
			}
			return view;
		}

	}

	// Renders the drawable as a solid black silhouette of its own shape.
	public final Drawable tintDrawable(Drawable drawable) {
		Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// The bitmap is sized to the drawable's intrinsic size, so that width and height must be
		// positive or createBitmap throws.
		Bitmap temp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Config.ARGB_8888);
		Canvas temp_canvas = new Canvas(temp);
		Paint tempPaint = new Paint();
		tempPaint.setColor(0xFF000000);
		tempPaint.setAntiAlias(true);
		tempPaint.setDither(true);
		// The whole area is first filled with opaque black, which is the destination for the
		// masking step.
		temp_canvas.drawRect(bounds, tempPaint);
		tempPaint.setXfermode(xfermode);
		tempPaint.setAlpha(255);
		// With DST_IN, each black pixel keeps alpha equal to the icon pixel's alpha. For example,
		// an icon pixel with alpha 0x80 leaves black at half opacity, and a fully transparent
		// pixel leaves nothing.
		temp_canvas.drawBitmap(ImageTools.drawableToBitmap(drawable), null, bounds, tempPaint);
		// The masked bitmap is wrapped back into a Drawable using this menu's context.
		drawable = ImageTools.bitmapToDrawable(temp, context);
		return drawable;
	}

	
	public static boolean isDismissable(PopupMenu popupmenu) {
		return popupmenu.dismissable;
	}

	public static boolean setDismissable(PopupMenu popupmenu,
			boolean dismissable) {
		popupmenu.dismissable = dismissable;
		return dismissable;
	}

	public static PopupWindow getPopupWindow(PopupMenu popupmenu) {
		return popupmenu.popupWindow;
	}

	public static ArrayList getLabels(PopupMenu popupmenu) {
		return popupmenu.labels;
	}

	public static Context getContext(PopupMenu popupmenu) {
		return popupmenu.context;
	}

	public static ArrayList getIcons(PopupMenu popupmenu) {
		return popupmenu.icons;
	}

	public static Drawable tintDrawableFor(PopupMenu popupmenu, Drawable drawable) {
		return popupmenu.tintDrawable(drawable);
	}

	public static ColorStateList getTextColors(PopupMenu popupmenu) {
		return popupmenu.textColors;
	}

	public static ColorStateList setTextColors(PopupMenu popupmenu,
			ColorStateList textColors) {
		popupmenu.textColors = textColors;
		return textColors;
	}

	public static int getSelectedIndex(PopupMenu popupmenu) {
		return popupmenu.selectedIndex;
	}
}
