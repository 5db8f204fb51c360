/*
 * Shows call history records in a list, keeping only records tied to a favorite or to a known user
 * or contact, with favorites first. refresh copies records from CallHistoryManager and reorders
 * them with sortRecordsByFavorite. getView resolves each record's contact, fills the name,
 * subtitle and favorite star, and wires the call, message and row clicks to onCallClick,
 * onMessageClick and onRecordClick. Call type 0 takes the user-id path throughout: user-id contact
 * lookup, a free call after a network check, and in-app chat. Other types use phone contact calls
 * and SMS.
 */
package app.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.FavoriteManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.resources.AppResources;
import app.util.SmsUtil;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class ContactElraniaPstnCallAdapter extends BaseAdapter {
	
	public static String TAG = "ContactElraniaPstnCallAdapter";
	
	/**
	 * Ordered by sortRecordsByFavorite: favorite records first, then other matched records.
	 * getItemId returns the index in this list.
	 */
	public ArrayList<CallRecord> records = new ArrayList<CallRecord>();
	
	public MainElrania activity = null;
	
	public ContactElraniaPstnCallAdapter(MainElrania activity) {
		this.activity = activity;
		// Loads records in the constructor, so the adapter has data before it is first attached.
		refresh();
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder {
        public ImageView photo;
        public TextView name;
        public TextView desc;
        public View msgLayout;
        public ImageView msgIcon;
        public View callLayout;
        public ImageView callIcon;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, so child views are looked up only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.contacts_elrania_pstncall_list_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(AppResources.IdRes.iv_photo);
            holder.name = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
            holder.desc = (TextView) convertView.findViewById(AppResources.IdRes.tv_desc);
            holder.callLayout = (View) convertView.findViewById(AppResources.IdRes.fl_call_layout);
            holder.callIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_call);
            holder.msgIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_msg);
            holder.msgLayout = (View) convertView.findViewById(AppResources.IdRes.fl_msg_layout);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
				
		CallRecord record = records.get(position);
		
		// load header image;
		String callId = record.getCallId();
		ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(callId);
		// call type 0: the call id is a Elrania user id
		if (record.getCallType() == 0) {
			// For type 0, this user-id lookup replaces the phone lookup result, even when it finds
			// nothing.
			contact = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.parseLong(callId));
		}
		if (contact != null) {
			HeadImgMgr.getInstance().loadContactHeadImage(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.photo);
		} else {
            // Without a contact, the head image is loaded by id; a callId that is not a number
            // leaves the id at 0.
            long dtUserId = 0;
            try {
                dtUserId = Long.parseLong(callId);
            } catch (NumberFormatException e) {

            }
            HeadImgMgr.getInstance().loadHeadImageById(dtUserId, HeadImgMgr.HeaderType.Elrania, holder.photo);
		}
		
		// display text
		String contactPrimaryNumberTxt = DtUtil.getFormatedPhoneNumber(callId);
		if (contact != null) {
			String displayName = contact.getDisplayName();
			// A null or empty display name falls back to the number formatted by DtUtil.
			if (displayName != null && !"".equals(displayName)) {
				holder.name.setText(displayName);
			} else {
				holder.name.setText(contactPrimaryNumberTxt);
			}
			// show favorite mark
			boolean isFavorite = false;
			// A record counts as favorite if either the user id or the local contact id is marked,
			// the same test sortRecordsByFavorite uses.
			if (FavoriteManager.getInstance().isElraniaFavorite(contact.getUserId()) || FavoriteManager.getInstance().isLocalFavorite(contact.getContactId())) {
				isFavorite = true;
			}
			
			if (isFavorite) {
				Drawable favoriteDrawable = activity.getResources().getDrawable(AppResources.DrawableRes.icon_favorites_star);
				// setCompoundDrawables needs explicit bounds, so the star is sized to its
				// intrinsic size before it is placed at the end of the name. The else branch
				// clears a star left over from a recycled row.
				favoriteDrawable.setBounds(0, 0, favoriteDrawable.getIntrinsicWidth(), favoriteDrawable.getIntrinsicHeight());
				holder.name.setCompoundDrawables(null, null, favoriteDrawable, null);
			} else {
				holder.name.setCompoundDrawables(null, null, null, null);
			}			
			
			// Reset to visible first because a recycled row may have hidden it. An empty subtitle,
			// as for call types outside 0 to 4, hides it again.
			holder.desc.setVisibility(View.VISIBLE);
			if (getRecordSubtitle(record).isEmpty()) {
				holder.desc.setVisibility(View.GONE);
			} else {
				holder.desc.setText(getRecordSubtitle(record));
			}
		} else {
			holder.name.setText(contactPrimaryNumberTxt);
			holder.desc.setVisibility(View.GONE);
		}
		
		// call & message icon
		holder.callLayout.setVisibility(View.VISIBLE);
		holder.msgLayout.setVisibility(View.VISIBLE);
		// Type 0 rows always show both buttons. For other types the buttons are hidden when there
		// is no contact or the contact has no phone numbers. With type 0 and no contact the
		// buttons show, but the click handlers return early on a null contact.
		if (record.getCallType() == 0) {
		} else {
			if (contact == null || contact.getPhoneNumberArray() == null || contact.getPhoneNumberArray().isEmpty()) {
				holder.callLayout.setVisibility(View.GONE);
				holder.msgLayout.setVisibility(View.GONE);
			}
		}
		
		// Final copy so the click listeners below can capture the contact resolved for this
		// position.
		final ContactListItemModel contactModel = contact;

		holder.callLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCallClick(contactModel, record);
			}
		});

		holder.msgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMessageClick(contactModel, record);
			}
		});
		
		// Listeners are set on every bind, replacing the ones for the record a recycled row showed
		// before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRecordClick(record);
			}
		});

		return convertView;
	}
	
	/**
	 * call click
	 */
	public void onCallClick(ContactListItemModel contact, CallRecord record) {
		// A null contact or record means no action, so buttons shown without a contact do nothing.
		if (contact == null || record == null) {
			return;
		}
		
		AnalyticsLogger.getInstance().logEventFull("historyTabView", "clickFavoriteCall", null, 0L);

		// Type 0 goes through the network quality check before a free call to the user id; other
		// types call the contact directly.
		if (record.getCallType() == 0) {
			PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, contact.getUserId());
		} else {
			CallUtil.callContact(activity, contact);
		}
	}
	
	/**
	 * message click 
	 */
	public void onMessageClick(ContactListItemModel contact, CallRecord record) {
		if (contact == null || record == null) {
			return;
		}
		
		AnalyticsLogger.getInstance().logEventFull("historyTabView", "clickFavoriteMsg", null, 0L);

		// Type 0 opens the in-app chat with the user id as a string; other types send an SMS to
		// the contact.
		if (record.getCallType() == 0) {
			ChatManager.getInstance().changeViewToChat(String.valueOf(contact.getUserId()), activity);
		} else {
			SmsUtil.sendSmsToContact(activity, contact);
		}
	}
	
	/**
	 * record click
	 */
	public final void onRecordClick(CallRecord record) {
		
		AnalyticsLogger.getInstance().logEventFull("historyTabView", "clickFavoriteListItem", null, 0L);

		// Tries the cached history item for the record's key first. If that is absent, it reads a
		// summary from the database for the same call id, limited to the day of the record's start
		// time. If neither exists, nothing opens.
		String key = CallHistoryManager.getInstance().buildItemKey(record);
		HistoryCallItem callItem = CallHistoryManager.getInstance().getHistoryItems().get(key);
		if (callItem != null) {
			CallHistoryManager.getInstance().openHistoryDetail(callItem, activity);			
		} else {
        	long dayStart = CallHistoryDb.getStartOfDayMillis(record.getStartTime());
        	long dayEnd = CallHistoryDb.getEndOfDayMillis(record.getStartTime());
            HistoryCallItem callItemSummary = CallHistoryDb.getCallItemSummary(dayStart, dayEnd, record.getCallId());
            if (callItemSummary != null) {
            	CallHistoryManager.getInstance().openHistoryDetail(callItemSummary, activity);		            
            }
		}
	}
	
	public final String getRecordSubtitle(CallRecord record) {
		String ret = "";
        // Types 1 to 4 all show the call id formatted by getFormatedGaldeRiaNumber. Any other type
        // returns the empty string, which getView treats as no subtitle.
        switch (record.getCallType()) {
        case 0:
            ret = activity.getString(AppResources.StringIds.history_call);
            break;
        case 1:
        case 2:
        case 3:
            ret = DtUtil.getFormatedGaldeRiaNumber(record.getCallId());
            break;
        case 4:
            ret = DtUtil.getFormatedGaldeRiaNumber(record.getCallId());
            break;
        default:
            break;
        }
        return ret;
	}
	
	/**
	 * refresh local records data
	 */
	public void refresh() {
		// Replaces the whole list, then filters and reorders it in place.
		records.clear();
		records.addAll(CallHistoryManager.getInstance().getCallRecords());
		sortRecordsByFavorite();
	}
	
	/**
	 * Puts favorite records first, then records tied to a known user or contact; other records are dropped.
	 */
	public final void sortRecordsByFavorite() {
		// The loop puts each record into a bucket, then the list is rebuilt from the buckets,
		// keeping the source order within each group. Example: records A (favorite contact), B
		// (unknown number) and C (known contact) become A, C, and B is dropped.
		List<CallRecord> favoriteRecords = new ArrayList<CallRecord>();
		List<CallRecord> commonRecords = new ArrayList<CallRecord>();
		
		for (CallRecord callRecord : records) {
			String rawNum = null;
			if (callRecord != null) {
				rawNum = callRecord.getCallId();
			}
			// Records with a null or empty call id are logged and dropped.
			if (rawNum == null || "".equals(rawNum)) {
				TZLog.e(TAG, "sortRecordDataByFavorite rawNum = " + rawNum);
				continue;
			}
			
			ContactListItemModel contact =  ContactDataMgr.getInstance().findContactByPhone(rawNum);
			long elraniaUserId = 0;	
			// Only type 0 calls that are not group calls get a user id from the call id. Group
			// calls and other types keep 0 and can match only through a phone contact.
			if (callRecord.getCallType() == 0 && !callRecord.isGroupCall()) {
				long dtUserId = Long.parseLong(rawNum);
				ContactListItemModel contactItem = ContactDataMgr.getInstance().getElraniaContactByUserId(dtUserId);
				if (contactItem != null) {
					elraniaUserId = contactItem.getUserId();
				}
			}
			
			long contactId = 0;
			if (contact != null) {
				 contactId = contact.getContactId();
			}
			
			boolean isFavorite = false;
			if (FavoriteManager.getInstance().isElraniaFavorite(elraniaUserId) || FavoriteManager.getInstance().isLocalFavorite(contactId)) {
				  isFavorite = true;
			}
			
			// A record with neither a user id nor a contact id above 0 falls into neither bucket
			// and is removed.
			if (isFavorite) {
				// favorite records
				favoriteRecords.add(callRecord);			
			} else if (elraniaUserId > 0 || contactId > 0) {
				// common records
				commonRecords.add(callRecord);
			}
		}
		
		records.clear();
		records.addAll(favoriteRecords);
		records.addAll(commonRecords);
		
		// The temporary lists are emptied once their contents have been copied into records.
		favoriteRecords.clear();
		commonRecords.clear();
	}
	
}
