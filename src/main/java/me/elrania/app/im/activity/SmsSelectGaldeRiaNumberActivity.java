/*
 * Lets the user pick one of their own numbers as the sender for SMS to the target numbers passed
 * in the intent. onCreate reads the extras, preselects the primary number (or else the first
 * listed one) and fills PrivateNumberAdapter. Tapping a row changes selectedPhoneNumber, which
 * getView reads to draw the checked row. onDoneClicked checks the network and provisioning, then
 * either creates a group or asks SmsManager for the gateway status of numbers still unknown. After
 * that, returnSelectedNumber opens the chat and hands the chosen number back as the activity
 * result. In group mode the activity registers with EventBus and finishes when a GroupHolder event
 * arrives.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ChatManager;
import app.data.setting.GroupHolder;
import app.group.GroupServiceManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ComposeSmsUtil;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class SmsSelectGaldeRiaNumberActivity extends DTActivity {

	public LinearLayout backView;

	public LinearLayout doneView;

	public ListView phoneNumberListView;
	
	public PrivateNumberAdapter adapter;
	
	/**
	 * The sender chosen in the list. The adapter sets and draws it, and onDoneClicked reads it. It
	 * stays null when there is no primary number and no active items.
	 */
	public GaldeRiaItemOfMine selectedPhoneNumber;
	
	/**
	 * Recipients from the "targetPNList" extra. In group mode onDoneClicked may replace them with
	 * the valid numbers split from targetContacts.
	 */
	public ArrayList<String> targetPhoneNumbers;
	
	/**
	 * When true, returnSelectedNumber returns the result without opening an SMS chat.
	 */
	public boolean isMessageForward = false;
	
	public ArrayList<ContactListItemModel> targetContacts;
	
	/**
	 * Also gates EventBus: onCreate registers and onDestroy unregisters only when it is true, so
	 * it must not change in between.
	 */
	public boolean isCreateGroup = false;
	public int groupType;
	
	/**
	 * Passed to the SMS chat as an option. It comes from the "usernoinputcc" extra or, in group
	 * mode, from the split result's "bwithcc" entry.
	 */
	public boolean useNoInputCc = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.sms_select_private_phone_number);
		backView = (LinearLayout) findViewById(IdRes.select_pn_back);
		doneView = (LinearLayout) findViewById(IdRes.select_pn_done);

		adapter = new PrivateNumberAdapter();
		// Prefer the primary number; fall back to the first item of the sorted active list when
		// there is none.
		selectedPhoneNumber = GaldeRiaNumberManager.getInstance().getPrimaryNumber();
		ArrayList<GaldeRiaItemOfMine> items = GaldeRiaDataManager.getInstance().getSortedActiveList();
		adapter.setItems(items);
		
		if(selectedPhoneNumber == null) {
			if(items != null && items.size() > 0) {
				selectedPhoneNumber = items.get(0);
			}
		}
		phoneNumberListView = (ListView) findViewById(IdRes.private_phone_number_listview);
		phoneNumberListView.setAdapter(adapter);

		phoneNumberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.handleItemClick(view, position);
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		doneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onDoneClicked();
			}
		});

		
		Intent intent = getIntent();
		// The "targetPNList" extra may be absent, leaving targetPhoneNumbers null; the log below
		// counts that as size 0.
		targetPhoneNumbers = (ArrayList<String>) intent.getSerializableExtra("targetPNList");
		isMessageForward = intent.getBooleanExtra("messageForward", false);
		useNoInputCc = intent.getBooleanExtra("usernoinputcc", false);
		isCreateGroup = intent.getBooleanExtra("createGroup", false);
		int targetPNSize = targetPhoneNumbers != null ? targetPhoneNumbers.size() : 0;
		TZLog.d("SmsSelectGaldeRiaNumberActivity", "targetPhoneNumber list size = " + targetPNSize
				+ ", isMessageForward: " + isMessageForward);
		
		if(isCreateGroup) {
			// Defaults to 0 when the extra is missing and is passed unchanged to createGroup.
			groupType = intent.getIntExtra("groupType", 0);
			targetContacts = (ArrayList<ContactListItemModel>) intent.getSerializableExtra("targetContactList");
			int targetContactSize = targetContacts != null ? targetContacts.size() : 0;
			TZLog.d("SmsSelectGaldeRiaNumberActivity", "targetContactList list size = " + targetContactSize 
					+ ", isCreateGroup: " + isCreateGroup + ", groupType: " + groupType);
			
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clears the gateway indicator and listener so a query still running when the screen
	    // closes does not call back into it.
	    SmsManager.getInstance().dismissIndicator();
	    SmsManager.getInstance().setListener(null);
	    
	    if(isCreateGroup) {
	    	EventBus.getDefault().unregister(this);
	    }
	}
	
	/**
	 * Subscribed only in group mode. Any GroupHolder event on the default bus finishes the
	 * activity; sendToTargets does not finish the screen itself.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(GroupHolder holder) {
		finish();
	}

    /**
     * A tap on Done is ignored without a network connection or a selection. A number still
     * provisioning shows a dialog and stops here.
     */
    public final void onDoneClicked() {
        TZLog.d("SmsSelectGaldeRiaNumberActivity", "onClick done");
        
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        if(selectedPhoneNumber == null) {
            return;
        }
        
        String selectedPN = selectedPhoneNumber.getPhoneNumber();
        
        if(GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(selectedPN) > 0) {
            SmsUtil.showProvisioningNumberDialog(SmsSelectGaldeRiaNumberActivity.this, selectedPN);
            return;
        }        
       
        if (isCreateGroup) {
        	// Numbers with package service id "DT01001" go straight to sendToTargets. This skips
        	// both the incorrect-contacts dialog for a null split and the gateway query below.
        	if("DT01001".equals(selectedPhoneNumber.getPackageServiceId())) {
        		sendToTargets(selectedPhoneNumber.getPhoneNumber());
        		return;
        	} else {
				// split user contacts by validity
				Map<String, Object> map = ComposeSmsUtil.splitContactsByValidity(targetContacts);
				// A null split result is treated as every contact being invalid, so the dialog
				// lists all their numbers.
				if(map == null) {
					ArrayList<String> incorrectList = new ArrayList<String>();
					for(ContactListItemModel model : targetContacts) {
						incorrectList.add(model.getContactNum());
					}
					DialogUtil.showIncorrectPhoneDialog(this, incorrectList);
					return;
				}
				
				// Overwrites both fields so returnSelectedNumber works on the valid numbers and
				// the "bwithcc" flag from the split.
				targetPhoneNumbers = (ArrayList<String>) map.get("target");
				useNoInputCc = (Boolean) map.get("bwithcc");
				if(targetPhoneNumbers == null || targetPhoneNumbers.isEmpty()) {
					ArrayList<String> incorrectList = (ArrayList<String>) map.get("incorrect");
					DialogUtil.showIncorrectPhoneDialog(this, incorrectList);
					return;
				}
        	}
        }
        
    	// Only numbers whose gateway status for selectedPN is still none are queried. For example,
    	// with targets A, B and C where only C is unknown, needQueryList is [C] and the query
    	// runs. When the list is empty, the result is returned at once.
    	ArrayList<String> needQueryList = SmsUtil.getNumbersWithGatewayStatusNone(targetPhoneNumbers, selectedPN);
		TZLog.i("SmsSelectGaldeRiaNumberActivity", "needQueryList " + Arrays.toString(needQueryList.toArray()));

		if (needQueryList.size() > 0) {
			// The listener is set before the query starts so the result cannot arrive with no
			// listener attached. It dismisses the indicator and removes itself after one callback.
			SmsManager.getInstance().showIndicator(this);            
			SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {

			@Override
			public void onGatewayResult(boolean isSuccess) {
				TZLog.i("SmsSelectGaldeRiaNumberActivity", "onQuerySMSGateway isSuccess " + isSuccess);
				SmsManager.getInstance().dismissIndicator();
				if (isSuccess) {
					 returnSelectedNumber(selectedPN);
				} else {
					Toast.makeText(SmsSelectGaldeRiaNumberActivity.this, StringIds.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
				}
				
				SmsManager.getInstance().setListener(null);
			}
		});
			SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(needQueryList, selectedPN);
		} else {
			returnSelectedNumber(selectedPN);
		}
    }
    
    /**
     * Splits targetContacts again; a null split ends silently here, unlike in onDoneClicked. The
     * split's targets serve only the emptiness check, because createGroup receives the full
     * targetContacts. msgId is the current time in milliseconds since the epoch, as a decimal
     * string.
     */
    public final void sendToTargets(String selectedPN) {
    	// split user contacts by validity
    	Map<String, Object> map = ComposeSmsUtil.splitContactsByValidity(targetContacts);
    	if(map == null) {
    		return;
    	}
    	
    	ArrayList<String> targetPhoneNumbers = (ArrayList<String>) map.get("target");   		
		if(targetPhoneNumbers == null || targetPhoneNumbers.isEmpty()) {
			ArrayList<String> incorrectList = (ArrayList<String>) map.get("incorrect");
			DialogUtil.showIncorrectPhoneDialog(this, incorrectList);
			return;
		}
		
    	String msgId = String.valueOf((new Date()).getTime());    	
    	GroupServiceManager.getInstance().createGroup(msgId, targetContacts, groupType, selectedPN);
    }
    
    public final void returnSelectedNumber(String selectedPN) {
    	// Only numbers now marked available for selectedPN are sent to. An empty list shows the
    	// unsupported-destination dialog and leaves the screen open.
    	ArrayList<String> sendingList = SmsUtil.getNumbersWithGatewayStatusAvailable(targetPhoneNumbers, selectedPN);
		TZLog.i("SmsSelectGaldeRiaNumberActivity", " handleSmsGatewayReady available list " + Arrays.toString(sendingList.toArray()));
		if (sendingList.size() > 0) {
			// start activity to send sms
			if (!isMessageForward) {
				Intent intent = getIntent();
				String action = intent.getAction();
				// When launched by a share intent (ACTION_SEND or ACTION_SEND_MULTIPLE),
				// redirectToLoginAndFinish runs before the chat is opened.
				if (action != null && (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SEND_MULTIPLE))) {
					ChatManager.getInstance().redirectToLoginAndFinish(this);
				}

				SmsUtil.openSmsChatWithNumbersAndOptions(this, selectedPN, sendingList, useNoInputCc);
			}

			// The result is returned in both forwarding and normal use: "targetPNList" holds the
			// available numbers and "selectedPPN" holds the sender.
			Intent data = new Intent();
			data.putExtra("targetPNList", sendingList);
			data.putExtra("selectedPPN", selectedPN);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			SmsUtil.showUnsupportedDestinationDialog();
		}
    }

	public class PrivateNumberAdapter extends BaseAdapter {

		/**
		 * The adapter's own list. setItems copies into it, so later changes to the passed list do
		 * not show.
		 */
		public ArrayList<GaldeRiaItemOfMine> items = new ArrayList<GaldeRiaItemOfMine>();

		public void setItems(ArrayList<GaldeRiaItemOfMine> list) {
			TZLog.d("SmsSelectGaldeRiaNumberActivity", "setGaldeRiaNumberList size = " + list.size());
			items.clear();
			items.addAll(list);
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
			// Row ids are simply positions.
			return position;
		}

		public class ViewHolder {
			public RadioButton radioButton;
			public TextView numberText;
			public LinearLayout dividerLine;
			public LinearLayout dividerLineLonger;

			/**
			 * Checked rows get 0xff59a3ef text and unchecked rows opaque black. Both branches set
			 * the radio button, so a recycled row never keeps its old state.
			 */
			public void setChecked(boolean check) {
				if (check) {
					radioButton.setChecked(true);
					numberText.setTextColor(0xff59a3ef);
				} else {
					radioButton.setChecked(false);
					numberText.setTextColor(0xff000000);
				}

			}

		}
		
		/**
		 * A number still provisioning cannot be picked. Otherwise the selection moves and
		 * notifyDataSetChanged redraws every row, so the previously checked row unchecks.
		 */
		public void handleItemClick(View view, int position) {
			TZLog.d("SmsSelectGaldeRiaNumberActivity", "onitemClicked position = " + position);
			
			GaldeRiaItemOfMine item = (GaldeRiaItemOfMine) items.get(position);
			
			String number = item.getPhoneNumber();
			if(GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(number) > 0) {
				SmsUtil.showProvisioningNumberDialog(SmsSelectGaldeRiaNumberActivity.this, number);
				return;
			}
			
			selectedPhoneNumber = item;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TZLog.d("SmsSelectGaldeRiaNumberActivity", "getView position = " + position);
			ViewHolder viewHolder;
			// A new row inflates its layout and caches its children in the tag; a recycled row
			// reuses them.
			if (convertView == null) {
				convertView = LayoutInflater.from(SmsSelectGaldeRiaNumberActivity.this).inflate(LayoutRes2.sms_select_private_number_list_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.radioButton = (RadioButton) convertView.findViewById(IdRes.sms_select_pn_radio);
				viewHolder.numberText = (TextView) convertView.findViewById(IdRes.private_pn_tv);
				
				viewHolder.dividerLine = (LinearLayout) convertView.findViewById(IdRes.delimiter_line);
				viewHolder.dividerLineLonger = (LinearLayout) convertView.findViewById(IdRes.delimiter_line_longer);
				
				convertView.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GaldeRiaItemOfMine item = (GaldeRiaItemOfMine) items.get(position);
			String phoneNumberStr = item.getPhoneNumber();
			phoneNumberStr = DtUtil.getFormatedGaldeRiaNumber(phoneNumberStr);
			viewHolder.numberText.setText(phoneNumberStr);
			// Rows are matched to the selection by phone number, not by object identity.
			if(selectedPhoneNumber != null && selectedPhoneNumber.getPhoneNumber().equals(item.getPhoneNumber())) {
				viewHolder.setChecked(true);
			} else {
				viewHolder.setChecked(false);
			}
			
			// Only the last row shows the longer divider. With three items, position 2 gets it and
			// positions 0 and 1 get the normal one.
			if (position == items.size() - 1) {
				viewHolder.dividerLineLonger.setVisibility(View.VISIBLE);
				viewHolder.dividerLine.setVisibility(View.GONE);
			} else {
				viewHolder.dividerLineLonger.setVisibility(View.GONE);
				viewHolder.dividerLine.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}
