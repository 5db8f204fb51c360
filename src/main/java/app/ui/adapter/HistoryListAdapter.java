/*
 * Builds the rows of a call history list from the items held by the call history manager, covering
 * both call records and voice messages. loadCallItems fills and sorts the item list, filtering it
 * when showGrouped is set. getView then hands each row to either the call binder or the voice
 * message binder, and a tap on the row's right area opens the matching screen. For rows whose
 * contact phone type is still 0, an async contacts query later writes the type back into the
 * record and refreshes the list. The listener's onRefreshStart is called once history data is
 * ready, either straight away through the handler or after an EventBus event.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.activity.BlockedCallsActivity;
import me.elrania.app.im.activity.CallRecordsActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.cache.store.MessageCounter;
import app.callhistory.db.CallHistoryDb;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.data.setting.EmptyModelJ;
import app.history.ui.HistoryLayout;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.sort.HistoryCallItemComparator;
import app.util.BroadcastActions;
import app.util.PhoneTypeUtil;

public class HistoryListAdapter extends BaseAdapter {
    public String logTag = "HistoryListAdapter";
    public ArrayList<HistoryCallItem> callItems = new ArrayList<HistoryCallItem>();
    public Activity activity;
    public boolean showGrouped = false;
    public HistoryLayout loadListener;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter. What 1 triggers the listener's refresh, and every other value is only
     * logged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    TZLog.d(logTag, "history call first load ?");
                    break;
                case 1:
                    loadListener.onRefreshStart();
                    TZLog.d(logTag, "history call first load ok");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public HistoryListAdapter(Activity activity, boolean showGrouped, HistoryLayout loadListener) {
        this.activity = activity;
        this.showGrouped = showGrouped;
        // loadCallItems fills and returns the same list instance that this field already holds, so
        // this assignment does not swap in a new list.
        callItems = loadCallItems();
        this.loadListener = loadListener;

        // When data is already loaded the refresh is posted rather than called directly, so it
        // runs after the constructor has returned. Otherwise the adapter waits for the first-load
        // event on EventBus.
        if (CallHistoryManager.getInstance().isDataLoaded()) {
            TZLog.i(logTag, " Call history has loaded completed ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadListener.onRefreshStart();
                }
            });
        } else {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public int getCount() {
        return callItems.size();
    }

    @Override
    public Object getItem(int position) {
        return callItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes2.history_all_item, null);

            viewHolder = new HistoryViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(IdRes.history_all_item_name);
            viewHolder.countText = (TextView) convertView.findViewById(IdRes.history_all_item_count);
            viewHolder.icon = (ImageView) convertView.findViewById(IdRes.history_all_item_status_img);
            viewHolder.statusText = (TextView) convertView.findViewById(IdRes.history_all_item_status_text);
            viewHolder.timeText = (TextView) convertView.findViewById(IdRes.history_all_item_time);
            viewHolder.arrowLayout = (LinearLayout) convertView.findViewById(IdRes.ll_arrow);
            viewHolder.recordIcon = (ImageView) convertView.findViewById(IdRes.iv_record_mail);
            viewHolder.rightLayout = convertView.findViewById(IdRes.ll_right);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        HistoryCallItem item = callItems.get(position);
        // Cleared first because a reused row would otherwise keep the previous row's count, and
        // the binders set it again only when a count above one applies.
        viewHolder.countText.setText("");
        String toDisplay = null;

        if (item.isVoiceMessage()) {
            toDisplay = bindVoiceMessageView(item, viewHolder);
        } else {
            toDisplay = bindCallDisplayText(item, viewHolder, position);
        }

        viewHolder.nameText.setText(toDisplay);

        // A new listener is attached on every bind, so a reused row always opens the item at its
        // current position.
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openHistoryItem(position);
            }
        });
        return convertView;
    }

    /**
     * Holds only the most recently started query. Each query handler carries its own position and
     * number, so earlier queries still finish on their own.
     */
    public AsyncQueryHandler mQueryHandler;
    private final static int QUERY_PHONETYPE_TOKEN = 2;

    /**
     * Receives the result of one contacts query for a single row, identified by its position in
     * callItems and the call id it was started for.
     */
    public class PhoneTypeQueryHandler extends AsyncQueryHandler {
        public int position;
        public String number;

        public PhoneTypeQueryHandler(ContentResolver cr, int position, String number) {
            super(cr);
            this.position = position;
            this.number = number;
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (token == QUERY_PHONETYPE_TOKEN) {
                if (null != cursor) {
                    // Each phone row of the contact is normalized the same way before comparing.
                    // Numbers with a leading "+" go through getProcessedString, the rest go
                    // through parserPhoneNumber, the raw number is kept if parsing returns null,
                    // and any leading "+" is then dropped.
                    while (cursor.moveToNext()) {
                        int phoneType = cursor.getInt(0);
                        String number = cursor.getString(1);
                        String parsedNumber = null;
                        if (number.startsWith("+")) {
                            parsedNumber = PhoneNumberParser.getProcessedString(number);
                        } else {
                            parsedNumber = PhoneNumberParser.parserPhoneNumber(number);
                        }
                        if (null != parsedNumber) {
                            number = parsedNumber;
                        }
                        if (number.startsWith("+")) {
                            number = number.substring(1);
                        }
                        if (this.number.equals(number)) {
                            // keep the phone type within the supported range
                            if (phoneType < 1) {
                                // For example, a type of 0 becomes 1 and a type of 25 becomes 6,
                                // while values from 1 to 20 are kept as they are.
                                phoneType = 1;
                            }
                            if (phoneType > 20) {
                                phoneType = 6;
                            }
                            // The list may have been reloaded while the query ran, so the item at
                            // this position must still carry the queried call id.
                            if (callItems.size() > position && callItems.get(position).getCallRecord() != null
                                    && this.number.equals(callItems.get(position).getCallRecord().getCallId())) {
                                // Setting a nonzero type stops later binds of this row from
                                // starting another query, and notifyDataSetChanged rebinds the row
                                // with the type label.
                                callItems.get(position).getCallRecord().setPhoneType(phoneType);
                                notifyDataSetChanged();
                            }

                        }
                    }
                    // The cursor is closed only after every row has been read. A null cursor is
                    // simply ignored.
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills the time, status text, colors and icons of a call row and returns the name for
     * nameText. The name and description depend on the call type. Types 4 and 6 prefer the
     * matching contact's name, then the unknown-number label for the fixed call id, and otherwise
     * fall back to the formatted number. Types 1 to 3 use the contact name or the formatted
     * number. Type 0 uses the item's own display name, and type 5 shows a fixed label with the
     * date as its description.
     */
    public final String bindCallDisplayText(HistoryCallItem item, HistoryViewHolder viewHolder, final int position) {
        int callType = item.getCallRecord().getCallType();
        String toDisplayName = null;
        String description = null;
        String phoneNum = item.getCallRecord().getCallId();
        phoneNum = DtUtil.getFormatedGaldeRiaNumber(phoneNum);
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.timeText.setText(CallHistoryDb.formatCallDate(item.getCallRecord().getStartTime()));

        if (callType == 4) {
            String toGaldeRiaNum = DtUtil.getFormatedGaldeRiaNumber(item.getCallRecord().getToGaldeRiaNumber());
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(item.getCallRecord().getCallId());
            if (null != contact) {
                description = phoneNum + " " + activity.getString(StringIds.call_to) + " " + toGaldeRiaNum;
                toDisplayName = contact.getDisplayName();
                // A phone type of 0 means it is not yet known. The row first shows the plain
                // number, and a query on the contact's phone rows fills in the type, after which
                // the else branch adds the type label.
                if (item.getCallRecord().getPhoneType() == 0) {
                    if (contact.getContactId() != 0) {
                        String contactId = contact.getContactId() + "";
                        mQueryHandler = new PhoneTypeQueryHandler(DTApplication.getInstance().getContentResolver(), position, item.getCallRecord().getCallId());
                        mQueryHandler.startQuery(QUERY_PHONETYPE_TOKEN, null, ContactsContract.Data.CONTENT_URI, new String[]{Phone.TYPE, Phone.NUMBER}, Phone.RAW_CONTACT_ID + "=? and " + Phone.MIMETYPE + " =?",
                                new String[]{contactId, Phone.CONTENT_ITEM_TYPE}, null);
                    }
                } else {
                    description = activity.getString(PhoneTypeUtil.getPhoneTypeStringRes(item.getCallRecord().getPhoneType())) + ": " + phoneNum + " " + activity.getString(StringIds.call_to) + " " + toGaldeRiaNum;
                }
            } else if ("99999999999".equals(item.getCallRecord().getCallId())) {
                toDisplayName = activity.getString(StringIds.unknown_phone_number);
                description = activity.getString(StringIds.call_to) + " " + toGaldeRiaNum;
            }
            // This covers a record with no matching contact and a call id other than the fixed
            // one, as well as a fixed-id row that set nothing. The formatted number then becomes
            // the name.
            if (toDisplayName == null) {
                description = activity.getString(StringIds.call_to) + " " + toGaldeRiaNum;
                toDisplayName = phoneNum;
            }

        } else if (callType == 1 || callType == 2 || callType == 3) {
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(item.getCallRecord().getCallId());
            if (null != contact) {
                toDisplayName = contact.getDisplayName();
                if (item.getCallRecord().getPhoneType() == 0) {
                    // If the contact id is 0, no query is started and description stays null, so
                    // the status line is hidden further down.
                    if (contact.getContactId() != 0) {
                        description = phoneNum;
                        String contactId = contact.getContactId() + "";
                        mQueryHandler = new PhoneTypeQueryHandler(DTApplication.getInstance().getContentResolver(), position, item.getCallRecord().getCallId());
                        mQueryHandler.startQuery(QUERY_PHONETYPE_TOKEN, null, ContactsContract.Data.CONTENT_URI, new String[]{Phone.TYPE, Phone.NUMBER}, Phone.RAW_CONTACT_ID + "=? and " + Phone.MIMETYPE + " =?",
                                new String[]{contactId, Phone.CONTENT_ITEM_TYPE}, null);
                    }
                } else {
                    description = activity.getString(PhoneTypeUtil.getPhoneTypeStringRes(item.getCallRecord().getPhoneType())) + ": " + phoneNum;
                }

            } else if ("99999999999".equals(item.getCallRecord().getCallId())) {
                toDisplayName = phoneNum;
                description = activity.getString(StringIds.unknown);
            } else {
                toDisplayName = phoneNum;
                description = activity.getString(StringIds.unknown);
            }

        } else if (callType == 0) {
            toDisplayName = item.getDisplayName();
            description = activity.getString(StringIds.history_call);
        } else if (callType == 5) {
            toDisplayName = activity.getString(StringIds.call_history_blocked_calls);
            description = CallHistoryDb.formatCallDate(item.getCallRecord().getStartTime());
            // The date already appears as the description here, so the time column is hidden but
            // keeps its space.
            viewHolder.timeText.setVisibility(View.INVISIBLE);

        } else if (callType == 6) {
            DtUtil.getFormatedGaldeRiaNumber(item.getCallRecord().getToGaldeRiaNumber());
            String toE164PhoneNum = item.getCallRecord().getForwardCallToNumber();
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(item.getCallRecord().getCallId());
            if (null != contact) {
                toDisplayName = contact.getDisplayName();
                description = activity.getString(StringIds.history_call_forward_description, toE164PhoneNum);
            } else if ("99999999999".equals(item.getCallRecord().getCallId())) {
                toDisplayName = activity.getString(StringIds.unknown_phone_number);
                description = activity.getString(StringIds.history_call_forward_description, toE164PhoneNum);
            }
            if (toDisplayName == null) {
                description = activity.getString(StringIds.history_call_forward_description, toE164PhoneNum);
                toDisplayName = phoneNum;
            }
        }


        // Visibility is set on both paths because the row view may be reused from a row of the
        // other kind.
        if (description != null) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(description);

        } else {
            viewHolder.statusText.setVisibility(View.INVISIBLE);
        }

        if (showGrouped) {
            // When grouped, red marks an unread missed call with a nonzero missed count, and every
            // other row uses dark red. The count shows only above one, so a missed count of 3
            // shows "(3)" while 1 shows nothing.
            if ((item.getCallRecord().getIsRead() == 0) && CallHistoryDb.isMissedCall(item.getCallRecord().getCallMotion()) && (item.getMissedCount() != 0)) {
                viewHolder.countText.setTextColor(Color.RED);
                viewHolder.nameText.setTextColor(Color.RED);
            } else {
                viewHolder.countText.setTextColor(Color.rgb(128, 0, 0));
                viewHolder.nameText.setTextColor(Color.rgb(128, 0, 0));
            }
            if (item.getMissedCount() > 1) {
                viewHolder.countText.setText("(" + item.getMissedCount() + ")");
            }
        } else {
            // When not grouped, an unread missed call or an unread forwarded call is red and every
            // other row is black. The total call count is shown in the same way as above.
            if ((item.getCallRecord().getIsRead() == 0) && CallHistoryDb.isMissedCall(item.getCallRecord().getCallMotion())) {
                viewHolder.countText.setTextColor(Color.RED);
                viewHolder.nameText.setTextColor(Color.RED);
            } else if ((item.getCallRecord().getIsRead() == 0) && CallHistoryDb.isForwardCall(item.getCallRecord().getCallMotion())) {
                viewHolder.countText.setTextColor(Color.RED);
                viewHolder.nameText.setTextColor(Color.RED);
            } else {
                viewHolder.countText.setTextColor(Color.BLACK);
                viewHolder.nameText.setTextColor(Color.BLACK);
            }
            if (item.getCallCount() > 1) {
                viewHolder.countText.setText("(" + item.getCallCount() + ")");
            }
        }

        int iconId = getCallIcon(item.getCallRecord());
        viewHolder.icon.setImageResource(iconId);

        // A voicemail marker takes precedence over a recording marker, and rows with neither hide
        // the icon so that a reused view drops its old marker.
        if (item.hasVoicemail()) {
            viewHolder.recordIcon.setVisibility(View.VISIBLE);
            viewHolder.recordIcon.setImageResource(DrawableRes.icon_voicemail);
        } else if (item.hasRecording()) {
            viewHolder.recordIcon.setVisibility(View.VISIBLE);
            viewHolder.recordIcon.setImageResource(DrawableRes.icon_recording);
        } else {
            viewHolder.recordIcon.setVisibility(View.GONE);
        }
        return toDisplayName;
    }

    /**
     * Maps the call type to a direction icon. Types 4 and 6 get the incoming icon, type 5 gets the
     * no-answer icon, and any other type keeps the outgoing default.
     */
    public final int getCallIcon(CallRecord item) {
        int iconId = DrawableRes.icon_call_out;

        int type = item.getCallType();
        if ((type == 4) || (type == 6)) {
            iconId = DrawableRes.icon_call_in;
        } else if ((type == 1) || (type == 3) || (type == 2)) {
            iconId = DrawableRes.icon_call_out;
        } else if (type == 5) {
            iconId = DrawableRes.icon_callhistry_noanswer_p;
        }

        // for type 0 the direction is taken from the call motion
        if (item.getCallType() == 0) {
            if (CallHistoryDb.isIncomingMotion(item.getCallMotion())) {
                if (item.isGroupCall()) {
                    iconId = DrawableRes.icon_groupcall_in;
                } else {
                    iconId = DrawableRes.icon_call_in;
                }
            } else {
                if (item.isGroupCall()) {
                    iconId = DrawableRes.icon_groupcall_out;
                } else {
                    iconId = DrawableRes.icon_call_out;
                }
            }
        }

        return iconId;
    }

    /**
     * Binds a voice message row and returns its display name. The time, status and record icon
     * visibility are set explicitly because a reused call row may have hidden them.
     */
    public final String bindVoiceMessageView(HistoryCallItem item, HistoryViewHolder viewHolder) {
        String toDisplay;
        DTMessage dtMessage = item.getMessage();
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.statusText.setVisibility(View.VISIBLE);
        viewHolder.recordIcon.setVisibility(View.GONE);
        viewHolder.timeText.setText(CallHistoryDb.formatCallDate(dtMessage.getMsgTimestamp()));
        toDisplay = item.getDisplayName();
        // The count from MessageCounter sets the colors. Above one it is shown in red along with
        // the name. Otherwise the count color is dark red when grouped and black when not, and the
        // name is black.
        int count = MessageCounter.getInstance().countMessages(dtMessage, false);
        if (showGrouped) {
            if (count > 1) {
                viewHolder.countText.setTextColor(Color.RED);
                viewHolder.countText.setText("(" + count + ")");
                viewHolder.nameText.setTextColor(Color.RED);
            } else {
                viewHolder.countText.setTextColor(Color.rgb(128, 0, 0));
                viewHolder.nameText.setTextColor(Color.BLACK);
            }
        } else {
            if (count > 1) {
                viewHolder.countText.setTextColor(Color.RED);
                viewHolder.countText.setText("(" + count + ")");
                viewHolder.nameText.setTextColor(Color.RED);
            } else {
                viewHolder.countText.setTextColor(Color.BLACK);
                viewHolder.nameText.setTextColor(Color.BLACK);
            }
        }

        // Whether the message was sent by the current user, matched against the user's number and
        // id, picks the outgoing or incoming icon and status text.
        boolean isSent = dtMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId());
        if (isSent) {
            viewHolder.statusText.setText(StringIds.history_voice_message);
            viewHolder.icon.setImageResource(DrawableRes.icon_voice_out);
        } else {
            viewHolder.icon.setImageResource(DrawableRes.icon_voice_in);
            viewHolder.statusText.setText(StringIds.history_voice_message_receive);
        }
        return toDisplay;
    }

    /**
     * Opens the screen for the row at the given position. Type 5 records open the blocked calls
     * screen. Type 6 records open the call records screen with the caller, the number the call was
     * sent to and the call's month. Any other record opens the history detail, and a row without a
     * record but with a message switches to that conversation's chat.
     */
    public final void openHistoryItem(int position) {
        AnalyticsLogger.getInstance().logEventWithValue("historyTabView", "clickHistoryItemDetail", 0L);
        CallRecord record = callItems.get(position).getCallRecord();
        if (record != null) {
            if (record.getCallType() == 5) {
                Intent intent = new Intent(activity, BlockedCallsActivity.class);
                activity.startActivity(intent);
            } else if (record.getCallType() == 6) {
                Intent intent = new Intent(activity, CallRecordsActivity.class);
                intent.putExtra("RawPhoneNum", record.getCallId());
                intent.putExtra("callType", 6);
                intent.putExtra("private_number", record.getToGaldeRiaNumber());
                intent.putExtra("this_month_or_last_month", true);
                // The month is passed as a year-month string in "yyyy-MM" form, formatted from the
                // record's start time in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                Date d = new Date(record.getStartTime());
                String ds = sdf.format(d);
                intent.putExtra("QueryMonth", ds);
                activity.startActivity(intent);

            } else {
                HistoryCallItem item = this.callItems.get(position);
                CallHistoryManager.getInstance().openHistoryDetail(item, this.activity);
            }
        } else {
            if (callItems.get(position).getMessage() != null) {
                DTMessage msg = callItems.get(position).getMessage();
                ChatManager.getInstance().changeViewToChat(msg.getConversationUserId(), this.activity);
                // The broadcast lets other components know that the visible view has changed to a
                // chat.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CHAT_VIEW_CHANGED));
            }
        }
    }

    /**
     * Rebuilds callItems from the manager's map and sorts it with HistoryCallItemComparator. When
     * not grouped, every entry is kept. When grouped, only two kinds are added: entries whose key
     * starts with "CALLIN" and whose missed count is nonzero, and voice message entries whose
     * message count is positive.
     */
    public ArrayList<HistoryCallItem> loadCallItems() {
        // Clearing in place keeps the list instance the adapter already returns from getCount and
        // getItem.
        callItems.clear();
        final Map<String, HistoryCallItem> records = CallHistoryManager.getInstance().getHistoryItems();
        Iterator<Map.Entry<String, HistoryCallItem>> iterator = records.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, HistoryCallItem> entry = iterator.next();
            String key = entry.getKey().toString();
            HistoryCallItem item = entry.getValue();
            if ((this.showGrouped) && (item.getMissedCount() != 0) && key.startsWith("CALLIN")) {
                callItems.add(item);
            }

            if ((this.showGrouped) && item.isVoiceMessage()) {
                int messageCount = MessageCounter.getInstance().countMessages(item.getMessage(), false);
                if ((this.showGrouped) && (messageCount > 0)) {
                    callItems.add(item);
                }
            }
            if (!this.showGrouped) {
                callItems.add(item);
            }
        }

        Collections.sort(callItems, new HistoryCallItemComparator());
        TZLog.d(logTag, "mList.size()  " + callItems.size());
        return callItems;
    }

    /**
     * Runs on the main thread when the first-load event arrives. Unregistering first makes sure
     * the refresh is triggered only once, even if more events of this type are posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyModelJ item) {
        TZLog.i(logTag, " receive call history first loaded event");
        EventBus.getDefault().unregister(this);
        loadListener.onRefreshStart();
    }

    /**
     * Caches the row's child views in the row's tag. arrowLayout is looked up but not used by the
     * binding code shown.
     */
    public class HistoryViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView statusText;
        public TextView timeText;
        public TextView countText;
        public LinearLayout arrowLayout;
        public ImageView recordIcon;
        public View rightLayout;
    }
}
