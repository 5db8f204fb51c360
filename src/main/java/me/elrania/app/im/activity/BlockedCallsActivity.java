/*
 * Shows blocked-call records grouped by day and lets the user call a blocked number back or clear
 * all records. clearBlockedCalls reloads the list from BlockCallManager on a background thread,
 * then sends message 1 to uiHandler. That message runs loadBlockedCalls, which rebuilds
 * groupTitles and groupItems and refreshes the adapter. The receiver repeats the reload on
 * ACTION_BLOCKED_CALLS_CHANGED and closes the page on ACTION_CLOSE_BLOCKED_CALLS. Tapping a record
 * opens a caller-id menu and places the call with the chosen number.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.call.PstnCallManager;
import app.callhistory.db.DBContactManager;
import app.core.AppInfo;
import app.core.BlockCallManager;
import app.analytics.AnalyticsLogger;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.BlockedCallsAdapter;
import app.util.BroadcastActions;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.datatype.DTBlockCallType;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class BlockedCallsActivity extends DTActivity implements View.OnClickListener {
    
    public ExpandableListView listView;
    public LinearLayout backButton;
    public LinearLayout clearButton;
    public LinearLayout loadingLayout;
    
    /**
     * groupTitles and groupItems are parallel lists: index i in each belongs to the same day. The
     * adapter is built on these same list objects, so loadBlockedCalls clears and refills them in
     * place rather than replacing them.
     */
    public List<String> groupTitles = new ArrayList<String>();
    public List<List<DTBlockCallType>> groupItems = new ArrayList<List<DTBlockCallType>>();
    public BlockedCallsAdapter adapter;
    
    /**
     * Set in onCreate and set to null in onDestroy. The dialogs and the menu read it, so they need
     * the activity still alive.
     */
    public DTActivity activityInstance;
    
    /**
     * Created while the activity is built on the main thread, so it uses the main looper. Message
     * 1 from clearBlockedCalls therefore runs loadBlockedCalls on the UI thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
                loadBlockedCalls();
                break;
            }
        };
    };
    
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A change notice reloads the list from BlockCallManager; despite its name,
            // clearBlockedCalls deletes nothing. The close action also cancels the waiting dialog
            // that clearCallRecords shows.
            if (BroadcastActions.ACTION_BLOCKED_CALLS_CHANGED.equals(intent.getAction())) {
                clearBlockedCalls();
            } else if (BroadcastActions.ACTION_CLOSE_BLOCKED_CALLS.equals(intent.getAction())) {
                cancelPendingDialog();
                finish();
            }
        }
    };
    
    public final void showClearConfirmDialog() {
        CustomDialog.createWithNoteAndTwoButtons(activityInstance, activityInstance.getString(StringIds.clear_blocked_calls_record_title), activityInstance.getString(StringIds.clear_blocked_calls_record_tip), null, 
                activityInstance.getString(StringIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearCallRecords();
            }
        }, activityInstance.getString(StringIds.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    
    /* 打电话时可以选择callerId */
    public final void onCallerIdItemClick (final String parentPhoneNumber, final ContactListItemModel model) {
        // Offers a choice of caller id, then calls parentPhoneNumber with the chosen number as the
        // callback number.
        TZLog.i("BlockedCallsActivity", "clickOnItem");
        
        // Choices are added in this order: unsuspended numbers, then the VoIP number and the
        // getLastMessage value when non-empty, then the anonymous label last. Duplicates are not
        // removed.
        List<String> availablePhoneNumberList = new ArrayList<String>();

        availablePhoneNumberList.addAll(GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers());
        String userVoipNumber = AppInfo.getInstance().getVoipNumber();
        if (!StringUtils.isEmpty(userVoipNumber)) {
            availablePhoneNumberList.add(userVoipNumber);
        }
        String myDefaultCallerId = AppInfo.getInstance().getLastMessage();
        if (!StringUtils.isEmpty(myDefaultCallerId)) {
            availablePhoneNumberList.add(myDefaultCallerId);
        }
        availablePhoneNumberList.add(activityInstance.getString(StringIds.anonymous));
        
        // prettyPhoneNumbers[i] is the formatted form of availablePhoneNumberList.get(i). The menu
        // shows the formatted text, and the selected index picks the raw number.
        String[] prettyPhoneNumbers = new String[availablePhoneNumberList.size()];
        for (int i = 0; i < availablePhoneNumberList.size(); ++i) {
            prettyPhoneNumbers[i] = DtUtil.getFormatedGaldeRiaNumber(availablePhoneNumberList.get(i));
        }
        
        MenuDialogs.showMenuDialog(activityInstance, activityInstance.getResources().getString(StringIds.callerid_title), activityInstance.getResources().getString(StringIds.which_number_to_see),
                prettyPhoneNumbers, null, new MenuDialogs.MenuSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                if (pos < prettyPhoneNumbers.length) {
                    String callbackNumber = availablePhoneNumberList.get(pos);
                    // The anonymous label is replaced by the fixed number "99999999999". The
                    // child-click listener also refuses to call that same value.
                    if (activityInstance.getString(StringIds.anonymous).equals(callbackNumber)) {
                        callbackNumber = "99999999999";
                    }
                    // The callback number is set only around placeCall and reset to null right
                    // after it, so it affects only this call.
                    PstnCallManager.getInstance().setCallbackNumber(callbackNumber);
                    PreCallTestMgr.placeCall(activityInstance, parentPhoneNumber, model);
                    PstnCallManager.getInstance().setCallbackNumber(null);
                }
            }
        });
    }
    
    public final void clearCallRecords() {
        AnalyticsLogger.getInstance().logEventFull("blocked_calls", "blocked_calls_detail_clear", null, 0L);
        showWaitingDialog(StringIds.wait);
        BlockCallManager.getInstance().clearAllBlockCalls();
    }
    
    public final void loadBlockedCalls() {
        ArrayList<DTBlockCallType> blockedCalls = BlockCallManager.getInstance().getBlockCallList();        
        // A null list leaves everything as is, the loading layout included.
        if (blockedCalls == null) {
            return;
        }
        // Records are grouped by their short formatted date. A HashMap keeps no order, so the
        // groups follow no set date order, while records within a group keep the order of the
        // manager's list.
        Map<String, ArrayList<DTBlockCallType>> dateGroupMap = new HashMap<String, ArrayList<DTBlockCallType>>();
        for (DTBlockCallType block : blockedCalls) {
            long timestamp = block.getCallTime();
            String dateTag = TimeUtils.formatDateShort(new Date(timestamp));
            if (dateGroupMap.containsKey(dateTag)) {
                ArrayList<DTBlockCallType> items = dateGroupMap.get(dateTag);
                items.add(block);
            } else {
                ArrayList<DTBlockCallType> items = new ArrayList<DTBlockCallType>();
                items.add(block);
                dateGroupMap.put(dateTag, items);
            }
        }
        
        groupTitles.clear();
        groupItems.clear();
        for (Map.Entry<String, ArrayList<DTBlockCallType>> groupEntry : dateGroupMap.entrySet()) {
            String title = groupEntry.getKey();
            groupTitles.add(title);
            
            ArrayList<DTBlockCallType> items = groupEntry.getValue();
            groupItems.add(items);
        }
        
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        
        // On the first load, all groups are expanded only when there are 5 or fewer; with 6 days
        // of records, all start collapsed. On later loads, only group 0 is expanded, and only when
        // it holds exactly one record.
        if (adapter == null) {
            adapter = new BlockedCallsAdapter(this, groupTitles, groupItems);
            listView.setAdapter(adapter);
            
            // if there are up to five groups, expand them.
            if (groupTitles.size() <= 5) {
                for (int i = 0; i < groupTitles.size(); ++i) {
                    listView.expandGroup(i);
                }
            }
        } else {
            adapter.notifyDataSetChanged();
            // if the first group has only one item, expand it.
            if (groupTitles.size() > 0 && adapter.getChildrenCount(0) == 1) {
                listView.expandGroup(0);
            }
        }
        
        // The click listener is set again on every load, replacing the previous one.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                TZLog.i("BlockedCallsActivity", "onChildClick");

                DTBlockCallType blockCallType = (DTBlockCallType)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (blockCallType != null) {
                    AnalyticsLogger.getInstance().logEventFull("blocked_calls", "blocked_calls_detail_click", null, 0L);
                    String callNumber = blockCallType.getCallerNumber();
                    
                    // Records from the fixed number used for the anonymous choice are consumed
                    // without placing a call.
                    if ("99999999999".equals(callNumber)) {
                        return true;
                    }
                    
                    // The first contact matching the number is passed with it to the caller-id
                    // menu.
                    ContactListItemModel model = DBContactManager.getFirstContactByPhone(callNumber);
                    
                    onCallerIdItemClick(callNumber, model);
                }
                return true;
            }
        });
    }
    
    public final void clearBlockedCalls() {
        // The reload runs off the UI thread and fills BlockCallManager's own list. onPostExecute
        // then hands off to uiHandler, which reads that list in loadBlockedCalls.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                BlockCallManager.getInstance().loadBlockCalls();
                return null;
            }
            
            @Override
            public void onPostExecute(Void result) {
                uiHandler.sendEmptyMessage(1);
            }
        }.execute();
    }
    
    public final void findViews() {
        backButton = (LinearLayout) findViewById(IdRes.blocked_calls_back);
        clearButton = (LinearLayout) findViewById(IdRes.blocked_calls_clear);
        
        loadingLayout = (LinearLayout) findViewById(IdRes.blocked_calls_loading);
        listView = (ExpandableListView) findViewById(IdRes.blocked_calls_listview);
    }
    
    public final void bindClickListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.blocked_calls_back) {
            finish();
        } else if (viewId == IdRes.blocked_calls_clear) {
            showClearConfirmDialog();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutRes2.blocked_calls_activity);
        
        activityInstance = this;
        
        // One receiver with a two-action filter is registered here, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_BLOCKED_CALLS_CHANGED);
        filter.addAction(BroadcastActions.ACTION_CLOSE_BLOCKED_CALLS);
        registerReceiver(receiver, filter);
        
        findViews();
        bindClickListeners();
        // The first load of records goes through the same background reload as later change
        // notices.
        clearBlockedCalls();
        AnalyticsLogger.getInstance().logEventFull("blocked_calls", "blocked_calls_detail_page", null, 0L);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        activityInstance = null;
        
        unregisterReceiver(receiver);
        
        // release the block call list.
        BlockCallManager.getInstance().setBlockCallList(null);
    }
}
