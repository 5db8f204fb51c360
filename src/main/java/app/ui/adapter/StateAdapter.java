/*
 * Lists names with a radio button marking the selected one and a section header above the first
 * row of each run of names that share a section title. Section titles come from
 * ContactListUtils.getFirstLetter, both for the headers and for getPositionForSection. The names
 * list is kept by reference. The selection changes only through the constructor or
 * setSelectedPosition, and neither triggers a redraw.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.ContactListUtils;

import java.util.ArrayList;

public class StateAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer{
	public ArrayList<String> names;
	public Context context;
	/**
	 * -1 means nothing is selected.
	 */
	public int selectedPosition = -1;

    public StateAdapter(Context context, ArrayList<String> names, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
        this.names = names;
    }

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StateHolder holder = null;
		if(convertView == null) {
			holder = new StateHolder();
			convertView = LayoutInflater.from(this.context).inflate(LayoutRes2.gv_state_item, null);
			
			holder.nameView = convertView.findViewById(IdRes.state_item_name);
			holder.radioButton = convertView.findViewById(IdRes.state_item_radio);
			holder.headerView = convertView.findViewById(IdRes.contact_header_text);
			convertView.setTag(holder);
		}else   
		{  
			holder = (StateHolder)convertView.getTag();  
		}  
		
		String header = getSectionTitle(position);
		// The header shows only when the title differs from the previous row's, e.g. titles A, A,
		// B show headers on rows 0 and 2.
		if(position == 0){
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(header);
		}else if(header.equals(getSectionTitle(position-1))){
			holder.headerView.setVisibility(View.GONE);
		} else{
			holder.headerView.setVisibility(View.VISIBLE);
			holder.headerView.setText(header);
			
		}

		holder.nameView.setText(names.get(position));
		// With no selection the radio's checked state is left untouched, so a recycled row keeps
		// the state it had before.
		if(selectedPosition != -1){
			if(position == selectedPosition){
				holder.radioButton.setChecked(true);
			}
			else{
				holder.radioButton.setChecked(false);
			}
		}
		return convertView;
	}

	
	public class StateHolder{
		public TextView nameView;
		public RadioButton radioButton;
		public TextView headerView;
	}


	@Override
	public String getSectionTitle(int position) {
		return ContactListUtils.getFirstLetter(getNameAt(position));
	}

	@Override
	public String getSectionLabel(int section) {
		return null;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * The section is compared as a character code, e.g. 'B' (66) returns the first row whose title
	 * starts with 'B'; -1 if no row matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		final int count = getCount();
		for (int i = 0; i < count; i++) {
			if (ContactListUtils.getFirstLetter(getNameAt(i)).toCharArray()[0] == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, and getSections returns null.
		return 0;
	}

	public String getNameAt(int position){
		return names.get(position);
	}
	
	/**
	 * Only stores the value; the list has to be refreshed to move the check mark.
	 */
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
}
