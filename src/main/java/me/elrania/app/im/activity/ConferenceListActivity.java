/*
 * Shows the user's scheduled conferences and keeps the list in step with the server and a local
 * store. The first list comes from intent extras as JSON strings and is split by status into
 * upcoming and history lists. Server replies then replace it: on start when asked, on each timer
 * tick and on NameRecord events. A reload from ConferenceStore happens on every resume after the
 * first. Replies arrive as EventBus events, which are received only between onResume and onPause.
 * Tapping an item opens the detail screen, and an edited conference returned from it is sent as a
 * modify request and cached on success.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.data.setting.ConferenceCallDetailHolder;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.ConferenceCallModifyHolder;
import app.data.setting.ConferenceCallRemindHolder;
import app.data.setting.ConferenceListUpdateEvent;
import app.data.setting.NameRecord;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.ConferenceCallListAdapter;
import app.util.ConferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import me.elrania.app.im.datatype.DTConferenceCallDetailCmd;
import me.elrania.app.im.datatype.DTConferenceCallDetailResponse;
import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyCmd;
import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceListActivity
        extends DTActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
    public ListView conferenceListView;
    public LinearLayout noScheduleLayout;
    public TextView scheduleMeetingButton;
    public TextView instantMeetingButton;
    public LinearLayout backButton;
    public LinearLayout historyButton;
    /**
     * Conferences with status 0 or 1. This is the only list handed to the adapter, and it decides
     * whether the list view or the empty-schedule layout is shown.
     */
    public ArrayList<Conference> upcomingConferences = new ArrayList<Conference>();
    /**
     * Every parsed conference whose status is not 0, 1 or 4. It is passed whole to the history
     * screen.
     */
    public ArrayList<Conference> historyConferences = new ArrayList<Conference>();
    /**
     * Raw JSON strings from the conference_info extra, one conference per element.
     */
    public String[] conferenceInfo;
    /**
     * Id of the conference whose detail screen opens straight after creation when needDetail is
     * set.
     */
    public String startConferenceId;
    public ConferenceCallListAdapter adapter;
    public boolean needRefresh;
    /**
     * False until the first onResume. That first resume skips the store reload because onCreate
     * has already filled the lists from the intent.
     */
    public boolean resumed = false;
    /**
     * True only while a detail request started by an item tap is outstanding. The detail handler
     * ignores replies while it is false, and onPause clears it.
     */
    public boolean waitingForDetail = false;
    public boolean needDetail = false;
    /**
     * Edited conference whose modify request is in flight. The modify handler acts only while this
     * is set, and each branch of that handler clears it.
     */
    public Conference pendingConference;
    public DTTimer refreshTimer;
    
    public ConferenceListActivity()
    {
    }
    
    /**
     * Sorts both lists in place by plan time, then shows the list view if at least one conference
     * is upcoming, otherwise the empty-schedule layout. It does not notify the adapter, so callers
     * that change data do that themselves.
     */
    public final void refreshViews()
    {
        this.sortByPlanTime(this.upcomingConferences);
        this.sortByPlanTime(this.historyConferences);
        
        int visibility = View.VISIBLE;
        if (this.upcomingConferences.size() > 0)
        {
            visibility = View.GONE;
            this.conferenceListView.setVisibility(View.VISIBLE);
        }
        else
        {
            visibility = View.VISIBLE;
            this.conferenceListView.setVisibility(View.GONE);
        }
        this.noScheduleLayout.setVisibility(visibility);
    }
    
    public final void readIntentExtras()
    {
        this.needRefresh = getIntent().getBooleanExtra("need_refresh", false);
        this.conferenceInfo = getIntent().getStringArrayExtra("conference_info");
        needDetail = getIntent().getBooleanExtra("need_detial", false);
        startConferenceId = getIntent().getStringExtra("start_conference_id");
        
        this.parseConferences(this.conferenceInfo);
    }
    
    public final void bindViews()
    {
        this.conferenceListView = (ListView) findViewById(IdRes.conference_call_list);
        this.conferenceListView.setOnItemClickListener(this);
        this.noScheduleLayout = (LinearLayout) findViewById(IdRes.conference_call_no_schedule_layout);
        this.scheduleMeetingButton = (TextView) findViewById(IdRes.conference_call_list_schedule_meeting);
        this.scheduleMeetingButton.setOnClickListener(this);
        this.instantMeetingButton = (TextView) findViewById(IdRes.conference_call_list_instant_meeting);
        this.instantMeetingButton.setOnClickListener(this);
        this.backButton = (LinearLayout) findViewById(IdRes.conference_call_list_back);
        this.backButton.setOnClickListener(this);
        this.historyButton = (LinearLayout) findViewById(IdRes.conference_call_list_history);
        this.historyButton.setOnClickListener(this);
    }
    
    /**
     * Replaces both lists with the conferences parsed from the given JSON strings. A null or empty
     * array returns before clearing, so the current lists stay as they were. Null or empty
     * elements are skipped; for example, three strings with one empty yield at most two
     * conferences.
     */
    public final void parseConferences(String[] aConferenceJsonRep)
    {
        if ((aConferenceJsonRep == null) || (aConferenceJsonRep.length == 0))
            return;
            
        this.upcomingConferences.clear();
        this.historyConferences.clear();
        
        if (aConferenceJsonRep.length > 0)
        {
            for (int i = 0; i < aConferenceJsonRep.length; i++)
            {
                if ((aConferenceJsonRep[i] == null) || (aConferenceJsonRep[i].isEmpty()))
                    continue;
                    
                Conference conference = new Conference();
                conference.parseJson(aConferenceJsonRep[i]);
                // status 0 and 1 are upcoming, 4 is dropped, everything else goes to history
                switch (conference.status)
                {
                    case 0:
                    case 1:
                        this.upcomingConferences.add(conference);
                        break;
                    default:
                        this.historyConferences.add(conference);
                        break;
                    case 4:
                        break;
                }
            }
        }
    }
    
    /**
     * No reply is returned here; it arrives later as a ConferenceCallListHolder event, handled
     * further down.
     */
    public final void queryConferenceList()
    {
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        cmd.isOwner = 3;
        
        TpClient.getInstance().queryConferenceCallList(cmd);
    }
    
    /**
     * Rebuilds the lists from every conference in ConferenceStore, decrypting each stored value
     * before parsing it. Map order does not matter because refreshViews sorts afterwards. An empty
     * store leaves the lists and adapter unchanged. The adapter must already exist, as it does
     * after onCreate.
     */
    public final void loadLocalCache()
    {
        Map<String, ?> map = ConferenceStore.getAllConferences();
        if (map.size() > 0)
        {
            String[] localCache = new String[map.size()];
            int i = 0;
            for (Map.Entry<String, ?> entry : map.entrySet())
            {
                // Stored values are read as String; a value of any other type would fail this
                // cast.
                String v = (String) entry.getValue();
                v = DtUtil.decryptText(v);
                localCache[i++] = v;
            }
            this.parseConferences(localCache);
            
            this.refreshViews();
            this.adapter.setConferences(this.upcomingConferences);
            this.adapter.notifyDataSetChanged();
        }
    }
    
    public final void saveLocalCache(String[] aLocalCache)
    {
        ConferenceStore.saveConferences(aLocalCache);
    }
    
    public final void markListSeen()
    {
        AppInfo.getInstance().updateCanRetry(false);
    }
    
    public final void sortByPlanTime(ArrayList<Conference> conferences)
    {
        Collections.sort(conferences, new Comparator<Conference>() {
            
            @Override
            public int compare(Conference first, Conference second)
            {
                // Ascending by planTime. Equal times return 0.
                return first.planTime > second.planTime ? 1 : (first.planTime < second.planTime ? -1 : 0);
            }
        });
    }
    
    /**
     * Request code 1001 sends this screen's result to the modify branch of onActivityResult.
     */
    public final void openConferenceDetail(String aConferenceId)
    {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra("conference_id", aConferenceId);
        intent.putExtra("need refresh", true);
        startActivityForResult(intent, 1001);
    }
    
    public final void openHistory()
    {
        Intent intent = new Intent(this, ConferenceHistoryActivity.class);
        intent.putExtra("history_info", this.historyConferences);
        startActivity(intent);
    }
    
    /**
     * Sends the conference's fields and its three attendee lists as a modify request behind a
     * waiting dialog. The ConferenceCallModifyHolder handler closes the dialog only if
     * pendingConference was set before this call. A null conference sends nothing and shows no
     * dialog.
     */
    public final void modifyConference(Conference aConference)
    {
        if (aConference == null)
            return;
        showWaitingDialog(StringIds.wait);
        
        DTConferenceCallModifyCmd cmd = new DTConferenceCallModifyCmd();
        cmd.conferenceId = aConference.conferenceId;
        cmd.thmem = aConference.theme;
        cmd.outLine = aConference.outline;
        cmd.planTime = aConference.planTime;
        cmd.remind = aConference.remind;
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.platformType = 1;
        cmd.fromCountryCode = DTSystemContext.getISOCode();
        cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(aConference.elraniaUsers, aConference.phoneUsers, aConference.emailUsers);
        
        TpClient.getInstance().modifyConferenceCall(cmd);
    }
    
    /**
     * Request code 1000: onActivityResult chains a successful schedule result into the detail
     * screen.
     */
    public final void openScheduleActivity(boolean aIsInstant)
    {
        Intent intent = new Intent(this, ConferenceScheduleActivity.class);
        intent.putExtra(ConferenceScheduleActivity.EXTRA_IS_INSTANT, aIsInstant);
        startActivityForResult(intent, 1000);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // A newly scheduled conference opens straight into its detail screen, again with code
            // 1001, so edits made there come back through the next case.
            case 1000:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        Intent intent = new Intent(this, ConferenceDetailActivity.class);
                        intent.putExtra("conference_id", data.getStringExtra("conference_id"));
                        startActivityForResult(intent, 1001);
                    }
                }
                break;
            case 1001:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data != null)
                    {
                        // The edited conference comes back as a serialized extra. It is stored as
                        // pending before the request goes out, so the modify reply can cache it.
                        Conference newData = (Conference) data.getSerializableExtra("reset_data");
                        this.pendingConference = newData;
                        this.modifyConference(this.pendingConference);
                    }
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        
        if (id == IdRes.conference_call_list_back)
        {
            finish();
        }
        else if (id == IdRes.conference_call_list_schedule_meeting)
        {
            this.openScheduleActivity(false);
        }
        else if (id == IdRes.conference_call_list_instant_meeting)
        {
            this.openScheduleActivity(true);
        }
        else if (id == IdRes.conference_call_list_history)
        {
            this.openHistory();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logEventFull("conference", "conference_main", null, 0L);
        setContentView(LayoutRes2.activity_conference_call_list);
        
        this.bindViews();
        // Extras are read after the views are bound and before refreshViews, because they fill the
        // lists that decide which layout is visible.
        this.readIntentExtras();
        this.refreshViews();
        
        adapter = new ConferenceCallListAdapter(this, upcomingConferences);
        conferenceListView.setAdapter(adapter);
        
        // The server is queried here only when the caller asks for it. Otherwise the intent data
        // stays on screen until the timer or another event triggers a query.
        if (this.needRefresh)
            this.queryConferenceList();
        if (needDetail)
        {
            openConferenceDetail(startConferenceId);
        }
        
        // re-query the conference list every ten minutes
        refreshTimer = new DTTimer(10 * 60 * 1000L, true, new DTTimer.OnTimerListener() {
            
            @Override
            public void onTimer(DTTimer timer)
            {
                refreshList(ConferenceListActivity.this);
            }
        });
        refreshTimer.start();
        
        markListSeen();
    }
    
    /**
     * Static entry point used by the timer callback; it runs the same server query as
     * queryConferenceList.
     */
    public static void refreshList(ConferenceListActivity ref)
    {
        ref.queryConferenceList();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Stopping the timer here keeps it from querying after the screen is gone.
        if (this.refreshTimer != null)
        {
            this.refreshTimer.stop();
            this.refreshTimer = null;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceListUpdateEvent event)
    {
        this.adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Details are looked up in ConferenceStore by id. A server request is made only when
        // nothing is cached, and the detail handler then opens the screen once the reply has been
        // stored.
        Conference c = (Conference) this.adapter.getItem(position);
        String cache = ConferenceStore.getConference(c.conferenceId);
        
        if (cache == null || cache.isEmpty())
        {
            showWaitingDialog(StringIds.wait);
            waitingForDetail = true;
            DTConferenceCallDetailCmd cmd = new DTConferenceCallDetailCmd();
            cmd.conferenceId = c.conferenceId;
            TpClient.getInstance().queryConferenceCallDetail(cmd);
        }
        else
        {
            openConferenceDetail(c.conferenceId);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        
        // Clearing the flag means a detail reply that arrives after the user has left is ignored,
        // rather than opening the detail screen later.
        this.waitingForDetail = false;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        // The first resume follows onCreate, which already showed the intent data. Each later
        // resume reloads from the store, which the detail and modify flows may have changed.
        if (this.resumed == true)
        {
            this.loadLocalCache();
        }
        else
        {
            this.resumed = true;
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallRemindHolder holder)
    {
        this.cancelPendingDialog();
        DTRestCallBase originalEvent = holder.getResponse();
        
        // Error code 0 together with result 1 is the success test used by every response handler
        // in this class.
        if (originalEvent.getErrCode() == 0 && originalEvent.getResult() == 1)
            Toast.makeText(this, StringIds.conference_call_remind_success, Toast.LENGTH_SHORT)
                    .show();
        else
            Toast.makeText(this, StringIds.conference_call_remind_error, Toast.LENGTH_SHORT).show();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallListHolder holder)
    {
        DTConferenceCallListResponse originalEvent = holder.getResponse();
        
        if (originalEvent.getErrCode() == 0 && originalEvent.getResult() == 1)
        {
            // The raw strings are saved before parsing, so the store, and any later loadLocalCache
            // call, reflects the last successful server list.
            this.saveLocalCache(originalEvent.localCache);
            this.parseConferences(originalEvent.localCache);
            this.refreshViews();
            // Creates the adapter here if it has not been made yet; otherwise the existing one is
            // given the new upcoming list.
            if (this.adapter == null)
            {
                adapter = new ConferenceCallListAdapter(this, upcomingConferences);
                conferenceListView.setAdapter(adapter);
            }
            else
            {
                this.adapter.setConferences(this.upcomingConferences);
                this.adapter.notifyDataSetChanged();
            }
        }
        else
        {
            Toast.makeText(this, StringIds.conference_call_get_list_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameRecord record)
    {
        // A NameRecord event only triggers a fresh list query; nothing in the event is read.
        this.queryConferenceList();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallDetailHolder holder)
    {
        // Detail replies not started by an item tap on this screen are ignored.
        if (this.waitingForDetail == false)
            return;
        this.waitingForDetail = false;
        this.cancelPendingDialog();
        DTConferenceCallDetailResponse originalEvent = holder.getResponse();
        
        if (originalEvent.getErrCode() == 0 && originalEvent.getResult() == 1)
        {
            // Caching the detail first means a second tap on the same item opens the detail screen
            // directly, with no request.
            ConferenceStore.putConference(originalEvent.conferenceId, originalEvent.localCache);
            this.openConferenceDetail(originalEvent.conferenceId);
        }
        else
        {
            Toast.makeText(this, StringIds.conference_call_get_detail_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallModifyHolder holder)
    {
        // With no pending edit, the reply is not for this screen's request, so the dialog is left
        // open.
        if (pendingConference == null)
            return;
        this.cancelPendingDialog();
        DTConferenceCallModifyResponse originalEvent = holder.getResponse();
        
        if (originalEvent.getErrCode() == 0 && originalEvent.getResult() == 1)
        {
            ConferenceStore
                    .putConference(pendingConference.conferenceId, pendingConference.getJson());
            // Reloading the whole store after caching the edit rebuilds both lists and re-sorts
            // them by the possibly changed plan time.
            this.loadLocalCache();
            this.pendingConference = null;
        }
        else if (originalEvent.getErrCode() == 2503)
        {
            this.pendingConference = null;
            Toast.makeText(
                    this,
                    getString(StringIds.conference_call_schedule_max_attendees_response,
                            originalEvent.maxAttendees), Toast.LENGTH_SHORT).show();
        }
        else
        {
            this.pendingConference = null;
            Toast.makeText(this, StringIds.conference_call_modify_error, Toast.LENGTH_SHORT).show();
        }
    }
}
