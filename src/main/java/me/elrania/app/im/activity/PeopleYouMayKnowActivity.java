/*
 * Shows the follower list through a FollowerListAdapter and keeps it current from two sources:
 * system broadcasts registered in onCreate and EventBus events carrying a LongValueHolder.
 * Follower-info and list-change broadcasts reload the adapter, or close the screen once no valid
 * followers remain. Accept-friend results show a toast. On success the accepted user is also
 * removed from the local store, the in-memory list and multi-device sync, and a list-changed
 * broadcast is sent. Both registrations made in onCreate are undone in onDestroy.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.ui.adapter.FollowerListAdapter;
import app.data.setting.LongValueHolder;
import app.followlist.FollowListManager;
import app.followlist.FollowerDbHelper;
import app.core.MultipleDeviceSyncManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PeopleYouMayKnowActivity extends DTActivity implements View.OnClickListener {

    public static final String TAG = PeopleYouMayKnowActivity.class.getSimpleName();
    public ListView listView;
    public FollowerListAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_people_you_may_know);

        listView = (ListView) findViewById(IdRes.activity_people_you_may_know_lv);
        adapter = new FollowerListAdapter(this);

        listView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.FOLLOWER_INFO_UPDATED);
        filter.addAction(BroadcastActions.FOLLOWER_LIST_CHANGED);
        filter.addAction(BroadcastActions.ACCEPT_FRIEND_SUCCESS);
        filter.addAction(BroadcastActions.ACCEPT_FRIEND_FAILED);
        // The receiver field is set when the object is constructed, before onCreate runs, so it is
        // non-null here. It must be unregistered in onDestroy or Android reports a leaked
        // receiver.
        this.registerReceiver(this.receiver, filter);

        EventBus.getDefault().register(this);
        findViewById(IdRes.activity_people_you_may_know_back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.receiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.activity_people_you_may_know_back) {
            finish();
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(TAG, "mReceiverForContact..." + intent.getAction());
            if (intent.getAction().equals(BroadcastActions.FOLLOWER_INFO_UPDATED) || intent.getAction().equals(BroadcastActions.FOLLOWER_LIST_CHANGED)) {
                // Any dialog the adapter shows is dismissed first, including when the screen then
                // finishes.
                adapter.dismissDialog();
                // An empty valid list closes the screen instead of showing an empty list.
                if (FollowListManager.getInstance().getValidFollowListForUI().size() > 0) {
                    adapter.reloadFollowers();
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }
            } else if (intent.getAction().equals(BroadcastActions.ACCEPT_FRIEND_SUCCESS)) {
                cancelPendingDialog();
                Toast.makeText(PeopleYouMayKnowActivity.this, StringIds.friend_accept_success, Toast.LENGTH_SHORT).show();
                adapter.reloadFollowers();
                adapter.notifyDataSetChanged();

                // 0 is the default when the extra is absent, so a missing id skips the cleanup
                // below while the toast and reload still happen.
                long userId = intent.getLongExtra("extra_userid", 0L);
                if (userId != 0L) {
                    ArrayList<String> idList = new ArrayList<String>();
                    idList.add(String.valueOf(userId));
                    // The user is dropped from the database, from FollowListManager's list and
                    // through multi-device sync, in that order.
                    FollowerDbHelper.deleteFollowers(idList);
                    FollowListManager.getInstance().removeFollower(userId);
                    MultipleDeviceSyncManager.getInstance().syncFollowListOperate(String.valueOf(userId), true);

                    // This is sent application-wide, so this same receiver gets it. The
                    // FOLLOWER_LIST_CHANGED branch above then reloads again, or finishes if that
                    // was the last follower.
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOWER_LIST_CHANGED));
                }
            } else if (intent.getAction().equals(BroadcastActions.ACCEPT_FRIEND_FAILED)) {
                cancelPendingDialog();
                Toast.makeText(PeopleYouMayKnowActivity.this, StringIds.friend_accept_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongValueHolder entity) {
        // Each follower in the shared list whose userID equals the event value gets inviteStatus
        // 2. The adapter reloads once per match, and no match means no refresh.
        List<DTFollowerInfo> followers = FollowListManager.getInstance().getValidFollowListForUI();
        for (DTFollowerInfo follower : followers) {
            if (follower.userID == entity.getValue()) {
                follower.inviteStatus = 2;
                adapter.reloadFollowers();
                adapter.notifyDataSetChanged();
            }
        }
    }

}
