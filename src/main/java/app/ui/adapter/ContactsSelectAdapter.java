/*
 * Lists contacts for selection, each row showing a head image, an optional social-account icon,
 * the name, an optional number and a radio button. The constructor has FavoriteManager fill the
 * adapter's own list from the given one, and sizes the checked array from the given list. getView
 * reads the checked entry for each position to set the radio state, so outside code changes
 * selection through that array.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.callhistory.db.FavoriteManager;
import app.resources.R;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;

public class ContactsSelectAdapter extends BaseAdapter {

	/**
	 * Filled only by FavoriteManager in the constructor; getCount, getItem and getView all index
	 * this list.
	 */
	public ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
	public Context context;
	/**
	 * Indexed by adapter position in getView, so it must have at least getCount() entries.
	 */
	public boolean[] checked;
	/**
	 * Applied only when a row is first inflated; recycled rows keep the visibility they were given
	 * then.
	 */
	public boolean showCheckBox;

	public ContactsSelectAdapter(Context context, ArrayList<ContactListItemModel> contacts, boolean showCheckBox) {
		this.context = context;

		FavoriteManager manager = FavoriteManager.getInstance();
		manager.moveFavoritesFirstContacts(contacts, this.contacts);
		this.showCheckBox = showCheckBox;
		// Sized from the constructor's argument list, not from the list FavoriteManager filled.
		checked = new boolean[contacts.size()];
	}

	public class ViewHolder {
		public RecyclingImageView photo;
		public ImageView fbIcon;
		public TextView nameText;
		public TextView numText;
		public RadioButton radio;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_group_add_members_item, null);
			holder = new ViewHolder();
			holder.photo = (RecyclingImageView) convertView.findViewById(R.id.add_members_item_photo);
			holder.fbIcon = (ImageView)convertView.findViewById(R.id.add_members_item_photo_iv_fb);
			holder.nameText = (TextView) convertView.findViewById(R.id.add_members_item_name);
			holder.numText = (TextView) convertView.findViewById(R.id.add_members_item_num);
			holder.radio = (RadioButton) convertView.findViewById(R.id.add_members_item_radio);
			if(!showCheckBox){
				holder.radio.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactListItemModel contact = contacts.get(position);
		HeadImgMgr.getInstance().displayHeadImage(contact.getContactId(),contact.getUserId(),contact.getSocialID() , contact.getPhotoUrl(),holder.photo);
		// A positive social id shows the icon; zero or a negative value hides it, which also
		// clears a recycled row.
		if(contact.getSocialID() > 0){
			holder.fbIcon.setVisibility(View.VISIBLE);
		}else{
			holder.fbIcon.setVisibility(View.GONE);
		}
		holder.nameText.setText(contact.getContactNameForUI());
		// The number view is hidden when not needed, so recycled rows never show a stale number.
		if (contact.isNeedShowNum()) {
			holder.numText.setVisibility(View.VISIBLE);
			holder.numText.setText(contact.getContactShowNumString());
		} else {
			holder.numText.setVisibility(View.GONE);
		}
		// Set on every bind so that a recycled radio does not keep another contact's state.
		if(checked[position]){
			holder.radio.setChecked(true);
		}else{
			holder.radio.setChecked(false);
		}
		return convertView;
	}
}
