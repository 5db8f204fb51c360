/*
 * Shows a contact's name, photo, organization and phone numbers, and lets the user pick one number
 * to return to the caller. onCreate reads the ContactListItemModel extra and fills the header.
 * queryContactDetails then starts two asynchronous queries on the contacts Data table for that raw
 * contact id: token 1 fills the organization line, and token 2 adds one tappable row per phone
 * number. A tapped row's model goes through returnContact, which normalizes the number, and
 * finishWithContact returns it with RESULT_OK under the same ContactModel key.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteConstants;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.PhoneTypeUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;

public class KeypadSelectContactInfoActivity extends DTActivity implements View.OnClickListener{
	
	/**
	 * Reference to this activity, used by finishWithContact.
	 */
	public KeypadSelectContactInfoActivity selfActivity;
	public LinearLayout backLayout;
	public ImageView photoView;
	public TextView nameView;
	public TextView companyView;
	public LinearLayout phoneLayout;
	public LinearLayout idLayout;
	public TextView idView;
	public ContactListItemModel contact;
	public AsyncQueryHandler queryHandler;
	/**
	 * Numbers from the latest phone query result; the list is cleared when each result arrives,
	 * and the rows are built separately.
	 */
	public ArrayList<String> phoneNumbers = new ArrayList<String>();
	public String title = null;
	public TextView titleView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutRes2.keypad_select_contact_all_info);
		
		selfActivity = this;
		
		findViews();
		bindListeners();
		
		Intent intent = getIntent();
		// The ContactModel extra is required, because the next line dereferences it.
		contact = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
	
		if (contact.isNeedShowNum()) {
			nameView.setText(contact.getContactNameForUI() + contact.getContactShowNumString());
		} else
			nameView.setText(contact.getContactNameForUI());
			
		
		HeadImgMgr.getInstance().loadContactHeadImg(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), photoView);
		
		// A user id of 0 hides the id row; otherwise the contact's public id is shown.
		if (contact.getUserId() != 0) {
			idView.setText("" + contact.getElraniaId());
		} else {
			idLayout.setVisibility(View.GONE);
		}
		
		// The contact id is matched against RAW_CONTACT_ID in both queries.
		queryContactDetails("" + contact.getContactId());
		
		// Optional title; without it the layout's own title text stays.
		title = intent.getStringExtra("title");
		if (title != null) {
			titleView.setText(title);
		}
		
		 AnalyticsLogger.getInstance().logScreenView("keypad_contact_cheapcall_info");
	}
	
	/**
	 * The activity is always started with request code 0. The requestCode argument travels only as
	 * the Contact_multi_phone_number_select_one extra, which this class doesn't read.
	 */
	public static void startForResult(Activity activity, ContactListItemModel contact,
			String title, int requestCode) {
		Intent intent = new Intent(activity, KeypadSelectContactInfoActivity.class);
		intent.putExtra("ContactModel", contact);
		intent.putExtra("Contact_multi_phone_number_select_one", requestCode);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent, 0);
	}
	
	public final void findViews() {
		backLayout = (LinearLayout) findViewById(IdRes.keypad_select_contact_all_info_back);
		photoView = (ImageView) findViewById(IdRes.keypad_select_contact_all_info_photo);
		nameView = (TextView) findViewById(IdRes.keypad_select_contact_all_info_name);
		companyView = (TextView) findViewById(IdRes.keypad_select_contact_all_info_company);
		idLayout = (LinearLayout) findViewById(IdRes.keypad_select_contact_all_info_id_layout);
		idView = (TextView) findViewById(IdRes.keypad_select_contact_all_info_id);
		phoneLayout = (LinearLayout) findViewById(IdRes.keypad_select_contact_all_info_phone_layout);
		titleView = (TextView) findViewById(IdRes.keypad_select_contact_all_info_title);
	}
	
	public final void bindListeners() {
		backLayout.setOnClickListener(this);
	}
	
	/**
	 * Builds one tappable row for a phone number, with its call button hidden; typeId is a string
	 * resource id used as the type label.
	 */
	public final void addPhoneInfoItem(int typeId, String number, long userId, boolean needShowDivider) {
		phoneLayout.setVisibility(View.VISIBLE);
		
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemLayout = inflater.inflate(LayoutRes2.keypad_select_contact_all_info_item, null);
		LinearLayout item_bg_layout = (LinearLayout)itemLayout.findViewById(IdRes.keypad_select_info_item_bg_layout);
		TextView typeView = (TextView) itemLayout.findViewById(IdRes.keypad_select_info_item_type);
		TextView numberView = (TextView) itemLayout.findViewById(IdRes.keypad_select_info_item_value);
		View item_divide_line = itemLayout.findViewById(IdRes.item_divide_line);
		LinearLayout callLayout = (LinearLayout) itemLayout.findViewById(IdRes.keypad_select_info_item_call_layout);		
		callLayout.setVisibility(View.GONE);
		
		typeView.setText(typeId);
		numberView.setText(number);
		
		// Each row gets its own copy of the contact with this number, user id and data type, so a
		// tap returns that number while the contact field stays unchanged.
		final ContactListItemModel item = new ContactListItemModel();
		item.copy(contact);
		item.setContactNum(number);
		item.setUserId(userId);		
		item.setDataType(FavoriteConstants.initialVersion);
		
		int itemIndex = phoneLayout.getChildCount();
		if (needShowDivider) {
			item_divide_line.setVisibility(View.VISIBLE);
		} else {
			item_divide_line.setVisibility(View.GONE);
		}
		
		
		item_bg_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				returnContact(item);
			}
		});
		
		phoneLayout.addView(itemLayout);
	}
	
	public final void queryContactDetails(String contactId) {
		final ContentResolver cr = DTApplication.getInstance().getContentResolver();
		
		queryHandler = new ContactQueryHandler(cr);
		
		String orderBy = null;
		
		// Token 1 fetches title, company and department from the organization rows.
		queryHandler.startQuery(1, null, Data.CONTENT_URI, 
				new String[] {Organization.TITLE, Organization.COMPANY, Organization.DEPARTMENT},
			Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + " =?", new String[]{contactId, Organization.CONTENT_ITEM_TYPE}, orderBy);
		
		// Token 2 fetches type and number from the phone rows.
		queryHandler.startQuery(2, null, Data.CONTENT_URI,
				new String[] { Phone.TYPE, Phone.NUMBER},
			Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + " =?", new String[]{contactId, Phone.CONTENT_ITEM_TYPE}, orderBy);	

	}
	
	public class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		
			switch (token) {
			case 1:
	
				if(cursor != null) {
					while(cursor.moveToNext()) {
						// Joins title, company and department with spaces and skips nulls: title
						// Manager, no company and department Sales give "Manager Sales". A blank
						// result is ignored, and with several organization rows the last non-blank
						// one wins, because setText overwrites.
						String companyTemp = "";
						//title
						if(cursor.getString(0)==null){
							companyTemp = "";
						} else {
							companyTemp = cursor.getString(0)+" ";
						}
						//company
						if(cursor.getString(1)==null){
							companyTemp = companyTemp+"";
						} else {
							companyTemp = companyTemp+cursor.getString(1)+" ";
						}
						//department
						if(cursor.getString(2)==null){
							companyTemp = companyTemp+"";
						} else {
							companyTemp = companyTemp+cursor.getString(2);
						}	
						if (!companyTemp.trim().equals("")) {
							companyView.setText(companyTemp);
							companyView.setVisibility(View.VISIBLE);
						}
					}
					cursor.close();
				}
				break;
				
			case 2:
				phoneNumbers.clear();
				if(cursor != null) {
					// index counts every row, including skipped ones, so with 3 rows the first two
					// get dividers and the last doesn't. If the last row has no number, the row
					// before it keeps its divider.
					int size = cursor.getCount();
					int index = 0;
					
					while(cursor.moveToNext()) {
						index++;
						
						int phoneTypeInt = -1;
						phoneTypeInt = cursor.getInt(0);
						
						String phoneNumber = cursor.getString(1);
						
						if (phoneNumber == null)
							continue;
						
						// Types are clamped to 1..20: values below 1 become 1 and values above 20
						// become 6.
						if (phoneTypeInt < 1) phoneTypeInt = 1;
						if (phoneTypeInt > 20) phoneTypeInt = 6;
						
						// The parsed form replaces the raw number when parsing returns one;
						// otherwise the raw text is kept.
						String num = PhoneNumberParser.parserPhoneNumber(phoneNumber);
						if (num != null) {
							phoneNumber = num;
						}
						
						phoneNumbers.add(phoneNumber);
						
						boolean showDivider = false;
						if (index != size) {
							showDivider = true;
						} else {
							showDivider = false;
						}
						
						// The user id is looked up with the raw cursor number, not the parsed one
						// shown in the row.
						addPhoneInfoItem(PhoneTypeUtil.getPhoneTypeRes(phoneTypeInt), phoneNumber, 
								DBContactManager.getUserIdByPhoneNum(cursor.getString(1)),
								showDivider);
					}
					cursor.close();
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if (viewId == IdRes.keypad_select_contact_all_info_back) {
			finish();
		}
		
	}
	
	public final void returnContact(ContactListItemModel item) {
		String number = item.getContactNum();
		
		// A number containing anything but digits or a leading plus is returned empty; a leading
		// plus is stripped, so +123456 comes back as 123456.
		if (!DtUtil.isPureDigitalOrStartWithPlus(number)) {
			item.setContactNum("");
		} else {
			String phoneNumber = null;
			if (number.startsWith("+")) {
				phoneNumber = number.substring(1);
			} else {
				phoneNumber = number;
			}
			
			item.setContactNum(phoneNumber);
		}
		
		finishWithContact(item);
	}
	
	/**
	 * Returns the chosen model under ContactModel with RESULT_OK and closes the screen.
	 */
	private void finishWithContact(ContactListItemModel contactListItemModel) {
		Intent intent = new Intent();
		intent.putExtra("ContactModel", contactListItemModel);
		selfActivity.setResult(Activity.RESULT_OK, intent);
		selfActivity.finish();
	}
}
