/*
 * Shows a name-sorted list of groups built from two sources: ContactDataMgr groups and
 * GroupServiceManager groups in the contact list. The list is rebuilt on every resume and whenever
 * a group list or group info update broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy; the back view finishes the screen.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.core.ContactDataMgr;
import app.group.GroupServiceManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.sort.GroupNameComparator;
import app.ui.adapter.GroupListAdapter;
import app.util.BroadcastActions;

import java.util.ArrayList;
import java.util.Collections;

import me.syvovik.app.im.log.TZLog;

public class GroupActivity extends DTActivity implements View.OnClickListener {
    public final static String TAG = GroupActivity.class.getSimpleName();
    public ListView contactListView;
    public GroupListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_group);

        contactListView = (ListView) findViewById(IdRes.activity_group_lv);

        // The adapter starts empty; the first fill comes from onResume.
        adapter = new GroupListAdapter(this, new ArrayList<>());

        contactListView.setAdapter(adapter);

        findViewById(IdRes.activity_group_back).setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(BroadcastActions.GROUP_LIST_UPDATED);
        intentFilter.addAction(BroadcastActions.GROUP_INFO_UPDATED);

        registerReceiver(contactsReceiver, intentFilter);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(contactsReceiver);
    }

    public BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(TAG, "receiver intent " + intent.getAction());
            if (intent.getAction().equals(BroadcastActions.GROUP_LIST_UPDATED) ||
                    intent.getAction().equals(BroadcastActions.GROUP_INFO_UPDATED)) {
                loadContacts();
            }
        }
    };

    /**
     * The two sources are concatenated without removing duplicates, sorted with
     * GroupNameComparator, and then pushed into the adapter before it is notified.
     */
    public final void loadContacts() {
        ArrayList all = new ArrayList<>();
        all.addAll(ContactDataMgr.getInstance().getGroups());
        all.addAll(GroupServiceManager.getInstance().getGroupsInContactList());
        Collections.sort(all, new GroupNameComparator());

        adapter.resetData(all);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContacts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.activity_group_back) {
            finish();
        }
    }
}
