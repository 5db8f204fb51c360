/*
 * Lists past conferences passed in by the caller, opens a conference's detail screen on tap, and
 * removes entries after a delete. The list arrives once in onCreate as the "history_info" extra.
 * refreshHistoryList switches between the list and an empty-state layout, and creates the adapter
 * on the first refresh that finds entries; onResume triggers that refresh. Delete results arrive
 * as ConferenceCallDeleteHolder events on the main thread through EventBus, registered in onCreate
 * and unregistered in onDestroy. A detail screen that returns OK under request 1001 also removes
 * its conference.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.adapter.ConferenceCallListAdapter;
import app.data.setting.ConferenceCallDeleteHolder;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ConferenceStore;

import java.util.ArrayList;

import me.elrania.app.im.datatype.conference.Conference;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceHistoryActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    public LinearLayout backLayout;
    public LinearLayout noHistoryLayout;
    public ListView historyListView;
    public ArrayList<Conference> historyList;
    public ConferenceCallListAdapter historyAdapter;

    public final void loadHistory() {
        historyList = (ArrayList<Conference>) getIntent().getSerializableExtra("history_info");
    }

    public final void initViews() {
        historyListView = (ListView) findViewById(IdRes.conference_call_history_list);
        historyListView.setOnItemClickListener(this);
        noHistoryLayout = (LinearLayout) findViewById(IdRes.conference_call_no_history_layout);
        backLayout = (LinearLayout) findViewById(IdRes.conference_call_history_back);
        backLayout.setOnClickListener(this);
    }

    /**
     * Reuses the adapter when one exists and only swaps in the data. While the list is empty, no
     * adapter is made.
     */
    public final void refreshHistoryList() {
        if (historyList.size() > 0) {
            historyListView.setVisibility(View.VISIBLE);
            noHistoryLayout.setVisibility(View.GONE);

            if (historyAdapter != null) {
                historyAdapter.setConferences(historyList);
                historyAdapter.notifyDataSetChanged();
            } else {
                historyAdapter = new ConferenceCallListAdapter(ConferenceHistoryActivity.this, historyList);
                historyListView.setAdapter(historyAdapter);
            }
        } else {
            historyListView.setVisibility(View.GONE);
            noHistoryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the detail screen without waiting for a result, unlike onItemClick.
     */
    public final void openConferenceDetail(String conferenceId) {
        Intent intent = new Intent(ConferenceHistoryActivity.this, ConferenceDetailActivity.class);
        intent.putExtra("need refresh", false);
        intent.putExtra("conference_id", conferenceId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removes the first entry whose id matches. Breaking right after remove avoids a
        // ConcurrentModificationException from the for-each loop.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String conferenceId = data.getStringExtra("conference_id");
                    for (Conference conference : historyList) {
                        if (conference.conferenceId.equals(conferenceId)) {
                            historyList.remove(conference);
                            break;
                        }
                    }
                    refreshHistoryList();
                }
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String conferenceId = data.getStringExtra("conference_id");
                    openConferenceDetail(conferenceId);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.conference_call_history_back) {
                finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_conference_call_history);
        initViews();
        loadHistory();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallDeleteHolder holder) {
        cancelPendingDialog();
        DTRestCallBase response = holder.getResponse();
        // Success needs both error code 0 and result 1. The adapter's selected position names the
        // entry to delete. Its status is set to 4 and its JSON saved to ConferenceStore before it
        // leaves the list and its unread mark is cleared.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            int position = historyAdapter.getSelectedPosition();
            if (position > -1) {
                Conference conference = historyList.get(position);
                conference.status = 4;
                ConferenceStore.putConference(conference.conferenceId, conference.getJson());
                historyList.remove(conference);
                ConferenceStore.removeUnread(conference.conferenceId);
            }
            refreshHistoryList();
        } else {
            // On failure the entry stays in the list and only the adapter's selection is cleared.
            historyAdapter.setSelectedPosition(-1);
            Toast.makeText(this, StringIds.conference_call_delete_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conference conference = (Conference) historyAdapter.getItem(position);

        Intent intent = new Intent(ConferenceHistoryActivity.this, ConferenceDetailActivity.class);
        intent.putExtra("conference_id", conference.conferenceId);
        intent.putExtra("need refresh", false);
        this.startActivityForResult(intent, 1001);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds or refreshes the list every time the screen returns. This also covers the first
        // display after onCreate.
        refreshHistoryList();
    }
}
