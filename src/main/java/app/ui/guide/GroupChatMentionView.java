/*
 * A panel for picking a group member to @-mention. It lists the conversation's members, filters
 * them by a typed keyword on a background executor, and reports the chosen member's name and user
 * id to a MemberSelectListener. At most one filter task runs while at most one waits. Each
 * keystroke replaces the waiting task, and when a running task's result is applied on the main
 * thread, the waiting one is started. isSearching, filterTask, pendingFilterTask and
 * filteredMembers are shared by the text watcher, the tasks and the click handler.
 */
package app.ui.guide;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.RawConversationMember;
import app.resources.AnimationResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.GroupMemberAdapter;
import app.util.MessageTools;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;

/**
 * 群聊 @ 成员选择列表
 */
public class GroupChatMentionView extends FrameLayout {

    public Conversation conversation;
    public ListView listView;
    public GroupMemberAdapter adapter;
    public MemberSelectListener memberSelectListener;

    public GroupMemberAdapter searchAdapter;
    /**
     * Written on the executor thread in MemberFilterTask.run and read on the main thread by the
     * click handler.
     */
    public ArrayList<ConversationMember> filteredMembers;

    public boolean isSearching = false;
    /**
     * The task currently running, or null when none is running.
     */
    public MemberFilterTask filterTask;
    /**
     * The newest keyword's task, waiting for the running one to finish.
     */
    public MemberFilterTask pendingFilterTask;

    public GroupChatMentionView(Context context) {
        super(context);

        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes2.activity_groupchat_at_menbers, this);

        listView = (ListView) findViewById(IdRes.listview);
        adapter = new GroupMemberAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(IdRes.iv_search_back).setVisibility(GONE);

        EditText searchEditText = (EditText) findViewById(IdRes.search_contact_edit);
        searchEditText.addTextChangedListener(searchWatcher);

        findViewById(IdRes.v_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (memberSelectListener != null) {
                    memberSelectListener.onCancel();
                }
            }
        });
    }

    public void hide() {
        this.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimationResIds.push_down_out);
        startAnimation(animation);
    }

    /**
     * The search and click paths dereference conversation, so it must be set before either is
     * used. A null value leaves the adapter unchanged.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            adapter.updateFromGroup(conversation);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnMemberSelecteListener(MemberSelectListener listener) {
        memberSelectListener = listener;
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ConversationMember member = null;
            // the filtered list only backs the list while a search is active
            if (isSearching && filteredMembers != null && !filteredMembers.isEmpty()) {
                member = filteredMembers.get(position);
            } else {
                member = conversation.getMembers().get(position);
            }
            int type = conversation.getConversationType();
            String finalUid = member.getUserId();
            // When ResultCodes.isTypeFiveToSeven accepts the type, the member is cast to
            // RawConversationMember and its source raw id is used for the name lookup. The
            // listener still receives getUserId.
            if (ResultCodes.isTypeFiveToSeven(type)) {
                finalUid = ((RawConversationMember) member).getSrcRawId();
            }
            String senderNick = MessageTools.getSenderName(conversation.getConversationType(), conversation.getConversationId(), finalUid);
            hide();

            if (memberSelectListener != null) {
                memberSelectListener.onMemberSelected(senderNick, member.getUserId());
            }
        }
    };

    public TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String keyword = s.toString();
            keyword = keyword.trim();
            // The keyword is trimmed and lowercased with Locale.US, and names are lowercased the
            // same way, so matching ignores case. For example, "  Ann " becomes "ann" and matches
            // "Joanna".
            keyword = keyword.toLowerCase(Locale.US);

            if (keyword.isEmpty()) {
                // Clearing the search restores the full adapter. A task that is still running sees
                // isSearching false on the main thread and drops its result.
                isSearching = false;
                filterTask = null;
                pendingFilterTask = null;
                filteredMembers = null;
                listView.setAdapter(adapter);
            } else {
                isSearching = true;
                // A new task replaces any waiting one, so only the latest keyword waits. For
                // example, typing "a", "an", "ann" while "a" runs queues "an", then replaces it
                // with "ann". "ann" runs after "a" is applied.
                pendingFilterTask = new MemberFilterTask(conversation.getMembers(), keyword);
                if (filterTask == null) {
                    filterTask = pendingFilterTask;
                    pendingFilterTask = null;
                    TaskExecutor.getInstance().execute(filterTask);
                }
            }
        }
    };

    public class MemberFilterTask implements Runnable {
        public ArrayList<ConversationMember> members;
        public String keyword;

        public MemberFilterTask(ArrayList<ConversationMember> members, String keyword) {
            // The members are copied, so later changes to the conversation's list do not affect a
            // filter that is in progress.
            this.members = new ArrayList<ConversationMember>();
            this.members.addAll(members);
            this.keyword = keyword;
        }

        public final ArrayList<ConversationMember> filterMembers() {
            if (members.isEmpty()) {
                // This returns null rather than an empty list when there are no members. The click
                // handler then falls back to the full member list.
                return null;
            }

            ArrayList<ConversationMember> result = new ArrayList<ConversationMember>();
            for (ConversationMember member : members) {
                // User ids must be numeric strings; Long.parseLong throws NumberFormatException
                // otherwise.
                String displayName = MessageTools.getNameForUserId(Long.parseLong(member.getUserId()));
                if (displayName.toLowerCase(Locale.US).contains(keyword)) {
                    result.add(member);
                }
            }
            return result;
        }

        @Override
        public void run() {
            final ArrayList<ConversationMember> resultList = filterMembers();
            // This is published from the worker thread before the adapter swap posted below runs
            // on the main thread.
            filteredMembers = resultList;

            DTApplication.getInstance().postOnMain(new Runnable() {
                @Override
                public void run() {
                    // The search was cleared while this task ran, so its result is discarded.
                    if (!isSearching) {
                        filterTask = null;
                        return;
                    }

                    if (searchAdapter == null) {
                        searchAdapter = new GroupMemberAdapter(getContext(), resultList, conversation.getConversationType());
                    } else {
                        searchAdapter.setItems(resultList);
                    }

                    searchAdapter.setSearchKeyword(keyword);
                    listView.setAdapter(searchAdapter);

                    // The waiting task starts only after this result is shown, so results are
                    // applied in typing order.
                    if (pendingFilterTask != null) {
                        filterTask = pendingFilterTask;
                        pendingFilterTask = null;
                        TaskExecutor.getInstance().execute(filterTask);
                    } else {
                        filterTask = null;
                    }
                }
            });
        }
    }

    /**
     * Receives the chosen member's display name and user id, or a cancel when the back control is
     * tapped.
     */
    public interface MemberSelectListener {
        public void onMemberSelected(String memberName, String memberUID);

        public void onCancel();
    }
}
