/*
 * Shows a non-cancellable notice with an optional message and an optional scrollable list of
 * numbers. setMessage and setNumbers take effect only if called before the dialog is first
 * created, because onCreate reads them once. Callers attach behaviour through the button getters,
 * which return null until onCreate has run. The list's height is capped so that at most two and a
 * half rows show.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.AppResources;
import app.ui.adapter.GaldeRiaNumberAdapter;

import java.util.ArrayList;

public class GaldeRiaExpiredDialog extends BaseDialog {

	public ImageView closeButton = null;
	public TextView expiredText = null;
	public Button continueButton = null;
	public ListView numberList = null;
	public GaldeRiaNumberAdapter adapter = null;
	public Context context = null;
	public LinearLayout numberListLayout = null;
	public String message = null;
	public ArrayList<String> numbers = new ArrayList<String>();
	
	public GaldeRiaExpiredDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}

	/**
	 * Returns null until onCreate has found the view.
	 */
	public ImageView getCloseButton() {
		return closeButton;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes2.dialog_private_phone_expired);
		closeButton = (ImageView) findViewById(AppResources.IdRes.title_btn_close);
		
		expiredText = (TextView) findViewById(AppResources.IdRes.expired_private_phone_text);
		if (message != null) {
			expiredText.setText(message);
		}
		
		continueButton = (Button) findViewById(AppResources.IdRes.expired_private_phone_continue);
		numberListLayout = (LinearLayout) findViewById(AppResources.IdRes.private_number_list_ll);
		numberList = (ListView) findViewById(AppResources.IdRes.private_number_list);

		// The height is the item height times the count for one or two numbers; three or more get
		// 2.5 items. For an item height of 48.6 px, two numbers give 48 * 2 = 96, because the cast
		// applies before multiplying. Five numbers give (int) 121.5 = 121.
		if (numbers != null && numbers.size() > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			int size = numbers.size();
			if (size <= 2) {
				params.height = (int) context.getResources().getDimension(AppResources.Dimens.expire_dialog_item_height) * size;
			} else {
				params.height = (int) (context.getResources().getDimension(AppResources.Dimens.expire_dialog_item_height) * 2.5);
			}
			
			numberListLayout.setLayoutParams(params);
			numberListLayout.setVisibility(View.VISIBLE);
			numberList.setVisibility(View.VISIBLE);
			adapter = new GaldeRiaNumberAdapter(context, numbers);
			numberList.setAdapter(adapter);
		} else {
			// The container and the list are both hidden when no numbers were set.
			numberListLayout.setVisibility(View.GONE);
			numberList.setVisibility(View.GONE);
		}
	}

	public Button getContinueButton() {
		return continueButton;
	}
	
	public ListView getNumberList() {
		return numberList;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * A null argument is ignored and the previous list is kept, which starts out empty. The list
	 * is stored as given and handed to the adapter in onCreate.
	 */
	public void setNumbers(ArrayList<String> numbers) {
		if (numbers != null) {
			this.numbers = numbers;
		}
	}
}
