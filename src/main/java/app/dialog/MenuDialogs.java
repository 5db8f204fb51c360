/*
 * Builds and shows dialogs that sit at the bottom of the screen: a generic menu list, a caller-ID
 * list and a centred send-love prompt. The three menu variants chain into showMenuDialogWithIcons,
 * which fills the list with PopupMenuAdapter rows (title, note, labels, cancel). Its click handler
 * turns the adapter position back into an index into labels before calling MenuSelectListener.
 * Every method shows the dialog before returning it, so callers get a visible dialog they may
 * dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;

public final class MenuDialogs {
	
	/**
	 * list dialog
	 */
	public static Dialog showMenuDialog(final Context context, final String title,final String note,
			final String[] labels,String moreText,final MenuSelectListener selectListener){
		// Delegates with no cancel listener, so cancelling by touching outside notifies nobody.
		return showMenuDialogWithCancel(context, title, note, labels,moreText,
				selectListener, null);
	}	
	
	

	/**
	 * list dialog
	 */
	public static Dialog showMenuDialogWithCancel(final Context context, final String title,final String note,
			final String[] labels,String moreText, 
			final MenuSelectListener selectListener,DialogInterface.OnCancelListener defaultOnCanceListener){
		// Passing null icons selects the icon-less PopupMenuAdapter constructor.
		return showMenuDialogWithIcons(context, title, note, labels, null, moreText, selectListener, defaultOnCanceListener);
	}



	/**
	 * list dialog
	 */
	public static Dialog showMenuDialogWithIcons(final Context context, final String title, final String note,
											   final String[] labels, final int[] iconResIds, String moreText,
											   final MenuSelectListener selectListener,
											   final DialogInterface.OnCancelListener defaultOnCanceListener){
		// The localized cancel string becomes the adapter's last row, of type MENU_CANCEL, which
		// dismisses the dialog when clicked.
		String cancelText = context.getString(StringIds.cancel);


		final Dialog dialog = new Dialog(context,StyleRes.MMTheme_DataSheet);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
		LinearLayout layout = (LinearLayout)inflater.inflate(LayoutRes2.alert_dialog_menu_layout, null);
		layout.setMinimumWidth(10000);
		
		final ListView listView = (ListView)layout.findViewById(IdRes.content_list);
		PopupMenuAdapter menuAdapter = null;
		// The six-argument constructor delegates with null icons, so both branches build the same
		// kind of row list.
		if(iconResIds != null){
			menuAdapter = new PopupMenuAdapter(context, title,note, labels,iconResIds, moreText,cancelText);
		}else{
			menuAdapter = new PopupMenuAdapter(context, title,note, labels, moreText, cancelText);
		}
		
		listView.setAdapter(menuAdapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The cast holds because PopupMenuAdapter.getItem returns its MenuItem2 rows,
				// unlike CallerIdListAdapter, whose getItem returns null.
				MenuItem2 item = (MenuItem2)parent.getAdapter().getItem(position);
				
				int type = item.getType();
				// Title rows, tip rows and types 2 and 4 do nothing when clicked, and the dialog
				// stays open.
				if (type == MenuItem2.MENU_TITLE || type == MenuItem2.MENU_TIPS || type == 4 ||
						type == 2) {
					return;
				}else if (type == MenuItem2.MENU_CANCEL) {
					dialog.dismiss();
				} else {
					// The adapter puts a title row and a note row before the labels only when
					// those strings are non-empty, so those rows are subtracted. With both
					// present, a click at position 3 gives passPosition 1, which is labels[1].
					int passPosition = position - ((title == null || title.isEmpty())?0:1)- ((note == null || note.isEmpty())?0:1);
					
					selectListener.onItemSelected(passPosition);				
					
					dialog.dismiss();
					
					listView.requestFocus();
				}
			}
		});
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Anchors the window at the bottom of the screen. The attributes are applied through
		// onWindowAttributesChanged before the content is set.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		// A touch outside the dialog cancels it. The cancel listener is attached only when one was
		// given.
		dialog.setCanceledOnTouchOutside(true);
		if (null != defaultOnCanceListener) {
			dialog.setOnCancelListener(defaultOnCanceListener);
		}
		dialog.setContentView(layout);
        dialog.show();
		return dialog;
	}



	/**
	 * The title, note and cancel views here sit outside the list, so list positions match label
	 * indices one to one. The dialog is set as the cancel text view's tag, so onClickListener can
	 * fetch it from the clicked view to dismiss it.
	 */
	public static Dialog showCallerIdDialog(final Context context, final String title, final String note,
											final String[] labels, final int[] iconResIds,
											final MenuSelectListener selectListener,
											final View.OnClickListener onClickListener){
		String cancelText = context.getString(StringIds.cancel);
		final Dialog dialog = new Dialog(context,StyleRes.MMTheme_DataSheet);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
		LinearLayout layout = (LinearLayout)inflater.inflate(LayoutRes2.alert_dialog_menu_layout_callerid, null);
		
		View titleView  = (View)layout.findViewById(IdRes.content_title);
		titleView.setBackgroundResource(DrawableRes.bg_white_table_top);
		TextView tv = (TextView)titleView.findViewById(IdRes.popup_text);
		tv.setText(title);

		View noteView  = (View)layout.findViewById(IdRes.content_note);
		noteView.setBackgroundResource(DrawableRes.bg_white_table_mid);
		TextView noteTextView = (TextView)noteView.findViewById(IdRes.popup_text);
		// An empty or null note hides its text view instead of showing a blank row.
		if (null != note && !note.isEmpty()) {
			noteTextView.setTextColor(context.getResources().getColor(ColorRes.black));
			noteTextView.setText(note);
		}else {
			noteTextView.setVisibility(View.GONE);
		}

		
		View more  = (View)layout.findViewById(IdRes.content_anonymous);
		TextView moreTv = (TextView)more.findViewById(IdRes.popup_text);
		moreTv.setText(cancelText);
		moreTv.setTag(dialog);
		// Without a listener, the cancel text row has no click action.
		if(onClickListener != null){
			moreTv.setOnClickListener(onClickListener);
		}
		
		layout.setMinimumWidth(10000);
		final ListView listView = (ListView)layout.findViewById(IdRes.content_list);
		// CallerIdListAdapter accepts null icons, so both branches build the same adapter,
		// differing only in which icon array it gets.
		if(iconResIds != null){
			listView.setAdapter(new CallerIdListAdapter(context, labels, iconResIds));
		}else{
			listView.setAdapter(new CallerIdListAdapter(context, labels,null));
		}
		
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list holds only labels here, so the position is passed without any offset.
				selectListener.onItemSelected(position);                
				dialog.dismiss();
                listView.requestFocus();
                
			}
		});
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a centred prompt. Cancel dismisses the dialog and logs an analytics event. The OK
	 * button runs only the caller's listener, so the caller must dismiss the returned dialog
	 * itself.
	 */
	public static Dialog showSendLoveDialog(final Context context,  final View.OnClickListener onClickListener){
		final Dialog dialog = new Dialog(context,StyleRes.MMTheme_DataSheet);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
		RelativeLayout layout = (RelativeLayout)inflater.inflate(LayoutRes2.dialog_first_send_love, null);
		RelativeLayout cancelButton = (RelativeLayout)layout.findViewById(IdRes.rl_cancel);
		RelativeLayout okButton  = (RelativeLayout)layout.findViewById(IdRes.rl_ok);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				AnalyticsLogger.getInstance().logEventFull("send_love_by_new_dialog", "send_love_cancel",null,0);
			}
		});
		okButton.setOnClickListener(onClickListener);
		layout.setMinimumWidth(10000);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER_VERTICAL;
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(layout);
		// Non-cancelable, so the back key does not close it, and the buttons are the only way out.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	/**
	 * Receives an index into the labels array the dialog was built from.
	 */
	public static interface MenuSelectListener{
		void onItemSelected(int position);
	}
}
