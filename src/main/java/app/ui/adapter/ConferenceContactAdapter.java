/*
 * Shows conference-call contacts as one list in which the selected contacts fill the first rows
 * and the full contact list follows. A list position below selectedContacts.size() reads from
 * selectedContacts, and any later position reads from contacts at position minus that size, so
 * every lookup depends on the selected list's current size. getView shows either section headers
 * and a radio button (selection mode) or a remind button for the conference creator (creatorMode).
 * Selection checks compare contacts by type and key (user id, phone number or email) rather than
 * by object identity. The adapter never calls notifyDataSetChanged itself, so callers must refresh
 * the list after changing either list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.db.FavoriteManager;
import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;

public class ConferenceContactAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer {
	public Context context;
	/**
	 * Contacts shown after the selected block; an index here is offset by selectedContacts.size()
	 * from its list position.
	 */
	public ArrayList<ConferenceCallContactModel> contacts = new ArrayList<ConferenceCallContactModel>();
	/**
	 * Rows at the top of the list; its size is the offset used by every position-to-contact
	 * mapping in this adapter.
	 */
	public ArrayList<ConferenceCallContactModel> selectedContacts = new ArrayList<ConferenceCallContactModel>();
	/**
	 * Read only in creatorMode, where getView compares its creatorId with the current user's
	 * number and passes its conferenceId to the remind dialog, so it must be set before the list
	 * is drawn.
	 */
	public Conference conference;
	public boolean creatorMode;

	public ConferenceContactAdapter(Context context, ArrayList<ConferenceCallContactModel> contacts) {
		this.context = context;
		// Elements are copied into the adapter's own list, so later changes to the caller's list
		// do not appear.
		setContacts(contacts);
	}
	@Override
	public String getSectionTitle(int position) {
		// Every selected row gets the same title, so getView shows a single header above the whole
		// selected block.
		if(position < selectedContacts.size()){
			return context.getString(StringIds.conference_call_selected);
		}
		// The position is converted to an index into contacts before the title lookup.
		return FavoriteManager.getInstance().getConferenceDisplayName(contacts, position - selectedContacts.size());
	}
	
	/**
	 * The position must be at or past selectedContacts.size(); a smaller one yields a negative
	 * index and get throws.
	 */
	public void selectContact(int position){
		if(selectedContacts == null){
			return;
		}
		// The contact stays in contacts, so after selection it appears twice. For example, with 2
		// selected and 5 contacts, selecting position 4 adds contacts[2], and getCount becomes 8.
		ConferenceCallContactModel contact = contacts.get(position - selectedContacts.size());
		addSelected(contact);
	}
	public void addSelected(ConferenceCallContactModel contact) {
		// Duplicates are not checked here; containsSelected can be used first to avoid adding the
		// same person twice.
		selectedContacts.add(contact);
	}
	
	@Override
	public int getCount() {
		// Counts both blocks, so a contact that is both selected and listed is counted twice. For
		// example, 2 selected plus 5 contacts gives 7 rows.
		return contacts.size()+selectedContacts.size();
	}

	@Override
	public Object getItem(int position) {
		if(position < selectedContacts.size()){
			return selectedContacts.get(position);
		}
		return contacts.get(position-selectedContacts.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		// Treats section as a character code and scans every row for the first title whose first
		// character equals it. For example, section 'B' returns the first row titled "B…". It
		// returns -1 if no row matches.
		int count= getCount();
        for (int i = 0; i < count; i++) {
        	String title=getSectionTitle(i);
        	// Favorites and the selected block are skipped, so a jump by letter lands only in the
        	// alphabetical part. Titles must be non-empty for charAt(0).
        	if(FavoriteManager.isFavoritesCatalog(title)||title.equals(context.getString(StringIds.conference_call_selected))){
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
	 * Caches a row's child views in the view tag, so recycled rows skip findViewById.
	 */
	public static class ConferenceContactHolder{
		public ImageView photoView; 
		public ImageView fbView; 
		public TextView nameView; 
		public TextView phoneView; 
		public RadioButton radioView;
		public TextView headerView;
		public TextView remindView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ConferenceContactHolder holder = null;
		if (convertView == null) {
			// Views are inflated only when no recycled view is offered; otherwise the holder
			// stored in the tag is reused.
			view = LayoutInflater.from(context).inflate(LayoutRes2.conference_contact_list_item, null);
			holder = new ConferenceContactHolder();
			holder.photoView = (ImageView) view.findViewById(IdRes.compose_all_item_photo); 
			holder.fbView = (ImageView) view.findViewById(IdRes.compose_all_item_photo_iv_fb); 
			holder.nameView = (TextView) view.findViewById(IdRes.compose_all_item_name); 
			holder.phoneView = (TextView) view.findViewById(IdRes.compose_all_item_phone_number); 
			holder.radioView = (RadioButton) view.findViewById(IdRes.compose_sms_item_radio);
			holder.headerView = (TextView) view.findViewById(IdRes.contact_header_text);
			holder.remindView = (TextView) view.findViewById(IdRes.compose_all_item_remind);
			view.setTag(holder);
		}else{
			view = convertView;
			holder = (ConferenceContactHolder)view.getTag();
		}
		
		ConferenceCallContactModel contact;
		if(position < selectedContacts.size()){
			contact = selectedContacts.get(position);
		}else{
			contact = contacts.get(position - selectedContacts.size());
		}
		
		// In selection mode, a header is shown on the first row and wherever a row's title differs
		// from the previous row's. For example, titles "Selected, Selected, A" show headers on
		// rows 0 and 2.
		if(!creatorMode){
			String title = getSectionTitle(position); 
			if (position == 0) {
				holder.headerView.setVisibility(View.VISIBLE); 
				holder.headerView.setText(title); 
			}
			else {
				String previousLetter = getSectionTitle(position - 1);
				if (title.equals(previousLetter)) { 
					holder.headerView.setVisibility(View.GONE); 
				}
				else {
					holder.headerView.setVisibility(View.VISIBLE); 
					holder.headerView.setText(title); 
				}
			}
		}else{
			holder.headerView.setVisibility(View.GONE); 
			
		}
		
		if(contact.getContactModel().getContactId() == 0 && contact.getContactModel().getUserId() == 0){
			//no contact or user id: load the default local photo
			HeadImgMgr.getInstance().displayHeadImage(0,
					HeadImgMgr.HeaderType.Local, holder.photoView,contact.getContactModel().getContactName() );
		}else{
			// Contacts with a contact id or user id load their photo from those ids, the social id
			// and the photo URL.
			HeadImgMgr.getInstance().displayHeadImage(contact.getContactModel().getContactId(),
                    contact.getContactModel().getUserId(),
                    contact.getContactModel().getSocialID(),
                    contact.getContactModel().getPhotoUrl(),holder.photoView);
		}
		
		// The extra badge is shown only for a positive social id and is hidden otherwise, so a
		// recycled row does not keep it.
		if(contact.getContactModel().getSocialID() > 0){
			holder.fbView.setVisibility(View.VISIBLE);
		}else{
			holder.fbView.setVisibility(View.GONE);
		}
		
		if(creatorMode){
			// The remind button is offered only when the current user's number equals the
			// conference creator's id; any other user sees neither the remind button nor the
			// radio.
			if(conference.creatorId.equals(AppInfo.getInstance().getUserNumber())){
				holder.remindView.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind and captures this row's contact, so a
				// recycled view never reminds the previous contact.
				final ConferenceCallContactModel contactFinal = contact;
				holder.remindView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object contactObj = null;
						//type 1: Elrania user, 2: phone number, 3: email
						if(contactFinal.getType() == 1){
							ElraniaUser user = new ElraniaUser();
							user.userId = contactFinal.getUserId();
							user.userName = contactFinal.getUserName();
							contactObj = user;
						}else if(contactFinal.getType() == 2){
							PhoneUser phone = new PhoneUser();
							phone.phoneNumber = contactFinal.getPhoneNum();
							// The country code is taken from the contact if it is non-empty,
							// otherwise derived from the phone number, and as a last resort from
							// the system country code converted to a string.
							String countryCode = null;
							if(contactFinal.getCountryCode() != null && !contactFinal.getCountryCode().isEmpty()){
								countryCode = contactFinal.getCountryCode();
							}else{
								countryCode = DtUtil.getCountryCodeByPhoneNumber(contactFinal.getPhoneNum());
								if(countryCode == null || countryCode.isEmpty()){
									countryCode = "" + DTSystemContext.getCountryCode();
								}
							}
							
							phone.countryCode = countryCode;
							contactObj = phone;
						}else if(contactFinal.getType() == 3){
							EmailUser email = new EmailUser();
							email.email = contactFinal.getEmail();
							contactObj = email;
						}
						// contactObj stays null for a type other than 1, 2 or 3. The context must
						// be a DTActivity or the cast throws.
						DialogUtil.showRemindAttendeesDialog((DTActivity)context, conference.conferenceId, false, contactObj);
					}
				});
				
			}else{
				holder.remindView.setVisibility(View.GONE);
			}
			holder.radioView.setVisibility(View.GONE);
		}else{
			holder.remindView.setVisibility(View.GONE);
			holder.radioView.setVisibility(View.VISIBLE);
		}
		// Both states are set explicitly because a recycled radio button keeps its previous
		// checked state.
		if(isSelected(position)){
			holder.radioView.setChecked(true);
		}else{
			holder.radioView.setChecked(false);
		}
		
		String name = contact.getContactModel().getContactNameForUI();
		holder.nameView.setText(name);
		
		// The second line is a labelled id or name for type 1, a phone number for type 2 and an
		// email for type 3.
		if(contact.getType() == 1){
			// A positive Elrania id is shown; otherwise the user name is shown.
			if(contact.getContactModel().getElraniaId() > 0){
				holder.phoneView.setText(context.getString(StringIds.conference_call_contact_list_elrania_id) + String.valueOf(contact.getContactModel().getElraniaId()));
			}else{
				holder.phoneView.setText(context.getString(StringIds.conference_call_contact_list_elrania_name) + contact.getUserName());
			}
		}else if(contact.getType() == 2){
			holder.phoneView.setText(context.getString(StringIds.conference_call_contact_list_phone) + contact.getPhoneNum());
		}else if(contact.getType() == 3){
			holder.phoneView.setText(context.getString(StringIds.conference_call_contact_list_email) + contact.getEmail());
		}
		return view;
	}

	
	/**
	 * Returns an index into contacts, not a list position; add selectedCount() to get the row.
	 * Items whose key for their type is null are skipped, and the method returns -1 when nothing
	 * matches.
	 */
	public int indexOfContact(ConferenceCallContactModel contact){
		for(int i = 0; i < contacts.size(); ++i){
			ConferenceCallContactModel item = contacts.get(i);
			if(item.getType() != contact.getType()){
				continue;
			}
			
			if(item.getType() == 1 && item.getUserId() != null){
				if(item.getUserId().equals(contact.getUserId())){
					return i;
				}
			}else if(item.getType() == 2 && item.getPhoneNum() != null){
				if(item.getPhoneNum().equals(contact.getPhoneNum())){
					return i;
				}
			}else if(item.getType() == 3 && item.getEmail() != null){
				if(item.getEmail().equals(contact.getEmail())){
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public int selectedCount(){
		if(selectedContacts != null){
			return selectedContacts.size();
		}
		return 0;
	}
	
	public ArrayList<ConferenceCallContactModel> getSelectedContacts(){
		return selectedContacts;
	}
	
	/**
	 * Returns null whenever contacts is empty, even if selected rows exist; otherwise it uses the
	 * same position mapping as getItem.
	 */
	public String getDisplayName(int index) {
		if (contacts == null || contacts.isEmpty()) {
			return null;
		}
		if (index < selectedContacts.size()) {
			return resolveDisplayName(selectedContacts.get(index));
		}
		return resolveDisplayName(contacts.get(index - selectedContacts.size()));
	}

	/**
	 * Prefers the model's display name and falls back to the UI contact name when that name is
	 * null or empty.
	 */
	public String resolveDisplayName(ConferenceCallContactModel user) {
		String displayName = user.getContactModel().getDisplayName();
		if (displayName != null && !displayName.isEmpty()) {
			return displayName;
		}
		return user.getContactModel().getContactNameForUI();
	}
	
	/**
	 * Resolves the row's contact, then looks for a selected contact of the same type with an equal
	 * user id, phone number or email. Rows in the selected block match themselves whenever their
	 * key is non-null.
	 */
	public boolean isSelected(int position){
		if(contacts == null){
			return false;
		}
		if(contacts.isEmpty() && (selectedContacts == null || selectedContacts.isEmpty())){
			return false;
		}
		ConferenceCallContactModel contact;
		if(position < selectedContacts.size()){
			contact = selectedContacts.get(position);
		}else{
			contact = contacts.get(position - selectedContacts.size());
		}
		
		for(int i = 0; i < selectedContacts.size(); ++i){
			ConferenceCallContactModel item = selectedContacts.get(i);
			if(item.getType() != contact.getType()){
				continue;
			}
			
			if(item.getType() == 1 && item.getUserId() != null){
				if(item.getUserId().equals(contact.getUserId())){
					return true;
				}
			}else if(item.getType() == 2 && item.getPhoneNum() != null){
				if(item.getPhoneNum().equals(contact.getPhoneNum())){
					return true;
				}
			}else if(item.getType() == 3 && item.getEmail() != null){
				if(item.getEmail().equals(contact.getEmail())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same type-and-key match as isSelected, but for a contact object that need not be in
	 * the list.
	 */
	public boolean containsSelected(ConferenceCallContactModel contact){
		if(selectedContacts == null || selectedContacts.isEmpty()){
			return false;
		}
		for(ConferenceCallContactModel item : selectedContacts){
			if(item.getType() != contact.getType()){
				continue;
			}
			
			if(item.getType() == 1 && item.getUserId() != null){
				if(item.getUserId().equals(contact.getUserId())){
					return true;
				}
			}else if(item.getType() == 2 && item.getPhoneNum() != null){
				if(item.getPhoneNum().equals(contact.getPhoneNum())){
					return true;
				}
			}else if(item.getType() == 3 && item.getEmail() != null){
				if(item.getEmail().equals(contact.getEmail())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Does nothing when contacts is empty. A row from the lower block is removed from
	 * selectedContacts only if an element equal under equals is present there.
	 */
	public void removeAt(int position){
		if(contacts == null || contacts.isEmpty()){
			return;
		}
		ConferenceCallContactModel contact;
		if(position < selectedContacts.size()){
			contact = selectedContacts.get(position);
		}else{
			contact = contacts.get(position - selectedContacts.size());
		}
		removeSelectedContact(contact);
	}
	
	public void removeSelectedContact(ConferenceCallContactModel contact){
		if(selectedContacts == null || selectedContacts.isEmpty()){
			return;
		}
		// ArrayList.remove(Object) removes only the first element that is equal under equals and
		// leaves the list unchanged if none is.
		selectedContacts.remove(contact);
	}
	
	public void dropSelectedContact(ConferenceCallContactModel contact){
		// Unlike removeSelectedContact this skips the empty check; removing from an empty list
		// simply returns false.
		selectedContacts.remove(contact);
	}
	
	public void setContacts(ArrayList<ConferenceCallContactModel> contacts) {
		// The list is replaced in place under the adapter's lock; a null argument throws at
		// addAll.
		synchronized(this) {
			this.contacts.clear();
			this.contacts.addAll(contacts);
		}
	}
	public void setSelectedContacts(ArrayList<ConferenceCallContactModel> selectedContacts) {
		// A null argument clears the selection; this path does not take the lock.
		if(selectedContacts == null){
			this.selectedContacts.clear();
			return;
		}
		synchronized(this) {
			this.selectedContacts.clear();
			this.selectedContacts.addAll(selectedContacts);
		}
	}
	
	@Override
	public String getSectionLabel(int position) {
		return null;
	}
	
}
