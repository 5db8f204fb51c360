/*
 * Fetches the user's check-in history through CheckinManager and shows check-ins and level changes
 * as one time-ordered list, with earned and purchased credit totals below it. onCreate binds every
 * view before loadCheckinHistory sends the request, because the asynchronous callback writes to
 * those views. The callback turns both record lists into UserCheckinHistory entries in
 * historyList, sorts them, and hands them to the adapter. It then shows whichever total rows apply
 * and pads the list to match.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.CheckinHistoryAdapter;
import app.checkin.CheckinManager;
import app.util.TimeUtils;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.datatype.UserCheckinHistory;
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse;
import me.syvovik.app.im.datatype.UserCheckinRecord;
import me.syvovik.app.im.datatype.UserLevelChangedRecord;

public class CheckinHistoryActivity extends DTActivity implements View.OnClickListener {

    /**
     * Each successful response appends to this list. Existing entries are not replaced, and the
     * same list object is passed to the adapter.
     */
    public ArrayList<UserCheckinHistory> historyList = new ArrayList<UserCheckinHistory>();
    public ListView listView;
    public LinearLayout backLayout;
    public LinearLayout earnCreditsLayout;
    public LinearLayout purchasedCreditsLayout;
    public TextView earnSumCreditsView;
    public TextView purchasedSumCreditsView;
    /**
     * Used as scratch while building entries. Each pass of the loops stores a new object here
     * before adding it to historyList.
     */
    public UserCheckinHistory currentHistory;
    public CheckinHistoryAdapter adapter;
    public String creditsFormat;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_checkin_history);
        
        this.onActivityChanged(this);
        
        // Later filled in the callback, with the one-decimal earned total as its only argument.
        creditsFormat = getResources().getString(StringIds.checkin_level_sum_credits);
        earnSumCreditsView = (TextView) findViewById(IdRes.earn_sum_credits_sevenday);
        purchasedSumCreditsView = (TextView) findViewById(IdRes.purchased_sum_credits_sevenday);
        earnCreditsLayout = (LinearLayout) findViewById(IdRes.earn_sum_credits);
        purchasedCreditsLayout = (LinearLayout) findViewById(IdRes.purchased_sum_credits);
        listView = (ListView) findViewById(IdRes.list_view);
        backLayout = (LinearLayout) findViewById(IdRes.checkin_back);
        backLayout.setOnClickListener(this);
        
        // Called last, so the views the callback touches are already bound.
        loadCheckinHistory();
    } 

    public void loadCheckinHistory() {
        CheckinManager.requestCheckinHistory(new CheckinManager.HistoryCallback() {
            @Override
            public void onResponse(final DTGetUserCheckinHistoryResponse response) {
                // When the response is null or carries a nonzero error code, the list, totals and
                // padding stay as the layout set them.
                if(response == null || response.getErrCode() != 0) {
                    return;
                }
                
                for(UserCheckinRecord record : response.userCheckinRecordList) {
                    currentHistory = new UserCheckinHistory();
                    // Type 0 marks a check-in entry, and only these carry earnedCredits.
                    currentHistory.type = 0;
                    currentHistory.timezone = record.timezone;
                    currentHistory.checkinTime = record.checkinTime;
                    currentHistory.earnedCredits = record.earnedCredits;
                    
                    historyList.add(currentHistory);
                }
                
                for(UserLevelChangedRecord record : response.userLevelChangedRecordList) {
                    currentHistory = new UserCheckinHistory();
                    // Type 1 marks a level change. Its changedTime goes into checkinTime, so the
                    // sort orders both kinds by one field.
                    currentHistory.type = 1;
                    currentHistory.timezone = record.timezone;
                    currentHistory.checkinTime = record.changedTime;
                    currentHistory.changedType = record.changedType;
                    currentHistory.newLevel = record.currentLevel;
                    
                    historyList.add(currentHistory);
                }
                
                //sort the list by time to make check in history and level changed history in order
                Collections.sort(historyList, new Comparator<UserCheckinHistory>() {
                    @Override
                    public int compare(UserCheckinHistory lhs, UserCheckinHistory rhs) {
                        long time1 = lhs.checkinTime;
                        long time2 = rhs.checkinTime;
                        // Sorts ascending, oldest first, and compares the longs directly instead
                        // of subtracting them. For example, 100 against 200 gives -1.
                        // Collections.sort is stable, so on equal times a check-in stays ahead of
                        // a level change added later.
                        return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
                    }
                });
                
                // The totals use one decimal in the app locale: 12.5 gives "12.5" and 3 gives
                // "3.0", with a comma separator in some locales.
                earnSumCreditsView.setText(String.format(creditsFormat, String.format(TimeUtils.getAppLocale(), "%.1f", response.earnedCredits)));
                purchasedSumCreditsView.setText(getResources().getString(StringIds.checkin_level_sum_purchased_credits, String.format(TimeUtils.getAppLocale(), "%.1f", response.purchasedCredits)));
                adapter = new CheckinHistoryAdapter(CheckinHistoryActivity.this, historyList);
                listView.setAdapter(adapter);
                
                // An UNSPECIFIED spec lets the row report its natural height even while hidden,
                // and that height then sizes the list padding.
                int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                earnCreditsLayout.measure(specSize, specSize);
                int height = earnCreditsLayout.getMeasuredHeight();
                
                // The bottom padding keeps the last list items clear of the total rows. For a row
                // height of 30 px, both totals give 120 px, and a single total gives 60 px. When
                // neither total is positive, the padding and visibility stay unchanged.
                if(response.earnedCredits > 0 && response.purchasedCredits > 0) {
                    listView.setPadding(0, 0, 0, height * 4);
                    earnCreditsLayout.setVisibility(View.VISIBLE);
                    purchasedCreditsLayout.setVisibility(View.VISIBLE);
                } else if(response.earnedCredits > 0 && response.purchasedCredits <= 0) {
                    listView.setPadding(0, 0, 0, height * 2);
                    earnCreditsLayout.setVisibility(View.VISIBLE);
                } else if(response.earnedCredits <= 0 && response.purchasedCredits > 0) {
                    listView.setPadding(0, 0, 0, height * 2);
                    purchasedCreditsLayout.setVisibility(View.VISIBLE);
                }
            }
                
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == IdRes.checkin_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onPause() {
       super.onPause(); 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback set up by requestCheckinHistory once the activity is gone, since
        // that callback writes to this activity's views.
        CheckinManager.clearHistoryCallback();
    }
}
