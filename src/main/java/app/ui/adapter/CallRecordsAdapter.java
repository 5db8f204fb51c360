/*
 * Shows a list of phone call records, one row per record, sorted by PstnCallRecordComparator.
 * setListData copies and sorts the records. getView then binds each row: it picks the caller or
 * target number by call type and looks that number up among local contacts for a display name. It
 * formats time, duration, rate and cost using the adapter-wide rate. Each row has buttons to add
 * the number as a contact and to place a call, and callback-type rows also open rate dialogs. Rows
 * are recycled through a view holder, so getView sets the visible state on each bind.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import contacts.ContactFieldKeys;
import app.dialog2.CallbackRateDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.settings.AppConstants;
import app.sort.PstnCallRecordComparator;
import app.util.CallRatesUtil;
import app.util.PhoneTypeUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.log.TZLog;

public class CallRecordsAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Owned copy of the records, replaced wholesale by setListData; positions passed to getView
     * and getItem index this sorted list.
     */
    public ArrayList<PSTNCallRecord> records = new ArrayList<>();
    /**
     * Passed as the second argument with each record's rate and cost to
     * CallRatesUtil.formatUnitsWith; setRate changes it without notifying the list, so the caller
     * must refresh rows.
     */
    public float rate = 0.f;

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups; it is stored on
     * the row with setTag.
     */
    public static class CallRecordViewHolder {
        public TextView numText;
        public TextView startTimeText;
        public TextView durationText;
        public TextView rateText;
        public TextView costText;
        public TextView starText;
        public LinearLayout addUserLayout;
        public LinearLayout callPstnLayout;
        public LinearLayout rateLayout;
        public LinearLayout costLayout;
    }

    /**
     * Sorting happens here through setListData, so the order of recordList has no effect on row
     * order.
     */
    public CallRecordsAdapter(Activity activity, ArrayList<PSTNCallRecord> recordList, float rate) {
        super();
        this.activity = activity;
        this.rate = rate;
        setListData(recordList);
    }
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public PSTNCallRecord getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever setListData reorders the records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallRecordViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes2.activity_call_records_item, null);
            viewHolder = new CallRecordViewHolder();

            viewHolder.numText = (TextView)convertView.findViewById(app.resources.IdRes.call_records_item_num);
            viewHolder.startTimeText = (TextView)convertView.findViewById(IdRes.call_records_item_starttime);
            viewHolder.durationText = (TextView)convertView.findViewById(IdRes.call_records_item_duration);
            viewHolder.rateText = (TextView)convertView.findViewById(IdRes.call_records_item_rate);
            viewHolder.costText = (TextView)convertView.findViewById(IdRes.call_records_item_cost);
            viewHolder.starText = (TextView)convertView.findViewById(IdRes.call_records_item_star);
            viewHolder.addUserLayout = (LinearLayout)convertView.findViewById(IdRes.call_records_item_add_user);
            viewHolder.callPstnLayout = (LinearLayout) convertView.findViewById(IdRes.call_records_item_call_pstn);
            viewHolder.rateLayout = (LinearLayout) convertView.findViewById(IdRes.call_records_item_rate_ll);
            viewHolder.costLayout = (LinearLayout) convertView.findViewById(IdRes.call_records_item_cost_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CallRecordViewHolder) convertView.getTag();
        }

        final PSTNCallRecord record = records.get(position);
        String phoneNumber;
        // Inbound calls, whether VoIP or PSTN, are shown by callerPhoneNumber; every other call
        // type is shown by targetPhoneNum.
        if (record.callType ==  PSTNCallRecord.CALL_TYPE_INBOUND_CALL_VOIP
                || record.callType ==  PSTNCallRecord.CALL_TYPE_INBOUND_CALL_PSTN)
            phoneNumber = record.callerPhoneNumber;
        else
            phoneNumber = record.targetPhoneNum;

        // A database lookup runs on every bind, and only the first matching contact is used, both
        // for the name and for the call button.
        ArrayList<ContactListItemModel> localContactList = DBContactManager.getLocalContactsByPhone(phoneNumber);
        // Final alias so the call button's listener can capture the lookup result.
        final ArrayList<ContactListItemModel> localContactList2 = localContactList;

        if (localContactList != null && localContactList.size() > 0) {
            String name = localContactList.get(0).getContactNameForUI();
            // A matched contact with no usable name keeps the name(number) shape by showing the
            // formatted number twice, so number N appears as N(N).
            if (name != null && !"".equals(name)) {
                viewHolder.numText.setText(String.format("%s(%s)", name, DtUtil.getFormatedPhoneNumber(phoneNumber)));
            } else {
                String formattedPhoneNumberString = DtUtil.getFormatedPhoneNumber(phoneNumber);
                viewHolder.numText.setText(String.format("%s(%s)", formattedPhoneNumberString,
                        formattedPhoneNumberString));
            }

            // A known contact hides and disables the add-contact button; unknown numbers get it
            // back in the else branch.
            viewHolder.addUserLayout.setVisibility(View.GONE);
            viewHolder.addUserLayout.setEnabled(false);
        } else {
            viewHolder.numText.setText(DtUtil.getFormatedPhoneNumber(phoneNumber));
            viewHolder.addUserLayout.setVisibility(View.VISIBLE);
            viewHolder.addUserLayout.setEnabled(true);
        }

        viewHolder.startTimeText.setText(TimeUtils.formatDateTimeSeconds(record.startTime));
        viewHolder.durationText.setText(TimeUtils.ceilMinutes(record.duration));
        
        String formatedUnits = CallRatesUtil.formatUnitsWith(record.rate, rate);
        viewHolder.rateText.setText(formatedUnits);
        // Only callback calls make the rate and cost areas clickable: rate opens the recharge
        // dialog and cost the callback dialog. Other rows clear both listeners, because a recycled
        // row may still hold them.
        if(PSTNCallRecord.CALL_TYPE_CALLBACK_CALL == record.callType){
            TZLog.d("CallRecordsAdapter","getcalltype: "+record.callType);
            viewHolder.rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRechargeDialog();
            }
        });
            viewHolder.costLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallbackDialog();

                }
            });
        } else {
            viewHolder.rateLayout.setOnClickListener(null);
            viewHolder.costLayout.setOnClickListener(null);
        }
        viewHolder.costText.setText(CallRatesUtil.formatUnitsWith(record.cost, rate));

        // Hidden first because rows are recycled. Under featureFlagC, a positive connectFee shows
        // one star and a positive bAborted shows two; when both hold, the later check wins and
        // shows two.
        viewHolder.starText.setVisibility(View.GONE);
        if (AppConstants.featureFlagC) {
            if (record.connectFee > 0) {
                viewHolder.starText.setVisibility(View.VISIBLE);
                viewHolder.starText.setText("*");
            }

            if (record.bAborted > 0) {
                viewHolder.starText.setVisibility(View.VISIBLE);
                viewHolder.starText.setText("**");
            }
        }


        // Numbers containing or equal to these literals, or equal to "anonymous", get neither the
        // add-contact nor the call button; this hide overrides the visibility set above for
        // unknown contacts.
        if (phoneNumber.contains("999999999") || phoneNumber.equals("anonymous")
                || phoneNumber.equals("99999999999")) {
            viewHolder.addUserLayout.setVisibility(View.GONE);
            viewHolder.callPstnLayout.setVisibility(View.GONE);
        } else {
            viewHolder.callPstnLayout.setVisibility(View.VISIBLE);
            final String phoneNum = phoneNumber;
            // Builds a new contact with a single phone entry holding this number, labelled with
            // the string PhoneTypeUtil gives for type 1, and opens it in ContactInfoActivity as a
            // CARD.
            viewHolder.addUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactBean contact = new ContactBean();
                    ArrayList<Map<String, String>> numMap = new ArrayList<Map<String, String>>();
                    HashMap<String, String> phoneNumMap = new HashMap<String, String>();
                    int type = 1;
                    String label = activity.getString(PhoneTypeUtil.getPhoneTypeLabelRes(type));
                    phoneNumMap.put(ContactFieldKeys.personPhoneLabel, label);
                    phoneNumMap.put(ContactFieldKeys.personPhone, phoneNum);
                    numMap.add(phoneNumMap);
                    contact.setPhoneArray(numMap);
                    ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.CARD, contact, 0);
                }
            });

            // Passes the first local contact match, or null when there is none, logs the
            // call-entrance event, then hands the number to PreCallTestMgr.placeCall.
            viewHolder.callPstnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactListItemModel contact = null;
                    if (localContactList2 != null && localContactList2.size() > 0) {
                        contact = localContactList2.get(0);
                    }
                    AnalyticsLogger.getInstance().logEventFull("pstn_call", "pstn_call_entrance_call_records", null, 0L);

                    PreCallTestMgr.placeCall(activity, phoneNum, contact);
                }
            });
        }

        return convertView;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * Clears and refills the owned list, then sorts it; recordList itself is not modified.
     * recordList must not be null, since only ArrayIndexOutOfBoundsException is caught. No
     * notifyDataSetChanged is issued here.
     */
    public void setListData(ArrayList<PSTNCallRecord> recordList){
    	try{
            records.clear();
            records.addAll(recordList);
            
            Collections.sort(records, new PstnCallRecordComparator());
    	}
    	catch (ArrayIndexOutOfBoundsException e)
    	{
    	    // On this exception the list stays as far as it got, possibly unsorted, and the event
    	    // is logged with the current thread id.
    	    AnalyticsLogger.getInstance().logBooleanEvent("CallRecordsAdapter...setListData...ArrayIndexOutOfBoundsException...Thread id ="+Thread.currentThread().getId(), false);
    	}
    	
    	
    }

    /**
     * Both dialogs are the same CallbackRateDialog class, told apart only by its second argument.
     */
    public final void showCallbackDialog(){
        new CallbackRateDialog(activity, 2).show();
    }

    public final void showRechargeDialog(){
        new CallbackRateDialog(activity, 1).show();
    }
}
