package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import app.core.ChatManager;
import app.core.UnreadManager;
import app.dialog.MenuDialogs;
import app.galderia.GaldeRiaNumberManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsUtil;
import app.util.ContactListUtils;
import app.util.PhoneTypeUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.log.TZLog;

/**
 * Contact list with letter headers, unread badges and call and message buttons.
 */
public class ContactAllAdapter extends BaseAdapter implements SectionIndexer {
	public static String TAG = "ContactAllAdapter";
	public Activity activity;
	public ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();

	public ContactAllAdapter(Activity activity,ArrayList<ContactListItemModel> contacts) {
		this.activity = activity;
		setContacts(contacts);
	}
	
	public static Activity getActivity(ContactAllAdapter contactAllAdapter) {
		return contactAllAdapter.activity;
	}
	
	public static String getLogTag() {
		return TAG;
	}
	
	/**
	 * A contact with a user id gets the free-call path only while no private number is owned.
	 * Otherwise the contact number is dialled through placeCall.
	 */
	public void callContact (final ContactListItemModel model) {
		boolean isSomePrivateNumberPurchased = 	GaldeRiaNumberManager.getInstance().hasAnyNumber(); 
		if (model.getUserId() != 0 && !isSomePrivateNumberPurchased) {
			PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, model.getUserId());
		} else {
			PreCallTestMgr.placeCall(this.activity, model.getContactNum(), model);
		}
	}
	
	/**
	 * Follows the same rule as callContact: in-app chat for a user id with no private number
	 * owned, SMS otherwise. With more than one phone number the user picks one from a menu whose
	 * items read "type:formatted number".
	 */
	public void messageContact (final ContactListItemModel model) {
		boolean isSomePrivateNumberPurchased = 	GaldeRiaNumberManager.getInstance().hasAnyNumber(); 
		if (model.getUserId() != 0 && !isSomePrivateNumberPurchased) {
			ChatManager.getInstance().changeViewToChat(String.valueOf(model.getUserId()), activity);
		} else {
		    if (model.hasPhoneNumber() && model.getPhoneNumberArray().size() > 1) {
                String title = activity.getString(StringIds.send_sms_to, model.getContactNameForUI());

                String[] menu = new String[model.getPhoneNumberArray().size()];

                for (int i = 0; i < model.getPhoneNumberArray().size(); i++) {
                    ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(i);
                    int type = entry.getType();
                    String detailText = activity.getResources().getString(PhoneTypeUtil.getPhoneTypeStringRes(type)) + ":" + DtUtil.getFormatedPhoneNumber(entry.getData());
                    menu[i] = detailText;
                    TZLog.d(TAG, "item = " + detailText);
                }

                MenuDialogs.showMenuDialog(activity, title, null, menu, null, new MenuDialogs.MenuSelectListener() {

                    @Override
                    public void onItemSelected(int which) {
                        // Guards against an index outside the number list.
                        if (which < model.getPhoneNumberArray().size()) {
                            ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(which);
                            String number = entry.getData();
                            // Unparsed numbers go through the parser. A null result falls back to
                            // the raw data.
                            if (!entry.hasParsed()) {
                                TZLog.d(getLogTag(), " the phone number has not parsed " + number);
                                number = PhoneNumberParser.parserPhoneNumber(number);
                                if (null == number) {
                                    number = entry.getData();
                                }
                            }

                            SmsUtil.startSmsChatWithPhoneNumber(getActivity(ContactAllAdapter.this), number);

                        }
                    }
                });
            } else {
                // Starts from getContactNum. The first entry replaces it only when that entry is
                // unparsed, as the parsed number or, failing that, the raw data.
                String phoneNumber = model.getContactNum();
                if (model.getPhoneNumberArray().size() >= 1) {
                    ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(0);
                    if (!entry.hasParsed()) {
                        phoneNumber = PhoneNumberParser.parserPhoneNumber(entry.getData());
                        if (null == phoneNumber) {
                            phoneNumber = entry.getData();
                        }
                    }
                }
                SmsUtil.startSmsChatWithPhoneNumber(activity, phoneNumber);

            }
		}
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

	/**
	 * Linear scan for the first contact whose header letter's first char equals the section code.
	 * Returns -1 if none matches. An empty letter string would throw here.
	 */
	@Override
	public int getPositionForSection(int section) {
		int listSize = contacts.size();
		for (int i = 0; i < listSize; i++) {
			String sortKey = ContactListUtils.getFirstLetter(contacts.get(i).getContactNameForUI());
			char firstChar = sortKey.toCharArray()[0];
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder = null;

		if (view == null) {
			view = LayoutInflater.from(activity).inflate(LayoutRes2.contacts_all_item, null);
			holder = new ViewHolder();
			holder.photo = (RecyclingImageView) view.findViewById(IdRes.all_item_photo);
			holder.photoFbIcon = (ImageView) view.findViewById(IdRes.all_item_photo_iv_fb);
			holder.catalogText = (TextView) view.findViewById(IdRes.all_item_catalog);
			holder.nameText = (TextView) view.findViewById(IdRes.all_item_name);
			holder.numberText = (TextView) view.findViewById(IdRes.all_item_num);
			holder.rightLayout = (LinearLayout) view.findViewById(IdRes.all_item_right_layout);
			holder.phoneIcon = (ImageView) view.findViewById(IdRes.all_item_phone);
			holder.phoneNumButton = (Button) view.findViewById(IdRes.all_item_phone_num);
			holder.msgIcon = (ImageView) view.findViewById(IdRes.all_item_msg);
			holder.msgNumButton = (Button) view.findViewById(IdRes.all_item_msg_num);
			holder.callLayout = (RelativeLayout) view.findViewById(IdRes.all_item_call_layout);
			holder.msgLayout = (RelativeLayout) view.findViewById(IdRes.all_item_msg_layout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final ContactListItemModel model = contacts.get(position);

		String contactName = model.getContactNameForUI();
		String firstLetter = ContactListUtils.getFirstLetter(contactName);

		// A header shows on the first row and wherever the letter differs from the row above. This
		// relies on the list already being grouped by first letter.
		if (position == 0) {
			holder.catalogText.setVisibility(View.VISIBLE);
			holder.catalogText.setText(firstLetter);
		} else {
			if (firstLetter.equals(ContactListUtils.getFirstLetter(contacts.get(position - 1).getContactNameForUI()))) {
				holder.catalogText.setVisibility(View.GONE);
			} else {
				holder.catalogText.setVisibility(View.VISIBLE);
				holder.catalogText.setText(firstLetter);
			}
		}

        HeadImgMgr.getInstance().loadHeadImage(model.getContactId(),model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photo);

        if (model.getSocialID() > 0) {
            holder.photoFbIcon.setVisibility(View.VISIBLE);
        } else {
            holder.photoFbIcon.setVisibility(View.GONE);
        }

		holder.nameText.setText(model.getContactNameForUI());
		if (model.isNeedShowNum()) {
			holder.numberText.setVisibility(View.VISIBLE);
			holder.numberText.setText(model.getContactShowNumString());
		} else {
			holder.numberText.setVisibility(View.GONE);
		}
		

		// The action area is hidden exactly when callContact and messageContact would have nothing
		// to use: no user id and no private number owned, or a private number owned but no phone
		// number on the contact.
		boolean isSomePrivateNumberPurchased = 	GaldeRiaNumberManager.getInstance().hasAnyNumber(); 
        if ((model.getUserId() == 0 && !isSomePrivateNumberPurchased) ||
        		(isSomePrivateNumberPurchased && !model.hasPhoneNumber())) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.phoneNumButton.setVisibility(View.GONE);
			holder.msgNumButton.setVisibility(View.GONE);
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);
			// Unread counts are keyed by the user id as a string.
			Integer unreadCount = UnreadManager.getInstance().getUnreadNum(model.getUserId() + "");

			if (null != unreadCount && unreadCount > 0) {
				int iUnread = unreadCount;
				model.setMsgCount(iUnread);
			} else {
				model.setMsgCount(0);
			}

			// The call count is only overwritten when positive, so a count already on the model is
			// kept when history reports zero.
			int m_unreadCount = CallHistoryManager.getInstance().getUnreadCountOfUser(model.getUserId() + "");
			if (m_unreadCount > 0) {
				model.setCallCount(m_unreadCount);
			}

			if (model.getCallCount() != 0) {
				holder.phoneNumButton.setVisibility(View.VISIBLE);
				holder.phoneNumButton.setText(model.getCallCount() + "");
			} else {
				holder.phoneNumButton.setVisibility(View.GONE);
			}
			
			if (model.getMsgCount() != 0) {
				holder.msgNumButton.setVisibility(View.VISIBLE);
				holder.msgNumButton.setText(model.getMsgCount() + "");
			} else {
				holder.msgNumButton.setVisibility(View.GONE);
			}

			// The calling icon shows only when the current call is with this row's user and is in
			// progress, calling or answering.
			DTCall call = CallManager.getInstance().getCurrentCall();
			if (call != null && Long.valueOf(call.getUserId()) == model.getUserId()
					&& (call.isCallInProgress() || call.getCallState() == DTCall.CallState.CALLING || call.getCallState() == DTCall.CallState.ANSWERING)) {
				holder.phoneIcon.setImageResource(DrawableRes.contacts_calling);
			} else {
				holder.phoneIcon.setImageResource(DrawableRes.contacts_calls);
			}

			// Listeners are set again on every bind so a recycled row acts on its current model.
			holder.callLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "callContactsButton", 0L);
					callContact(model);
				}
			});
			
			holder.msgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageContactsButton", 0L);
					messageContact(model);
				}
			});
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickContactsListItem", 0L);
				ContactInfoActivity.startContactInfo(getActivity(ContactAllAdapter.this), ContactInfoActivity.Type.TYPE_SYSTEM, model,
						5020);
			}
		});
		return view;
	}

	public class ViewHolder {
		public RecyclingImageView photo;
		public ImageView photoFbIcon;
		public TextView catalogText;
		public TextView nameText;
		public TextView numberText;
		public LinearLayout rightLayout;
		public ImageView phoneIcon;
		public Button phoneNumButton;
		public ImageView msgIcon;
		public Button msgNumButton;
		public RelativeLayout callLayout;
		public RelativeLayout msgLayout;
	}

	/**
	 * Copies the given contacts into the adapter's own list, then removes entries without a
	 * display name.
	 */
	public void setContacts(ArrayList<ContactListItemModel> contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		// drop contacts that have no display name
		for (int i = 0; i < this.contacts.size(); i++) {
			if (null == this.contacts.get(i).getContactNameForUI()){
				this.contacts.remove(i);
				// Removal shifts the next element into slot i. Stepping back keeps it from being
				// skipped when two such entries are adjacent.
				i--;
			}
		}
	}

}
