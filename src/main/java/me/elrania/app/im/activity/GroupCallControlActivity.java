/*
 * Shows the participants of one ongoing call in a list and keeps the list current while the screen
 * is open. The call is found through CallManager by the "callId" extra, and the activity registers
 * itself as the participant listener of that call's participants manager. onDestroy removes that
 * registration. The back and done buttons both just close the screen.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.call.CallManager;
import app.call.ParticipantListener;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.DebugLogger;

import me.elrania.app.im.adapter.GroupCallControlAdapter;
import me.elrania.app.im.call.DTCall;

public class GroupCallControlActivity extends DTActivity implements ParticipantListener{
    public ListView listView;
    public GroupCallControlAdapter adapter;
    public LinearLayout backLayout;
    public LinearLayout doneLayout;
    public DTCall call;

    public final void initViews() {
        listView = (ListView) this.findViewById(IdRes.group_call_control_list);
        String callId = getIntent().getStringExtra("callId");
        DTCall tmpCall = CallManager.getInstance().findCallById(callId);
        // When no call matches the id, no adapter is set and call stays null, so onDestroy has
        // nothing to unregister.
        if (tmpCall != null) {
            call = tmpCall;
            if (call.getCallParticipantsManager() != null) {
                call.getCallParticipantsManager().setParticipantListener(this);
            }
            adapter = new GroupCallControlAdapter(tmpCall);
            listView.setAdapter(adapter);
        }
        backLayout = (LinearLayout) this.findViewById(IdRes.group_call_control_back);
        doneLayout = (LinearLayout) this.findViewById(IdRes.group_call_control_done);
    }

    public final void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onParticipantsChanged() {
        // Called by the participants manager this activity registered with; it makes the list
        // redraw from the adapter's data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_group_call_control);
        onActivityChanged(this);
        initViews();
        setListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLogger.logObject("mCurrentCall should not be null", call);
        if (call != null) {
            if (call.getCallParticipantsManager() != null) {
                // Clearing the listener stops the participants manager from calling into this
                // destroyed activity.
                call.getCallParticipantsManager().setParticipantListener(null);
            }
        }
    }
}
