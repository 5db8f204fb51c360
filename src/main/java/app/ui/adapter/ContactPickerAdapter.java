/*
 * Shows a pickable list of contacts and returns the tapped one to the calling activity.
 * setContacts passes the incoming list and the items field to FavoriteManager, then drops every
 * entry in items whose UI name is null. Section titles also come from FavoriteManager; getView
 * uses them to show a header only on the first row of each run of equal titles. Tapping a row puts
 * the contact in a result intent under "ContactModel", sets RESULT_OK and finishes the activity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;

public class ContactPickerAdapter extends BaseAdapter implements SectionAdapter, SectionIndexer {
    /**
     * Backs every count, item and view lookup; filled by setContacts and not cleared here, so its
     * contents after a call are whatever the FavoriteManager call leaves plus the pruning loop.
     */
    public ArrayList<ContactListItemModel> items = new ArrayList<ContactListItemModel>();
    public Activity activity;

    public class ViewHolder{
        public RecyclingImageView photo;
        public ImageView photoFb;
        public TextView name;
        public TextView num;
        public TextView header;
    }
    
    public ContactPickerAdapter(Activity activity, ArrayList<ContactListItemModel> items) {
        this.activity = activity;
        setContacts(items);
    }
    
    /**
     * Runs the same path as the constructor, so the list is rebuilt the same way on refresh.
     */
    public void refreshContacts(ArrayList<ContactListItemModel> newItems) {
	    setContacts(newItems);
    }
    
	@Override
	public String getSectionTitle(int pos) {
		return FavoriteManager.getInstance().getContactDisplayName(items, pos);
	}

	/**
	 * The loop reads items, not list, so it prunes the result of the FavoriteManager call rather
	 * than the input.
	 */
	public void setContacts(ArrayList<ContactListItemModel> list) {
	    FavoriteManager.getInstance().moveFavoritesFirstContacts(list, items);
	    for (int i=0; i<items.size(); i++) {
	        ContactListItemModel item = items.get(i);
	        if (item.getContactNameForUI() == null) {
	            // Removing at i shifts the next entry into slot i, so i is stepped back to check
	            // that slot again. With names [A, null, null, D], i=1 removes the first null, i
	            // becomes 0 then 1, the second null is now at 1 and is removed, and D ends at
	            // index 1.
	            items.remove(i);
	            i--;
	        }
	    }
	}
	
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is rebuilt.
        return position;
    }
    
    @Override
    public int getPositionForSection(int sectionIndex) {

        int count = getCount();
        for (int position = 0 ; position < count ; ++position) {
            String title = getSectionTitle(position);
            // Favorites rows sit under their own catalog title and are skipped, so a letter lookup
            // lands on the regular rows.
            if (FavoriteManager.isFavoritesCatalog(title)) {
            	continue;
            }
            if (title.charAt(0) == sectionIndex) {
                return position;
            }
        }
        return -1;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0 and getSections returns null; only
        // getPositionForSection does real mapping.
        return 0;
    }
    
    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is given; its child views are cached in
        // a ViewHolder stored as the view's tag so reused rows skip the findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(LayoutRes2.activity_select_elrania_users_item,null);
            holder = new ViewHolder();
            holder.photo = (RecyclingImageView) view.findViewById(IdRes.item_photo);
            holder.photoFb = (ImageView) view.findViewById(IdRes.item_photo_iv_fb);
            holder.name = (TextView) view.findViewById(IdRes.item_name);
            holder.num = (TextView) view.findViewById(IdRes.item_num);
            holder.header = (TextView) view.findViewById(IdRes.contact_header_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ContactListItemModel contact = items.get(pos);
        String headerString = getSectionTitle(pos);
        // The header is shown at row 0 and wherever the title differs from the row above. Titles
        // A, A, B give headers at rows 0 and 2 and none at row 1. Both branches set visibility
        // because a recycled row keeps its last state.
        if (pos == 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(headerString);
        } else {
            if (headerString.equals(getSectionTitle(pos - 1))) {
                holder.header.setVisibility(View.GONE);
            }else {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(headerString);
            }
        }

        HeadImgMgr.getInstance().loadContactHeadImage(contact.getContactId(),
				contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(),holder.photo);
    	// A positive social id shows the small overlay badge; both branches set visibility for
    	// recycled rows.
    	if(contact.getSocialID() > 0L){
    		holder.photoFb.setVisibility(View.VISIBLE);
    	}else{
    		holder.photoFb.setVisibility(View.GONE);
    	}
        holder.name.setText(contact.getDisplayName());
        if (!contact.isNeedShowNum()) {
            holder.num.setVisibility(View.GONE);
        } else {
            holder.num.setVisibility(View.VISIBLE);
            holder.num.setText(contact.getContactShowNumString());
        }
        // The listener is replaced on every bind so it captures this row's contact, not the one a
        // recycled view last showed.
        view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// putExtra only accepts the contact because its type is Serializable or
				// Parcelable; the caller reads it back under this key.
				data.putExtra("ContactModel", contact);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
        return view;
    }
    
	@Override
	public String getSectionLabel(int position) {
		return null;
	}
	
}
