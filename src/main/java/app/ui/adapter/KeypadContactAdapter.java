/*
 * Lists contacts for the keypad screen, with the favorites-first ordering produced by
 * FavoriteManager. Each row shows a photo, the display name with optional search highlighting and
 * a favorite star, an optional number, and either a section header or a divider. Tapping a row
 * returns the contact to the calling activity as the "ContactModel" extra with RESULT_OK, finishes
 * the activity, and logs an analytics event.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.FavoriteManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.entity.HilightType;

public class KeypadContactAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer {
	/**
	 * The list the adapter reads; setContacts passes it to
	 * FavoriteManager.moveFavoritesFirstContacts as the destination alongside the incoming list.
	 */
	public ArrayList<ContactListItemModel> contacts;
	public Activity activity;

	public KeypadContactAdapter(Activity activity, ArrayList<ContactListItemModel> contacts) {
		this.contacts = new ArrayList<ContactListItemModel>();
		this.activity = activity;
		setContacts(contacts);
	}

	/**
	 * A null argument is ignored and the current rows are kept.
	 */
	public void setContacts(ArrayList<ContactListItemModel> contacts) {
		if(contacts != null){
			FavoriteManager.getInstance().moveFavoritesFirstContacts(contacts, this.contacts);
		}
	}
	
	@Override
	public String getSectionTitle(int position) {
		return FavoriteManager.getInstance().getContactDisplayName(contacts, position);
	}

	@Override
	public String getSectionLabel(int position) {
		return null;
	}
	
	public void updateContacts(ArrayList<ContactListItemModel> contacts) {
		setContacts(contacts);
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows for the first title whose first character equals the section code, skipping
		// favorites titles, and returns -1 if none matches. Titles must be non-empty for
		// charAt(0).
		int count= getCount();  
        for (int i = 0; i < count; i++) {   
        	String title=getSectionTitle(i);
        	if(FavoriteManager.isFavoritesCatalog(title)){
        		continue;
        	}
        	char c= title.charAt(0);
            if (c == section) {
                return i;
            }   
        }   
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class KeypadContactHolder{
		public ImageView photoView; 
		public TextView nameView; 
		public TextView numView;
		public TextView headerView;
		public LinearLayout dividerLayout;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		KeypadContactHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(activity).inflate(LayoutRes2.keypad_contact_item, null);
			holder = new KeypadContactHolder();
			holder.photoView = (ImageView) view.findViewById(IdRes.keypad_contact_item_photo);
			holder.nameView = (TextView) view.findViewById(IdRes.keypad_contact_item_name);
			holder.numView = (TextView) view.findViewById(IdRes.keypad_contact_item_num);
			holder.headerView = (TextView) view.findViewById(IdRes.contact_header_text);
			holder.dividerLayout = (LinearLayout) view.findViewById(IdRes.v_divider_top_ll);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (KeypadContactHolder)view.getTag();
		}
		
		final ContactListItemModel contact = contacts.get(position);
		HeadImgMgr.getInstance().loadHeadImage( contact.getContactId(),
                contact.getUserId(),
                holder.photoView);
		holder.nameView.setText(contact.getDisplayName());
		
		HilightType hilightType = contact.getHilightType();
		// Highlighting is applied only when the highlight data has letters for key 1; it rewrites
		// the name already set on the view.
		if(hilightType != null && hilightType.getHilightLetters((byte) 1) != null){
			String name = holder.nameView.getText().toString();
			CharSequence newName = HilightType.getHilightText(name, hilightType);
			holder.nameView.setText(newName);
		}
		if(contact.isNeedShowNum()){
			holder.numView.setVisibility(View.VISIBLE);
			holder.numView.setText(contact.getContactShowNumString());
		}else{
			holder.numView.setVisibility(View.GONE);
		}
		
		// Each row shows either the header or the top divider, never both. The first row and any
		// row whose title differs from the one above it get the header; rows that repeat the
		// previous title get the divider.
		String title = getSectionTitle(position); 
		if (position == 0) {
			holder.headerView.setVisibility(View.VISIBLE); 
			holder.headerView.setText(title); 
			holder.dividerLayout.setVisibility(View.GONE);
		}
		else {
			String previousLetter = getSectionTitle(position - 1);
			if (title.equals(previousLetter)) { 
				holder.headerView.setVisibility(View.GONE);	
				holder.dividerLayout.setVisibility(View.VISIBLE);
			}
			else {
				holder.headerView.setVisibility(View.VISIBLE); 
				holder.headerView.setText(title); 
				holder.dividerLayout.setVisibility(View.GONE);
			}
		}
		
		
		// The listener is set on every bind so it captures this row's contact, not a previous one
		// from a recycled view.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("ContactModel", contact);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
				
				AnalyticsLogger.getInstance().logEventWithDetails("keypad", "keypad_contact_free", null, 0);
			}
		});
		
		if(FavoriteManager.getInstance().isElraniaFavorite(contact.getUserId())){
			// setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic
			// size first.
			Drawable favoriteDrawable = activity.getResources().getDrawable(DrawableRes.icon_favorites_star);
			favoriteDrawable.setBounds(0, 0, favoriteDrawable.getIntrinsicWidth(), favoriteDrawable.getIntrinsicHeight());
			holder.nameView.setCompoundDrawables(null, null, favoriteDrawable, null);
			holder.nameView.setCompoundDrawablePadding(10);
		}else{
			// The star is cleared explicitly because a recycled view may still carry it.
			holder.nameView.setCompoundDrawables(null, null, null, null);
		}
		
        return view;
    }

}
