/*
 * Shows a single-choice list of language names for MoreSettingsLanguageActivity. It remembers the
 * starting position and the current choice. A row tap moves the choice, shows the activity's save
 * layout only when the choice differs from the start, and refreshes the list so that only the
 * chosen row shows its radio. The names come from setLanguages.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import app.resources.R;

import java.util.ArrayList;

import me.elrania.app.im.activity.MoreSettingsLanguageActivity;

public class LanguageAdapter extends BaseAdapter {

	public ArrayList<String> languages = new ArrayList<String>();
	/**
	 * Starts at 0, or at the constructor's position when that is not -1; changed only by row
	 * clicks.
	 */
	public int selectedPosition = 0;
	public MoreSettingsLanguageActivity activity;
	/**
	 * The position the screen opened with; comparing against it decides whether saving is offered.
	 */
	public int initialPosition = 0;

	public LanguageAdapter(MoreSettingsLanguageActivity activity, int position) {
		// -1 means no known current language, so both positions stay at 0.
		if(position != -1) {
			this.initialPosition = position;
			this.selectedPosition = position;
		}
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return languages.size();
	}

	@Override
	public Object getItem(int position) {
		return languages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.more_setting_language_item, null);
			holder = new ViewHolder();
			holder.defaultText = (TextView) convertView.findViewById(R.id.tv_default);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkIcon = (RadioButton) convertView.findViewById(R.id.iv_selected);
			holder.divider = convertView.findViewById(R.id.item_divide_mid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last row hides its divider; every other row shows it.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		String name = languages.get(position);
		holder.nameText.setText(name);
		holder.defaultText.setVisibility(View.GONE);
		// Hidden first and shown only for the selected row, so recycled rows lose their old check.
		holder.checkIcon.setVisibility(View.GONE);
		if (selectedPosition == position) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;

				// Selecting the original language again hides the save layout, e.g. start 2, tap 4
				// shows it, tap 2 hides it.
				if(initialPosition != selectedPosition) {
					activity.setSaveLayoutVisible(true);
				} else {
					activity.setSaveLayoutVisible(false);
				}
				// Rebinding every visible row moves the check to the new selection.
				LanguageAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public class ViewHolder {
		public TextView defaultText;
		public TextView nameText;
		public RadioButton checkIcon;
		public View divider;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public void setLanguages(ArrayList<String> languages) {
		// The list is held by reference, not copied, and no refresh is triggered here.
		this.languages = languages;
	}
}
