/*
 * Lists invite candidates, each with a radio button, with favorites first under a favorites header
 * and the rest under index-letter headers. setItems rebuilds the adapter's list through
 * groupContacts, which keeps the source order inside each group. getView compares the section key
 * of a row with the key of the row before it to decide whether to show a header. It fills the
 * avatar from ContactDataMgr when that has a matching contact and turns the numeric data type into
 * a label. Headers read the current favorite state on each bind, but the row order is fixed when
 * setItems runs.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.resources.AppResources;
import app.util.ContactListUtils;
import app.util.PhoneTypeUtil;
import app.core.ContactDataMgr;
import app.callhistory.db.FavoriteManager;

import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.log.TZLog;

public class InviteContactAdapter2 extends BaseAdapter implements SectionIndexer, SectionAdapter
{
  public Activity activity;
  public ArrayList<InviteContactListItemModel> items = new ArrayList();

  public InviteContactAdapter2(Activity activity, ArrayList<InviteContactListItemModel> items)
  {
    this.activity = activity;
    setItems(items);
  }

  // Favorites first, then the other contacts in their original order
  public final void groupContacts(ArrayList<InviteContactListItemModel> srcItems, ArrayList<InviteContactListItemModel> targetItems)
  {
    // If either list is null, nothing changes and targetItems keeps its old contents.
    if ((targetItems == null) || (srcItems == null))
      return;
    // Clearing makes the call a replacement, so items from an earlier setItems do not remain.
    targetItems.clear();
    ArrayList others = new ArrayList();
    Iterator iterator = srcItems.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        // Favorites were added as they were met and the others are appended after them: source [A,
        // F1, B, F2] becomes [F1, F2, A, B].
        targetItems.addAll(others);
        others.clear();
        break;
      }
      InviteContactListItemModel item = (InviteContactListItemModel)iterator.next();
      if (FavoriteManager.getInstance().isLocalFavorite(item.getContactId()))
        targetItems.add(item);
      else
        others.add(item);
    }
  }

  /**
   * Favorites all get the localized favorites title, so they form one section; every other item
   * gets its index letter from ContactListUtils.
   */
  public final String getSectionKey(ArrayList<InviteContactListItemModel> items, int position)
  {
    InviteContactListItemModel item = items.get(position);
    if (FavoriteManager.getInstance().isLocalFavorite(item.getContactId()))
      return DTApplication.getInstance().getResources().getString(AppResources.StringIds.catalog_name_favorites);
    return ContactListUtils.getInviteContactIndexLetter(item);
  }

  @Override
  public String getSectionLabel(int sectionIndex)
  {
    return null;
  }

  /**
   * The argument is an item position, as getView passes it.
   */
  @Override
  public String getSectionTitle(int sectionIndex)
  {
    return getSectionKey(items, sectionIndex);
  }

  public void setItems(ArrayList<InviteContactListItemModel> items)
  {
    groupContacts(items, this.items);
  }

  @Override
  public long getItemId(int position) {	
    return position;
  }

  @Override
  public int getCount() {
    return this.items.size();
  }

  @Override
  public Object getItem(int position) {
    return this.items.get(position);
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    int n = this.items.size();
    // Favorites are skipped so that a letter jump lands in the non-favorite group. The character
    // code of the name's first letter is compared with sectionIndex, and -1 is returned when
    // nothing matches.
    for (int i = 0; ; i++){
      if (i >= n){
        return -1;
      }
      if (!FavoriteManager.getInstance().isLocalFavorite(((InviteContactListItemModel)this.items.get(i)).getContactId())
          && ContactListUtils.getFirstLetter(((InviteContactListItemModel)this.items.get(i)).getContactName()).toCharArray()[0] == sectionIndex)
        return i;
    }
  }

  @Override
  public Object[] getSections() {
    return null;
  }

  /**
   * Every position maps to section 0, and getSections gives no array.
   */
  @Override
  public int getSectionForPosition(int position){
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    InviteContactViewHolder viewHolder;
    if (convertView == null){
      convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.activity_select_elrania_users_email_item, null);
      viewHolder = new InviteContactViewHolder();
      viewHolder.catalogView = ((TextView)convertView.findViewById(AppResources.IdRes.email_item_catalog));
      viewHolder.photoView = ((RecyclingImageView)convertView.findViewById(AppResources.IdRes.email_item_photo));
      viewHolder.facebookIcon = ((ImageView)convertView.findViewById(AppResources.IdRes.email_item_photo_iv_fb));
      viewHolder.nameView = ((TextView)convertView.findViewById(AppResources.IdRes.email_item_name));
      viewHolder.typeView = ((TextView)convertView.findViewById(AppResources.IdRes.email_item_type));
      viewHolder.emailView = ((TextView)convertView.findViewById(AppResources.IdRes.email_item_email));
      viewHolder.radioButton = ((RadioButton)convertView.findViewById(AppResources.IdRes.email_item_radio));
      convertView.setTag(viewHolder);
    }
    else{
    	viewHolder = (InviteContactViewHolder)convertView.getTag();
    }
    final InviteContactListItemModel contact = (InviteContactListItemModel)items.get(position);
    // Because favorites come first, the favorites header appears once at the top, and a letter
    // header appears wherever the key changes from the previous row.
    String sectionKey = getSectionKey(items, position);
    if (position == 0){
      viewHolder.catalogView.setVisibility(View.VISIBLE);
      viewHolder.catalogView.setText(sectionKey);
    } else {
    	if (sectionKey.equals(getSectionKey(items, position - 1))){
    		viewHolder.catalogView.setVisibility(View.GONE);
    	} else {
    		viewHolder.catalogView.setVisibility(View.VISIBLE);
    		viewHolder.catalogView.setText(sectionKey);
    	}
    }
    // A known contact supplies its own ids and photo URL, and the social badge shows when its
    // socialID is positive; an unknown contact gets a local image by contactId and no badge.
    ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().getContactListItemByContactId(contact.getContactId());
    if (contactListItemModel != null){
    	HeadImgMgr.getInstance().loadContactImage(contactListItemModel.getContactId(),
    			contactListItemModel.getUserId(),
    			contactListItemModel.getSocialID(),
    			contactListItemModel.getPhotoUrl(),
    			viewHolder.photoView);
    	if (contactListItemModel.getSocialID() > 0){
    		viewHolder.facebookIcon.setVisibility(View.VISIBLE);
    	} else {
    		viewHolder.facebookIcon.setVisibility(View.GONE);
    	}
    } else {
    	HeadImgMgr.getInstance().loadImageByType(contact.getContactId(), HeadImgMgr.HeaderType.Local, viewHolder.photoView);
    	viewHolder.facebookIcon.setVisibility(View.GONE);
    }
    
    viewHolder.nameView.setText(contact.getContactName());
    int type = contact.getDataType();
    int size = PhoneTypeUtil.typeLabels.length;
    TZLog.i("SelectElraniaUsersEmailAdapter", "type=" + type + "; size=" + size);
    // Clamps the type to 1..size before the 1-based lookup: with seven labels, 0 shows label index
    // 0 and 9 shows index 6.
    if (type < 1){
    	type = 1;
    } else if (type > size){
    	type = size;
    }
    viewHolder.typeView.setText(PhoneTypeUtil.typeLabels[type - 1]);
    viewHolder.emailView.setText(contact.getRawData());
    // The radio only mirrors the model's isSelected flag; this adapter sets no listener on it.
    viewHolder.radioButton.setChecked(contact.isSelected());
    
    return convertView;
  }

  /**
   * Caches one row's child views; it is an inner class, so each holder refers to its adapter.
   */
  public class InviteContactViewHolder{
	  public RecyclingImageView photoView;
	  public ImageView facebookIcon;
	  public TextView catalogView;
	  public TextView nameView;
	  public TextView typeView;
	  public TextView emailView;
	  public RadioButton radioButton;
  }
}
