/*
 * Feeds a list view with backup file entries, kept in its own copy that setBackupList sorts newest
 * first. Each row shows the entry's name and life time through formatted strings, plus either a
 * restore icon or, in select mode, a radio button. Selection lives on each BackupFileInfo's
 * isSelected flag, read and written by position in the sorted list, so callers must use the
 * adapter's order rather than the order they passed in.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;

public class BackupFileAdapter extends BaseAdapter{
	public Context context;
	/**
	 * The adapter's own copy of the backups; every position-based method indexes into this list
	 * after sorting.
	 */
	public ArrayList<BackupFileInfo> backups = new ArrayList<BackupFileInfo>();
	public boolean selectMode;
	
	public BackupFileAdapter (Context context) {
		this.context = context;
	}
	public boolean getSelectMode() {
		return selectMode;
	}
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Clears and refills the copy before sorting, so the caller's list keeps its own order. For
	 * times 100, 300 and 200 the result is 300, 200, 100. Equal times compare as 0 and keep their
	 * relative order, since Collections.sort is stable.
	 */
	public void setBackupList(ArrayList<BackupFileInfo> backuplist) {
		backups.clear();
		backups.addAll(backuplist);
		// newest backups first
		Collections.sort(backups, new Comparator<BackupFileInfo>() {
			@Override
			public int compare(BackupFileInfo lhs, BackupFileInfo rhs) {
				return lhs.time == rhs.time ? 0 : (lhs.time > rhs.time ? -1 : 1);
			}
		});
	}
	
	public boolean isItemSelected(int pos) {
		return backups.get(pos).isSelected;
	}
	
	/**
	 * Changes only the stored flag; the radio button shows the change the next time getView binds
	 * that row. An out-of-range position throws IndexOutOfBoundsException.
	 */
	public void setItemSelected(int pos, boolean selected) {
		backups.get(pos).isSelected = selected;
	}
	
	@Override
	public int getCount() {
		return backups.size();
	}

	@Override
	public Object getItem(int position) {
		return backups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(context, LayoutRes2.activity_restore_list_item, null);
			holder = new ViewHolder();
			holder.restoreLayout = (RelativeLayout) convertView.findViewById(IdRes.restore_list_item_restore);
			holder.nameText = (TextView) convertView.findViewById(IdRes.restore_list_item_restore_name);
			holder.lifeText = (TextView) convertView.findViewById(IdRes.restore_list_item_restore_life);
			holder.selectedRadio = (RadioButton) convertView.findViewById(IdRes.restore_list_item_selected);
			holder.restoreIcon = (ImageView)convertView.findViewById(IdRes.icon_restore);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		BackupFileInfo info = backups.get(position);
		holder.nameText.setText(context.getString(StringIds.more_backup_restore_item_restore_name,info.name));
		holder.lifeText.setText(context.getString(StringIds.more_backup_restore_item_restore_life,info.lifeTime));

		// Both visibilities are set on every bind because a recycled row may still carry the other
		// mode's state.
		if (selectMode) {
			holder.selectedRadio.setVisibility(View.VISIBLE);
			holder.restoreIcon.setVisibility(View.GONE);

		} else {
			holder.selectedRadio.setVisibility(View.GONE);
			holder.restoreIcon.setVisibility(View.VISIBLE);
		}

		// The check is set in both cases so a recycled row never keeps the check of the entry it
		// showed before.
		if (info.isSelected) {
			holder.selectedRadio.setChecked(true);
		} else {
			holder.selectedRadio.setChecked(false);
		}

		return convertView;
	}
	
	public void setFilterText(String text){
	}
	
	public class ViewHolder {
		public RelativeLayout restoreLayout;
		public TextView nameText;
		public TextView lifeText;
		public RadioButton selectedRadio;
		public ImageView restoreIcon;
	}
}
