/*
 * Shows the sorted contact list in a list view, with an optional search header as row 0, letter
 * section headers, head images, unread call and message badges, and call, message and menu actions
 * on each row. setContacts fills contactList and sectionIndex through FavoriteManager. getView
 * reads contactList and shifts every position down by one while headerView is set. The scroll
 * listener sets isScrolling during a fling so that head images not yet loaded are skipped, then
 * redraws the rows when scrolling stops. Deleting a contact goes from the long-press menu to a
 * confirm dialog, then a waiting dialog, then the database delete, and finally DeleteRunnable
 * closes the waiting dialog.
 */
package app.ui.adapter;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.core.ContactManager;
import app.core.UnreadManager;
import app.dialog2.CustomDialog;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.KeyboardUtil;
import app.util.SmsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.RecyclingImageView;
import me.elrania.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

public class ContactAllAdapter2 extends BaseAdapter implements ContactBaseAdapter, SectionIndexer, AbsListView.OnScrollListener {

	/**
	 * Tag used for the log line in deleteSystemContact.
	 */
	public static String TAG = "ContactAllAdapter";

	// Store the list of contacts
	public ArrayList<ContactListItemModel> contactList;
	// Store the filtered list of contacts
	public ArrayList<ContactListItemModel> filteredContacts;
	// Index of the list, stores the position of each section key
	public HashMap<String, Integer> sectionIndex;
	// Context object
	public DTActivity activity;
	/** 记录当前的列表是不是在滚动 */
	public boolean isScrolling = false;

	/** 搜索栏的header view */
	public View headerView;
	
	/**
	 * contactList and sectionIndex are created before setContacts because sortContactsWithIndex
	 * receives them as its output targets. filteredContacts stays null until resetFilter is
	 * called, so getSectionLabel returns "" until then.
	 */
	public ContactAllAdapter2(DTActivity activity, ArrayList<ContactListItemModel> list) {
		this.contactList = new ArrayList<ContactListItemModel>();
		this.sectionIndex = new HashMap<String, Integer>();
		this.activity = activity;
		setContacts(list);
	}

	/**
	 * Static accessor that the inner listener classes use to reach the adapter's activity.
	 */
	public static DTActivity getActivity(ContactAllAdapter2 adapter) {
		return adapter.activity;
	}

	/**
	 * Returns the section title for the given position of the contact list.
	 */
	@Override
	public String getSectionTitle(int position) {
		// Indexes contactList directly, with no header offset, so getView calls this only after it
		// has subtracted the header row.
		return FavoriteManager.getInstance().getDisplayNameAt(contactList, position);
	}

	@Override
	public String getSectionLabel(int position) {
		// filteredContacts is only created by resetFilter, so before that call every position gets
		// an empty label.
		if (filteredContacts == null) {
			return "";
		}
		return FavoriteManager.getInstance().getDisplayNameAt(filteredContacts, position);
	}
	
	/**
	 * Builds a new list on each call, so later additions to or removals from filteredContacts
	 * leave contactList unchanged, though both lists hold the same item objects.
	 */
	public void resetFilter() {
		filteredContacts = new ArrayList<ContactListItemModel>();
		filteredContacts.addAll(contactList);
	}

	/**
	 * The header takes one extra row, so 10 contacts with a header give a count of 11.
	 */
	public int getCount() {
		if (headerView != null) {
			return contactList.size() + 1;
		} else {
			return contactList.size();
		}
	}

	/**
	 * With a header, row 0 maps to no item and row 3 maps to contactList index 2.
	 */
	public Object getItem(int pos) {
		if (headerView != null) {
			return pos == 0 ? null : contactList.get(pos - 1);
		}
		return contactList.get(pos);
	}

	
	/**
	 * The id is the row position, so the same contact gets a different id depending on whether a
	 * header is set.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * View holder, caches the child views of a row so findViewById is not
	 * called each time the row is bound.
	 */
	public class ContactViewHolder {
		public RecyclingImageView photo;
		// facebook badge
		public ImageView fbBadge;
		public TextView nameText;
		public TextView numText;
		public LinearLayout rightLayout;
		public ImageView callIcon;
		public Button callButton;
		public ImageView msgIcon;
		public Button msgButton;
		public RelativeLayout callLayout;
		public RelativeLayout msgLayout;
		public RelativeLayout itemLayout;
		public TextView headerText;
		public LinearLayout searchLayout;
		/**
		 * Shown between two rows of the same section and hidden on any row that shows a section
		 * header.
		 */
		public LinearLayout dividerTop; // index top divider
	}
	
	/**
	 * Nothing happens unless the activity is non-null and the contact id is non-zero. The name is
	 * passed twice to fill the confirm string's format arguments. Cancel only dismisses the
	 * dialog, and OK hands the work to DeleteConfirmListener.
	 */
	public final void deleteSystemContact(final DTActivity activity,final ContactListItemModel model) {
		TZLog.d(TAG, "deleteSystemContact contactid = " + model.getContactId());
		long localcontactid = model.getContactId();
		if (activity != null && localcontactid != 0) {
			String displayName = model.getContactName();
			CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.delete),
					activity.getString(StringIds.delete_contact_confirm, new Object[] { displayName, displayName }),
					null,activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface vDialogInterface, int vInt) {
							vDialogInterface.dismiss();

						}
					}, activity.getString(StringIds.ok), new DeleteConfirmListener(this, activity, model));
		}
	}
	
	/**
	 * Passed to deleteContactThenRun to run after the delete finishes. It closes the waiting
	 * dialog that DeleteConfirmListener opened.
	 */
	private class DeleteRunnable implements Runnable {
		
		private DeleteConfirmListener listener;
		
		public DeleteRunnable(DeleteConfirmListener listener) {
			this.listener = listener;
		}
		@Override
		public void run() {
			listener.activity.cancelPendingDialog();
		}
	}
	 
	/**
	 * Handles OK on the delete confirm dialog for the contact captured in model.
	 */
	private class DeleteConfirmListener implements DialogInterface.OnClickListener {
		
		private DTActivity activity;
		public ContactListItemModel model;
		
		public DeleteConfirmListener(ContactAllAdapter2 adapter, DTActivity activity,ContactListItemModel model) {
			this.activity = activity;
			this.model = model;
			
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The waiting dialog is shown before the delete starts, so that DeleteRunnable has a
			// dialog to cancel when the delete finishes.
			activity.showWaitingDialog(StringIds.wait);
			DBContactManager.deleteContactThenRun(this.model.getContactId(), new DeleteRunnable(this));
		}
	}
	
	
	
	/**
	 * Keeps the model the row was bound with, so a tap calls the contact the row showed at that
	 * moment.
	 */
	private class CallButtonListener implements View.OnClickListener {
		
		private ContactAllAdapter2 adapter;
		private ContactListItemModel contact;
		
		public CallButtonListener(ContactAllAdapter2 adapter, ContactListItemModel model) {
			this.adapter = adapter;
			this.contact = model;
		}


		@Override
		public void onClick(View v) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "callContactsButton", 0L);
			KeyboardUtil.hideSoftKeyboard(getActivity(adapter));
			// A call needs the RECORD_AUDIO permission first. The call is placed only from the
			// callback's onGranted.
			XXPermissions permissionRequest = XXPermissions.with(getActivity(adapter));
			permissionRequest.permission(Manifest.permission.RECORD_AUDIO);
			permissionRequest.request(new CallPermissionCallback(this));
		}
		
		/**
		 * Only RECORD_AUDIO is requested, so reaching onGranted means that permission was granted.
		 */
		private class CallPermissionCallback implements OnPermissionCallback {

			private CallButtonListener listener;
			
			public CallPermissionCallback(CallButtonListener listener) {
				this.listener = listener;
			}
			
			@Override
			public void onGranted(List<String> permissions, boolean isAll) {
				listener.adapter.callContact(listener.contact);
			}
			
		}
		
	}
	
	
	/**
	 * sectionIndex keys are one-character strings, so the section number is read as a char code
	 * (65 becomes "A"). A letter with no entry gives -1.
	 */
	public int getPositionForSection(int section) {
		return sectionIndex.get(String.valueOf((char) section)) == null ? -1
				: sectionIndex.get(String.valueOf((char) section));
	}

	public int getSectionForPosition(int pos) {
		return 0;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * Any change of scroll state hides the soft keyboard.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		KeyboardUtil.hideSoftKeyboard(activity);
		
		// While flinging, head images are only shown when already loaded
		switch (scrollState) {
		// Redrawing on idle replaces the placeholder images left by a fling with the real head
		// images.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isScrolling = false;
			notifyDataSetChanged();
			break;
		// Only a fling sets the flag. A touch scroll leaves isScrolling at its previous value.
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		}
	}

	public void onScroll(AbsListView v, int fi, int vc, int tc) {
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		// Inflates the row once and caches its child views in the holder tag. Recycled rows reuse
		// the holder, so every view state below must be set on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(LayoutRes2.contacts_phonebook_item, null);
			holder = new ContactViewHolder();

			holder.photo = (RecyclingImageView) convertView.findViewById(IdRes.all_item_photo);
			holder.fbBadge = (ImageView) convertView.findViewById(IdRes.all_item_photo_iv_fb);
			holder.nameText = (TextView) convertView.findViewById(IdRes.all_item_name);

			holder.numText = (TextView) convertView.findViewById(IdRes.all_item_num);
			
			holder.rightLayout = (LinearLayout) convertView.findViewById(IdRes.all_item_right_layout);
			holder.callIcon = (ImageView) convertView.findViewById(IdRes.all_item_phone);
			holder.callButton = (Button) convertView.findViewById(IdRes.all_item_phone_num);

			holder.msgIcon = (ImageView) convertView.findViewById(IdRes.all_item_msg);
			holder.msgButton = (Button) convertView.findViewById(IdRes.all_item_msg_num);

			holder.callLayout = (RelativeLayout) convertView.findViewById(IdRes.all_item_call_layout);
			holder.msgLayout = (RelativeLayout) convertView.findViewById(IdRes.all_item_msg_layout);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(IdRes.all_item_layout);
			holder.headerText = (TextView) convertView.findViewById(IdRes.contact_header_text);
			holder.searchLayout = (LinearLayout) convertView.findViewById(IdRes.all_item_search_layout);
			holder.dividerTop = (LinearLayout)convertView.findViewById(IdRes.v_divider_top_ll);
			
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}
		
		// With a header, row 0 hosts headerView inside searchLayout and hides the contact parts of
		// the row.
		if (headerView != null) {
			// 有搜索的header view,需要加一个处理搜索的header view
			
			if (position == 0) {
				holder.searchLayout.setVisibility(View.VISIBLE);
				// A view can have only one parent, so headerView is detached from its old parent
				// before it is added. removeAllViews also clears any other children of that
				// parent.
				if (holder.searchLayout.getChildCount() == 0) {
					// 只有第一次添加时需要
					ViewGroup pv = (ViewGroup)headerView.getParent();
					if (pv != null) {
						pv.removeAllViews();
					}
					holder.searchLayout.addView(headerView);
				}
				holder.headerText.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.dividerTop.setVisibility(View.GONE);
				return convertView;
			} else {
				// A recycled row that once held the header must give it up, so the header can be
				// placed into row 0 again later.
				holder.searchLayout.setVisibility(View.GONE);
				if (holder.searchLayout.getChildCount() != 0) {
					// 需要从holder中去掉headerView
					holder.searchLayout.removeAllViews();
				}
				
				holder.headerText.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				// From here on, position is a contactList index.
				position = position - 1;
			}
		} 
		final ContactListItemModel model = contactList.get(position);
		// During a fling, head images that are not yet loaded show the img_head placeholder
		// instead of starting a load. In every other case showContactHeadImg draws the image.
		if (isScrolling && !HeadImgMgr.getInstance().isHeadImgLoaded(model.getContactId(),
				model.getUserId(), null, model.getContactNameForUI())) {
			holder.photo.setImageResource(DrawableRes.img_head);
		} else {
			HeadImgMgr.getInstance().showContactHeadImg(model.getContactId(),
					model.getUserId(), model.getSocialID(),
					model.getPhotoUrl(), null,
					model.getContactNameForUI(), holder.photo);
		}

		// facebook badge
		if (model.getSocialID() > 0) {
			holder.fbBadge.setVisibility(View.VISIBLE);
		} else {
			holder.fbBadge.setVisibility(View.GONE);
		}

		// The name is set first, and then the highlight, when there is one, replaces it with a
		// highlighted form of the same text.
		holder.nameText.setText(model.getContactNameForUI());
		// 增加高亮显示
		{
			HilightType hilightType = model.getHilightType();
			if (hilightType != null) {
				// Highlighting happens only when the highlight type has letters for kind 1.
				if (hilightType.getHilightLetters((byte) 1) != null) {
					String name = holder.nameText.getText().toString();
					holder.nameText.setText(HilightType
							.getHilightText(name, hilightType));
				}
			}
		}

		if (model.isNeedShowNum()) {
			// showNum
			holder.numText.setVisibility(View.VISIBLE);
			holder.numText.setText(model.getContactShowNumString());

		} else {
			holder.numText.setVisibility(View.GONE);
		}
		
		// The first row always shows its section header. A later row shows a header only when its
		// section differs from the row above: "Amy" then "Bob" gives Bob a "B" header, while "Amy"
		// then "Ann" gives Ann a divider instead.
		String section = getSectionTitle(position);
		if (position == 0) {
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(section);
			holder.dividerTop.setVisibility(View.GONE);
		} else {
			String previousSection = getSectionTitle(position - 1);
			if (section.equals(previousSection)) {
				holder.dividerTop.setVisibility(View.VISIBLE);
				holder.headerText.setVisibility(View.GONE);
			} else {
				holder.headerText.setVisibility(View.VISIBLE);
				holder.dividerTop.setVisibility(View.GONE);
				holder.headerText.setText(section);
			}
		}
		
		// The call and message area, with its badges, appears only for contacts that have a phone
		// number.
		if (model.hasPhoneNumber()) {
			holder.rightLayout.setVisibility(View.VISIBLE);

			// Unread counts are looked up by user id as a string and written into the model. A
			// null or non-positive count becomes 0.
			final Integer unreadInt = UnreadManager.getInstance()
					.getUnreadNum("" + model.getUserId());
			if (unreadInt != null && unreadInt > 0) {
				model.setMsgCount(unreadInt);
			} else {
				model.setMsgCount(0);
			}

			int callCount = CallHistoryManager.getInstance()
					.getUnreadCountOfUser("" + model.getUserId());
			if (callCount > 0) {
				model.setCallCount(callCount);
			} else {
				model.setCallCount(0);
			}

			// Counts above 99 show the badge_max_num string, so 150 shows that string and 7 shows
			// "7". A count of 0 hides the badge.
			if (model.getCallCount() != 0) {
				if (model.getCallCount() > 99) {
					holder.callButton.setText(activity.getString(StringIds.badge_max_num));
				} else {
					holder.callButton.setText(model.getCallCount() + "");
				}
				holder.callButton.setVisibility(View.VISIBLE);
			} else {
				holder.callButton.setVisibility(View.GONE);
			}

			if (model.getMsgCount() != 0) {
				if (model.getMsgCount() > 99) {
					holder.msgButton.setText(activity.getString(StringIds.badge_max_num));
				} else {
					holder.msgButton.setText(model.getMsgCount() + "");
				}
				holder.msgButton.setVisibility(View.VISIBLE);
			} else {
				holder.msgButton.setVisibility(View.GONE);
			}

			// Unboxing makes this a numeric comparison of user ids. The calling icon appears only
			// when the current call is with this contact and is in progress, calling or answering.
			DTCall currentCall = CallManager.getInstance().getCurrentCall();
			if (currentCall != null
					&& Long.valueOf(currentCall.getUserId()) == model
							.getUserId()
					&& (currentCall.isCallInProgress()
							|| currentCall.getCallState() == DTCall.CallState.CALLING || currentCall
							.getCallState() == DTCall.CallState.ANSWERING)) {
				holder.callIcon
						.setImageResource(DrawableRes.contacts_calling);
			} else {
				holder.callIcon
						.setImageResource(DrawableRes.contacts_calls);
			}
			// New listeners are attached on every bind, so a recycled row acts on its current
			// model and not on an earlier one.
			holder.callLayout.setOnClickListener(new CallButtonListener(this, model));
			holder.msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageContactsButton", 0L);
					KeyboardUtil.hideSoftKeyboard(getActivity(ContactAllAdapter2.this));
					ContactAllAdapter2.this.messageContact(model);
				}
			});
		} else {
			// The badges are hidden as well, so values left on a recycled row do not show.
			holder.rightLayout.setVisibility(View.GONE);
			holder.callButton.setVisibility(View.GONE);
			holder.msgButton.setVisibility(View.GONE);
		}

		// A tap on the row opens the contact info screen with request code 5020.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickContactsListItem", 0L);
				KeyboardUtil.hideSoftKeyboard(getActivity(ContactAllAdapter2.this));
				ContactInfoActivity.startContactInfo(getActivity(ContactAllAdapter2.this), ContactInfoActivity.Type.TYPE_SYSTEM, model, 5020);
			}
		});
		// A long press opens a menu whose item order matches the switch below: 0 toggles favorite,
		// 1 edits the contact and 2 deletes it. isFavorite is read when the menu opens. Returning
		// true consumes the press.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				KeyboardUtil.hideSoftKeyboard(getActivity(ContactAllAdapter2.this));
				String addFavorite = getActivity(ContactAllAdapter2.this).getString(StringIds.contacts_operations_bar_text_add_favorite);
				String removeFavorite = getActivity(ContactAllAdapter2.this).getString(StringIds.contacts_operations_bar_text_remove_favorite);
				final boolean isFavorite = FavoriteManager.getInstance().isLocalFavorite(model.getContactId());
				String favoriteAction = isFavorite ? removeFavorite : addFavorite; 
				CustomDialog.Builder menuDialogBuilder = new CustomDialog.Builder(getActivity(ContactAllAdapter2.this));
				menuDialogBuilder.setTitle(model.getContactNameForUI());
				menuDialogBuilder.setItems(new String[]{ favoriteAction, getActivity(ContactAllAdapter2.this).getString(StringIds.contacts_edit_title), getActivity(ContactAllAdapter2.this).getString(StringIds.contacts_delete_contact)}, new DialogInterface.OnClickListener() {
					 @Override
			            public void onClick(DialogInterface dialog, int itemId) {				  
						 	switch(itemId) {
						 		case 0 :
						 			if (isFavorite) {
										FavoriteManager.getInstance().removeFavorite(model.getUserId(), model.getContactId());
									} else {
										FavoriteManager.getInstance().addFavorite(model.getUserId(), model.getContactId());
									}
									// Other screens learn of the favorite change only through this
									// broadcast.
									DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FAVORITE_CHANGED));
						 			break;
						 		case 1:
						 			ContactManager.editSystemContact(getActivity(ContactAllAdapter2.this), model);
						 			break;
						 		case 2:
						 			deleteSystemContact(getActivity(ContactAllAdapter2.this), model);
						 			break;
						 	}
			            }
				});
				// showDialog returns the dialog, which is then set to close on a tap outside it.
				menuDialogBuilder.showDialog().setCanceledOnTouchOutside(true);
				return true;
			}
		});

		return convertView;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void callContact(ContactListItemModel contact) {
		CallUtil.callContact(activity, contact);
	}

	public void messageContact(ContactListItemModel contact) {
		SmsUtil.sendSmsToContact(activity, contact);
	}

	/**
	 * Builds contactList and sectionIndex from list through FavoriteManager. No redraw is
	 * triggered here.
	 */
	public void setContacts(ArrayList<ContactListItemModel> list) {
		FavoriteManager.getInstance().sortContactsWithIndex(list, contactList, sectionIndex);
	}

	/**
	 * Changes getCount and the position mapping of both getItem and getView.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}
}
