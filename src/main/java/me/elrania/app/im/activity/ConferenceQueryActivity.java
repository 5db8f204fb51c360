/*
 * Fetches the conference list from the server behind a waiting dialog, then hands off to another
 * screen. That is the list screen when at least one conference comes back, or the start screen
 * when none do. It registers with EventBus in onCreate before sending the query, so the
 * ConferenceCallListHolder reply can be delivered, and unregisters in onDestroy. Each reply,
 * whether it succeeds or fails, ends by finishing this activity.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.core.AppInfo;
import app.data.setting.ConferenceCallListHolder;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ConferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.tp.TpClient;

public class ConferenceQueryActivity
        extends DTActivity implements View.OnClickListener
{
    public ConferenceQueryActivity()
    {
    }
    
    public final void saveLocalCache(String[] aLocalCache)
    {
        ConferenceStore.saveConferences(aLocalCache);
    }
    
    public final void openStartActivity()
    {
        Intent intent = new Intent(this, ConferenceStartActivity.class);
        startActivity(intent);
    }
    
    public final void openListActivity(String[] aConferenceInfo, boolean aNeedRefresh)
    {
        Intent intent = new Intent(this, ConferenceListActivity.class);
        intent.putExtra("conference_info", aConferenceInfo);
        intent.putExtra("need_refresh", aNeedRefresh);
        startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_conference_call_query);
        
        showWaitingDialog(StringIds.wait);
        EventBus.getDefault().register(this);
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        cmd.isOwner = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallListHolder holder)
    {
        this.cancelPendingDialog();
        DTConferenceCallListResponse originalEvent = holder.getResponse();
        
        if (originalEvent.getErrCode() == 0 && originalEvent.getResult() == 1)
        {
            AppInfo.getInstance().setInit(false);
            String[] conferences = originalEvent.localCache;
            // A successful but empty list, zero strings, opens the start screen instead and saves
            // nothing to the store.
            if (conferences.length > 0)
            {
                // Saved before the list screen opens, so its later store reloads find the same
                // conferences. False tells it not to query again, since this list is fresh.
                this.saveLocalCache(conferences);
                this.openListActivity(originalEvent.localCache, false);
            }
            else
            {
                this.openStartActivity();
            }
            this.finish();
        }
        else
        {
            Toast.makeText(this, StringIds.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        
    }
}
