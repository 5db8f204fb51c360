/*
 * Shows recent conversations until a query is typed, then lists conversations whose titles match
 * and messages whose content matches. SearchTextWatcher reacts to each edit by switching which
 * ListView is visible and queueing a SearchTask. Tasks run through TaskExecutor one at a time:
 * pendingSearch holds the running task and nextSearch holds only the newest waiting one, and both
 * are guarded by the activity's monitor. Each SearchTask filters the cached conversations, then
 * pages database messages 100 at a time, chaining LoadMoreMessagesTask for later pages. Results
 * are copied and posted to the handler, which rebuilds the search adapter.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.adapter.MessageFirstListAdapter;
import app.ui.adapter.MessageSearchListAdapter;
import app.core.ChatUtil;
import app.util.MessageTools;
import app.util.TaskExecutor;
import app.conversation.ConversationManager;
import app.conversation.Conversation;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import app.sort.ConversationComparator;
import app.callhistory.db.DbMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * 搜索交互：
 * 1、展示最近对话列表
 * 2、输入搜索的关键词：实时得到数据展示
 * 3、清除搜索关键词，返回到1中的状态
 * 可搜索的是：对话的名字、消息内容
 * 所以，当输入状态改变的时候，应该走下面这个流程：
 * 1、计算出两个数组：能匹配上名字的所有对话列表、能匹配上消息内容关键词的所有消息列表
 * 2、合并上述两个
 * 3、在ListView中呈现出来
 *
 */
public class MessageSearchActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "MessageSearchActivity";


    /**
     * Only afterTextChanged acts; the other two callbacks exist because TextWatcher requires them.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The trimmed text is compared, so surrounding spaces do not start a new search: 'bob'
            // and then 'bob ' both trim to 'bob', and the second edit is skipped.
            String cur = s.toString().trim();
            if (cur.length() > 0 && !cur.equals(lastQuery)) {
                // 显示清理按钮，隐藏最近会话列表，显示搜索列表
                if (clearButton.getVisibility() != View.VISIBLE) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (searchListView.getVisibility() != View.VISIBLE) {
                    conversationListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                }
                // The adapter gets the trimmed text as typed, while SearchTask lowercases its own
                // copy.
                searchAdapter.setSearchKey(cur);
                // The newest query always replaces any queued one, so at most one task waits. If
                // nothing is running it starts at once; otherwise the running task starts it when
                // done. For example, typing 'a', 'ab', 'abc' quickly while 'a' runs leaves only
                // 'abc' queued.
                synchronized (MessageSearchActivity.this) {
                    //执行搜索
                    nextSearch = new SearchTask(cur);
                    // 如果没有待处理的搜索，则立即开始一个；否则，待当前的搜索结束后再进行
                    if (pendingSearch == null) {
                        pendingSearch = nextSearch;
                        nextSearch = null;
                        TaskExecutor.getInstance().execute(pendingSearch);
                    }
                }
            } else if (cur.length() == 0) {
                // 清空，加载最近对话列表，隐藏消息搜索结果
                nextSearch = null;
                // Dropping nextSearch stops a running search from chaining another task. The
                // switch back to the recent list is posted so it runs on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearButton.setVisibility(View.GONE);
                        conversationListView.setVisibility(View.VISIBLE);
                        // Scrolls the recent list back to the top.
                        conversationListView.setSelection(0);
                        conversationAdapter.setListData(ConversationManager.getInstance().getConversationList());
                        conversationAdapter.notifyDataSetChanged();

                        searchListView.setVisibility(View.GONE);
                    }
                });
            }
            // Recorded for every edit, including the empty one, so typing the same text again
            // after clearing starts a fresh search.
            lastQuery = cur;
        }
    }

    /**
     * Runs a full search for one query. When it finishes, it starts the queued task if there is
     * one, or else clears pendingSearch to mark the pipeline idle.
     */
    public class SearchTask implements Runnable {
        public String query;

        public SearchTask(String keyword) {
            // Lowercased with Locale.US; titles and message content are lowercased the same way
            // before comparing, so matching ignores case.
            this.query = keyword.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            searchAll(query);

            // The handoff uses the same lock as the watcher, so a query typed while this task
            // finishes is started either here or by the watcher, never both or neither.
            synchronized (MessageSearchActivity.this) {
                if (nextSearch != null) {
                    pendingSearch = nextSearch;
                    nextSearch = null;
                    TaskExecutor.getInstance().execute(pendingSearch);
                } else {
                    pendingSearch = null;
                }
            }
        }
    }

    /**
     * Fetches the next page of messages for the same query without searching conversations again
     * or resetting the offset.
     */
    public class LoadMoreMessagesTask implements Runnable {
        public String query;

        public LoadMoreMessagesTask(String keyword) {
            this.query = keyword.trim().toLowerCase(Locale.US);
        }

        @Override
        public void run() {
            searchMessages(query);

            synchronized (MessageSearchActivity.this) {
                if (nextSearch != null) {
                    pendingSearch = nextSearch;
                    nextSearch = null;
                    // Unlike SearchTask, the next task is scheduled through executeDelayed with a
                    // delay of 5L rather than run at once.
                    TaskExecutor.getInstance().executeDelayed(pendingSearch, 5L);
                } else {
                    pendingSearch = null;
                }
            }
        }
    }

    public ListView conversationListView;
    public MessageFirstListAdapter conversationAdapter;
    public EditText searchEdit;

    public ImageView clearButton;

    public ListView searchListView;
    public MessageSearchListAdapter searchAdapter;

    /**
     * Cache of conversations that have a last message or a non-empty extra, filled on first search
     * by loadConversations.
     */
    public ArrayList<Conversation> conversations = new ArrayList<>();
    /**
     * Both result lists are appended to by background tasks; refreshResults posts copies of them
     * to the UI.
     */
    public ArrayList<Conversation> matchedConversations = new ArrayList<>();
    public ArrayList<DTMessage> matchedMessages = new ArrayList<>();

    public Handler handler;
    public String lastQuery = "";
    /**
     * Offset of the next 100-message page; reset to 0 for each new query and advanced by
     * searchMessages.
     */
    public int messageOffset = 0;
    /**
     * Count of type-1 messages in the database, used to stop paging.
     */
    public int totalMessageCount;
    /**
     * nextSearch is the newest task waiting to run and pendingSearch the one running or scheduled;
     * null pendingSearch means idle. Both are guarded by the activity monitor.
     */
    public Runnable nextSearch;
    public Runnable pendingSearch;

    /**
     * Search rows mix Conversation and DTMessage items. A conversation opens its chat; a message
     * opens its conversation at that message's SQL id.
     */
    public AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object o = searchAdapter.getItem(position);
            if (o != null) {
                if (o instanceof Conversation) {
                    ChatUtil.startChat((Conversation) o, MessageSearchActivity.this);
                } else if (o instanceof DTMessage) {
                    DTMessage m = ((DTMessage) o);
                    ChatUtil.startChatAtMessage(m.getConversationId(), m.getMsgSqlId(), MessageSearchActivity.this);
                }
            }
        }
    };

    public AdapterView.OnItemClickListener conversationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Conversation conversation = conversationAdapter.getItem(position);
            if (conversation != null) {
                ChatUtil.startChat(conversation, MessageSearchActivity.this);
            }
        }
    };

    /**
     * Sorts the returned list in place with ConversationComparator, then keeps non-null
     * conversations that have a last message or a non-empty extra. It appends without clearing, so
     * callers invoke it only while the cache is empty.
     */
    public final void loadConversations() {
        ArrayList<Conversation> list = ConversationManager.getInstance().getConversationList();
        if (null != list && list.size() > 0) {
            Collections.sort(list, new ConversationComparator());
            for (Conversation c : list) {
                if (c != null) {
                    if (c.getLastMessage() != null || (c.getExtra() != null && !"".equals(c.getExtra()))) {
                        conversations.add(c);
                    }
                }
            }
        }
    }

    public final void initViews() {
        searchListView = (ListView) findViewById(IdRes.search_listview);
        // The adapter starts on the still-empty cache; refreshResults later replaces its contents.
        searchAdapter = new MessageSearchListAdapter(this, conversations);
        searchListView.setAdapter(searchAdapter);

        conversationListView = (ListView) findViewById(IdRes.con_listview);
        conversationAdapter = new MessageFirstListAdapter(this, ConversationManager.getInstance().getConversationList());
        conversationListView.setAdapter(conversationAdapter);

        searchEdit = (EditText) findViewById(IdRes.search_edit);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        findViewById(IdRes.search_head_back).setOnClickListener(this);

        clearButton = (ImageView) findViewById(IdRes.iv_search_clear);
        clearButton.setOnClickListener(this);
        // Hidden until the first non-empty query.
        clearButton.setVisibility(View.GONE);

        searchListView.setOnItemClickListener(searchItemClickListener);
        conversationListView.setOnItemClickListener(conversationItemClickListener);
    }

    /**
     * Loads the cache on first use. A query made only of letters and underscores must match whole
     * words via \b; any other query uses a substring test. For example, 'bo' does not match 'bob
     * smith' but 'bob' does, while 'bo 1' is checked as a substring.
     */
    public final void searchConversations(final String strMatched) {
        if(conversations == null || conversations.size() == 0){
            loadConversations();
        }
        if (null != conversations && conversations.size() > 0) {
            matchedConversations.clear();
            boolean regex = strMatched.matches("[a-zA-Z_]*");
            String pattern = ".*\\b" + strMatched + "\\b.*";

            for (Conversation conversation : conversations) {
                String toCompare = MessageTools.getMessageTitle(conversation).toLowerCase(Locale.US);
                // For type-4 conversations, when the query contains the lowercased app name, the
                // secretary title is compared instead of the conversation's own title.
                if (conversation.getConversationType() == 4 && strMatched.contains(getString(StringIds.app_name).toLowerCase(Locale.US))) {
                    toCompare = getString(StringIds.secretary_title).toLowerCase(Locale.US);
                }
                TZLog.d(TAG, "searchConversations name: " + toCompare + ", strMatched = " + strMatched);
                if(regex){
                    if(toCompare.matches(pattern)){
                        matchedConversations.add(conversation);
                    }
                }else {
                    if (toCompare.contains(strMatched)) {
                        matchedConversations.add(conversation);
                    }
                }

            }
            // Refreshes only when the cache is non-empty.
            refreshResults();
        }
    }


    /**
     * Fetches up to 100 messages at messageOffset and appends matches to matchedMessages. A query
     * of letters, underscores and spaces is checked against each message's lowercased content,
     * with (?s) letting . cross line breaks. Any other query adds every fetched message.
     */
    public final void searchMessages(String query) {
        ArrayList<DTMessage> list = DbMessageManager.searchMessages(query, 100, messageOffset);
        if (list != null && list.size() > 0) {
            boolean regex = query.matches("[a-zA-Z_ ]*");
            // The four alternatives accept the query when each side is bounded by a character from
            // [^a-zA-z] or by a word boundary. For example, 'hi' matches 'oh, hi!' but not 'this'.
            String pattern = ".*[^a-zA-z]" + query + "[^a-zA-z]+.*|.*[^a-zA-z]" + query + "\\b.*|.*\\b" + query + "[^a-zA-z]+.*|.*\\b" + query + "\\b.*";
            if (regex) {
                for (DTMessage message : list) {
                    String content = message.getContent().toLowerCase(Locale.US);
                    if (regex) {
                        if (content.matches("(?s)" + pattern)) {
                            matchedMessages.add(message);
                        }
                    }
                }
            } else {
                matchedMessages.addAll(list);
            }
        }
        // Refreshes even for an empty page, so a cleared message list still reaches the UI.
        refreshResults();

        // Pages only while the total exceeds 100, the offset is below it and this page returned
        // rows. With a total of 250, pages at 0, 100, 200 and 300 are fetched; after the fetch at
        // 300 the offset check fails.
        if (100 < totalMessageCount && messageOffset < totalMessageCount && list != null && list.size() > 0) {
            messageOffset += 100;
            synchronized (this) {
                // Queued only if nothing else waits, so a newer SearchTask from the watcher takes
                // priority over further pages.
                if (nextSearch == null) {
                    nextSearch = new LoadMoreMessagesTask(query);
                }
            }
        }
    }

    /**
     * Starts a new paged search: counts type-1 messages for the paging limit, then clears the
     * results and the offset. When the count is 0, the message search is skipped.
     */
    public final void resetAndSearchMessages(String query) {
        totalMessageCount = DbMessageManager.countAllMessagesByType(1);
        if (totalMessageCount > 0) {
            matchedMessages.clear();
            messageOffset = 0;
            searchMessages(query);
        }
    }

    /**
     * Copies both lists on the calling thread, so the posted runnable works on snapshots that
     * later background appends don't touch. Conversations are listed before messages.
     */
    public final void refreshResults() {
        final ArrayList<Conversation> conversationsSnapshot = new ArrayList<>(matchedConversations);
        final ArrayList<DTMessage> messagesSnapshot = new ArrayList<>(matchedMessages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchAdapter.clear();
                searchAdapter.addItems(conversationsSnapshot);
                searchAdapter.addItems(messagesSnapshot);
                searchAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Conversation matches are computed and posted first, so they appear before message paging
     * finishes.
     */
    public final void searchAll(String key) {
        searchConversations(key);
        resetAndSearchMessages(key);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.search_head_back) {
            finish();
        } else if (id == IdRes.iv_search_clear) {
            // Emptying the text triggers the watcher's empty branch, which restores the recent
            // list.
            searchEdit.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_message_search);
        initViews();
        // Created on the thread running onCreate, so posted UI updates run there.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        //更新最近对话列表数据
        if (conversationListView.getVisibility() == View.VISIBLE){
            conversationAdapter.setListData(ConversationManager.getInstance().getConversationList());
            conversationAdapter.notifyDataSetChanged();
        }
    }
}
