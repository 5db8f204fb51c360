/*
 * Lists talk sessions from TalkManager through a TalkSessionAdapter and lets the user open, delete
 * or start a session. The "ComeFrom" argument picks the layout: "main" shows the bottom bar and
 * hides the up button, while "talking" hides the bottom bar and shows the up button, plus an empty
 * hint when there are no sessions. The fragment is subscribed to EventBus while its view exists,
 * reloading on TalkChangedEvent and redrawing on SessionUpdateEvent. A refresh flag set before the
 * view exists is kept and handed to the adapter when it is built.
 */
package me.elrania.app.im.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.talk.TalkSession;
import app.core.ChatManager;
import app.talk.TalkManager;
import app.talk.TalkSessionAdapter;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.dialog2.CustomDialog;
import app.data.setting.ExtraModel;
import app.data.setting.SessionUpdateEvent;
import app.data.setting.TalkChangedEvent;

import java.util.ArrayList;

import me.elrania.app.im.activity.TalkSelectMemberActivity;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Use the {@link TalkSessionListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TalkSessionListFragment extends Fragment implements View.OnClickListener {

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TalkSessionListFragment.
     */
    public static TalkSessionListFragment newInstance(String param1, String param2) {
        TalkSessionListFragment fragment = new TalkSessionListFragment();
        Bundle args = new Bundle();
        // Stored under "ComeFrom", the key that onCreate reads into comeFrom to choose the layout.
        args.putString("ComeFrom", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the flag passed to updateAdapterFlag while no adapter exists yet; onCreateView passes
     * it to the adapter's constructor.
     */
    public boolean pendingRefresh;
    public TextView startNewText;
    public ListView listView;
    public TextView emptyText;
    public ImageButton upButton;

    /**
     * When an adapter exists, the flag goes straight to loadSessions and the list is redrawn.
     * Before onCreateView it is only stored, so an early call still takes effect once the adapter
     * is created.
     */
    public void updateAdapterFlag(boolean pendingRefresh) {
        if (adapter != null) {
            adapter.loadSessions(pendingRefresh);
            adapter.notifyDataSetChanged();
        } else {
            this.pendingRefresh = pendingRefresh;
        }
    }

    public String comeFrom;
    public OnUpClickListener upClickListener;

    public TalkSessionAdapter adapter;

    public TalkSessionListFragment() {
        // Required empty public constructor
    }

    /**
     * Callback that the host supplies to handle the up button, which gets its click listener only
     * in the "talking" layout.
     */
    public interface OnUpClickListener {
        public void onUpClick();

    }

    public void setUpClickListener(OnUpClickListener listener) {
        upClickListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comeFrom = getArguments().getString("ComeFrom");
            getArguments().getString("param2");
        }
        AnalyticsLogger.getInstance().logEventFull("Talk", "session_list_fragment_opened", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes2.fragment_talk_session_list, container, false);
        startNewText = (TextView) view.findViewById(IdRes.tv_start_new);
        listView = (ListView) view.findViewById(IdRes.talk_listview);
        emptyText = (TextView) view.findViewById(IdRes.tv_pre_empty);
        upButton = (ImageButton) view.findViewById(IdRes.ib_up);
        View bottomLayout = view.findViewById(IdRes.rl_bottom);
        View dividedLine = view.findViewById(IdRes.v_divider_top);
        // Any comeFrom other than "main" or "talking", including null, leaves the visibilities as
        // the layout file sets them.
        if ("main".equals(comeFrom)) {
            emptyText.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (("talking").equals(comeFrom)) {
            bottomLayout.setVisibility(View.GONE);
            dividedLine.setVisibility(View.GONE);
            upButton.setVisibility(View.VISIBLE);
            upButton.setOnClickListener(this);
            ArrayList<TalkSession> sessions = TalkManager.getInstance().getSessions();
            // A null session list and an empty one both show the empty hint.
            if (sessions == null || sessions.isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        adapter = new TalkSessionAdapter(getActivity(), pendingRefresh);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        startNewText.setOnClickListener(this);
        // Registering here and unregistering in onDestroyView ties event delivery to the view's
        // lifetime, so the handlers run only while the list view exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> objects, View view, int position, long l) {
            // position indexes the adapter directly and a null item is skipped; a group session
            // opens a group talk chat and any other opens a one-to-one talk chat, both keyed by
            // the session id.
            TalkSession session = (TalkSession) adapter.getItem(position);
            if (session != null) {
                if (session.isGroup()) {
                    ChatManager.getInstance().startGroupTalkChat(session.getSessionId(), getActivity());
                } else {
                    ChatManager.getInstance().startTalkChat(session.getSessionId(), getActivity());
                }
            }
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The menu has one entry, so the only choice is delete and which is never checked.
            String[] popMenuItems = new String[]{getString(StringIds.delete)};
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setTitle(getString(StringIds.info));
            builder.setItems(popMenuItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is fetched again at click time using the captured position, because
                    // the dialog outlives the long-press call.
                    TalkSession session = (TalkSession) adapter.getItem(position);
                    if (session != null) {
                        TalkManager.getInstance().deleteSession(session.getSessionId());
                        adapter.reloadSessions();
                        adapter.notifyDataSetChanged();
                        // When the deletion leaves no sessions, an ExtraModel is posted on the
                        // default EventBus; the count is read after the reload, so it already
                        // reflects the deletion.
                        if (adapter.getCount() <= 0) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ExtraModel());
                        }

                    }
                }
            });
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            builder.showDialog().setCanceledOnTouchOutside(true);
            return true;
        }
    };


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.tv_start_new) {
            AnalyticsLogger.getInstance().logEventFull("Talk", "start_select_member_from_session_list_fragment", null, 0L);
            Intent intent = new Intent(getActivity(), TalkSelectMemberActivity.class);
            // Unlike the empty-state entry, this start sets extra_create_new to true; the result
            // for request code 1010 goes to the host activity.
            intent.putExtra("extra_create_new", true);
            getActivity().startActivityForResult(intent, 1010);

        } else if (id == IdRes.ib_up) {
            if (upClickListener != null) {
                upClickListener.onUpClick();
            }

        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalkChangedEvent event) {
        adapter.reloadSessions();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the existing rows on each resume without reloading them from TalkManager.
            adapter.notifyDataSetChanged();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SessionUpdateEvent event) {
        adapter.notifyDataSetChanged();
    }
}
