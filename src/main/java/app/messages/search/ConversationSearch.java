/*
 * Searches conversation titles and message text on a background executor, then shows the combined
 * results in a MessageSearchListAdapter from the handler's thread. search() keeps at most one task
 * running (scheduledTask) and one waiting (pendingTask), and each task starts the waiting one when
 * it finishes, so fast typing collapses to the newest query. A SearchTask filters titles first,
 * then restarts message paging at offset zero with 100 rows per fetch. While rows remain,
 * filterMessages queues a DelayedSearch for the next page unless a newer query is already waiting.
 */
package app.messages.search;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.core.ChatUtil;
import app.resources.StringIds;
import app.callhistory.db.DbMessageManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.sort.ConversationComparator;
import app.ui.adapter.MessageSearchListAdapter;
import app.util.MessageTools;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class ConversationSearch implements SearchTarget {
    public Activity activity;
    public MessageSearchListAdapter adapter;
    /**
     * Filled on the first filterContacts call that finds it empty; nothing in this class clears
     * it, so later searches reuse the list from that first load.
     */
    public ArrayList<Conversation> contacts = new ArrayList<Conversation>();
    public ArrayList<Conversation> filteredContacts = new ArrayList<Conversation>();
    public ArrayList<DTMessage> filteredMessages = new ArrayList<DTMessage>();
    /**
     * Set by refreshMessages from countAllMessagesByType(1); it decides when paging stops,
     * together with offset, the row offset of the next page.
     */
    public int totalCount;
    public int offset = 0;
    /**
     * Stored lower-cased because message content is lower-cased before the contains checks that
     * drop any message holding one of them.
     */
    public String noKeyEn, noKeyCn, noKeyHkTw;

    public ConversationSearch(Activity act) {
        activity = act;
        adapter = new MessageSearchListAdapter(activity, null);
        noKeyEn = act.getString(StringIds.message_list_search_without_key_en).toLowerCase(Locale.US);
        noKeyCn = act.getString(StringIds.message_list_search_without_key_cn).toLowerCase(Locale.US);
        noKeyHkTw = act.getString(StringIds.message_list_search_without_key_hk_tw).toLowerCase(Locale.US);
    }

    @Override
    public void bindListView(ListView listView) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows can be conversations or messages; any other item type, or null, is ignored.
            Object obj = adapter.getItem(position);
            if (obj != null) {
                if (obj instanceof Conversation) {
                    ChatUtil.startChat((Conversation) obj, activity);
                } else if (obj instanceof DTMessage) {
                    DTMessage msg = (DTMessage) obj;
                    ChatUtil.startChatAtMessage(msg.getConversationId(), msg.getMsgSqlId(), activity);
                }
            }
        }
    };

    @Override
    public synchronized void search(String query) {
        // An empty query only drops the waiting task; a running task still finishes and its
        // results stay on screen.
        if (query == null || query.length() <= 0) {
            pendingTask = null;
            return;
        }
        SearchTask task = new SearchTask(query);
        pendingTask = task;
        // While a task runs, the new task only replaces pendingTask, and the running task starts
        // it when done.
        if (scheduledTask == null) {
            scheduledTask = task;
            pendingTask = null;
            TaskExecutor.getInstance().post(scheduledTask);
        }
    }

    public final void loadContacts() {
        ArrayList<Conversation> cList = ConversationManager.getInstance().getConversationList();
        if (cList != null && cList.size() > 0) {
            Collections.sort(cList, new ConversationComparator());
            for (Conversation c : cList) {
                if (c == null)
                    continue;
                // Conversations with no last message and a null or empty extra are left out of the
                // search cache.
                if (c.getLastMessage() == null
                        && (c.getExtra() == null || "".equals(c.getExtra()))) {
                    //just skip
                } else
                    contacts.add(c);
            }
        }
    }

    public final void filterContacts(String keyword) {
        if (contacts == null || contacts.size() == 0) {
            loadContacts();
        }
        if (contacts != null && contacts.size() > 0) {
            filteredContacts.clear();
            // Only keywords made of letters and underscores reach the regex, so no regex
            // metacharacters are concatenated into the pattern. They must match as a whole word:
            // "ann" matches "ann lee" but not "joanna". Any other keyword is a plain substring
            // test.
            boolean regex = keyword.matches("[a-zA-Z_]*");
            String pattern = ".*\\b" + keyword + "\\b.*";
            String name, lower;
            for (Conversation c : contacts) {
                name = MessageTools.getMessageTitle(c);
                lower = name.toLowerCase(Locale.US);
                // For conversation type 4, when the keyword contains the lower-cased app name,
                // matching uses the secretary title string instead of the conversation's own
                // title.
                if (c.getConversationType() == 4 && keyword.contains(activity.getString(StringIds.app_name).toLowerCase(Locale.US))) {
                    name = activity.getString(StringIds.secretary_title);
                    lower = name.toLowerCase(Locale.US);
                }
                TZLog.d("SearchMessages", "searchConversations name: " + lower + ", strMatched = " + keyword);
                if (regex) {
                    if (lower.matches(pattern)) {
                        filteredContacts.add(c);
                    }
                } else {
                    if (lower.contains(keyword)) {
                        filteredContacts.add(c);
                    }
                }
            }
            // Clearing here makes the next update show matching conversations only, until
            // refreshMessages adds message pages. If the cache is empty, nothing is cleared or
            // posted here.
            filteredMessages.clear();
            postUpdate(keyword);
        }
    }

    public final void filterMessages(String query) {
        ArrayList<DTMessage> list = DbMessageManager.searchMessages(query, 100, offset);
        if (list != null && list.size() > 0) {
            // Spaces are allowed here, unlike the conversation filter. The four alternatives put
            // the query between a bracket class or a word boundary on each side. "hi" matches "oh,
            // hi there" but not "this".
            boolean regex = query.matches("[a-zA-Z_ ]*");
            String part1 = ".*[^a-zA-z]";
            String part3 = "[^a-zA-z]+.*|.*[^a-zA-z]";
            String part5 = "\\b.*|.*\\b";
            String part7 = "[^a-zA-z]+.*|.*\\b";
            String part9 = "\\b.*";
            String expression = part1 + query + part3 + query + part5 + query + part7 + query + part9;
            for (DTMessage message : list) {
                // Skips messages whose conversation the ConversationManager no longer returns.
                if (ConversationManager.getInstance().getConversationById(message.getConversationId()) == null) {
                    continue;
                }
                String lower = message.getContent().toLowerCase(Locale.US);
                boolean containsNoKeyEn = lower.contains(noKeyEn);
                boolean containsNoKeyCn = lower.contains(noKeyCn);
                boolean containsNoKeyHkTw = lower.contains(noKeyHkTw);
                if (containsNoKeyEn || containsNoKeyCn || containsNoKeyHkTw) {
                    continue;
                }
                if (regex) {
                    // (?s) lets . cross line breaks, so multi-line content can still match.
                    if (lower.matches("(?s)" + expression)) {
                        filteredMessages.add(message);
                    }
                } else {
                    // Queries with other characters keep every row the database returned, leaving
                    // the matching to searchMessages.
                    filteredMessages.add(message);
                }
            }

        }
        // Posted even when the page is empty, so the screen reflects the lists as they are now.
        postUpdate(query);
        // Paging needs more than 100 counted messages. The test reads offset before it is raised:
        // with totalCount 250, fetches run at offsets 0, 100, 200 and 300. After the fetch at 300
        // the test fails.
        if (100 < totalCount && offset < totalCount && list != null && list.size() > 0) {
            offset += 100;
            synchronized (this) {
                // A waiting newer query takes precedence: the page chain ends here, and that query
                // restarts from offset zero.
                if (pendingTask == null) {
                    pendingTask = new DelayedSearch(query);
                }
            }
        }
    }

    public final void refreshMessages(String keyword) {
        // When the count is zero, earlier message results are neither cleared nor re-posted by
        // this method.
        totalCount = DbMessageManager.countAllMessagesByType(1);
        if (totalCount > 0) {
            filteredMessages.clear();
            offset = 0;
            filterMessages(keyword);
        }
    }

    public final void postUpdate(final String searchKeyword) {
        // Copies are posted because the worker keeps changing both lists while the UI thread
        // renders.
        final ArrayList<Conversation> contactsCopy = new ArrayList<Conversation>(filteredContacts);
        final ArrayList<DTMessage> messagesCopy = new ArrayList<DTMessage>(filteredMessages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                adapter.setSearchKey(searchKeyword);

                adapter.addItems(contactsCopy);
                adapter.addItems(messagesCopy);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Built during construction with no Looper argument, so it posts to the constructing thread's
     * looper, which that thread must have.
     */
    public Handler handler = new Handler();
    public Runnable scheduledTask;
    /**
     * Both task slots are read and written only while holding this object's monitor.
     */
    public Runnable pendingTask;

    public class SearchTask implements Runnable {
        public String keyword;

        public SearchTask(String searchText) {
            // Trimmed and lower-cased here, after search() checked only the raw length, so a query
            // of blank spaces runs with an empty keyword.
            keyword = searchText.trim().toLowerCase(Locale.US);
        }

        public void run() {
            filterAll(keyword);
            // The handoff uses the same lock as search(), so a query arriving now is either
            // started here or started by search() itself.
            synchronized (ConversationSearch.this) {
                if (pendingTask != null) {
                    scheduledTask = pendingTask;
                    pendingTask = null;
                    TaskExecutor.getInstance().post(scheduledTask);
                } else {
                    scheduledTask = null;
                }
            }
        }
    }

    public class DelayedSearch implements Runnable {
        public String keyword;

        public DelayedSearch(String searchText) {
            keyword = searchText.trim().toLowerCase(Locale.US);
        }

        public void run() {
            filterMessages(keyword);
            synchronized (ConversationSearch.this) {
                if (pendingTask != null) {
                    scheduledTask = pendingTask;
                    pendingTask = null;
                    // The next task, a page or a newer SearchTask, is posted through postDelayed
                    // with a delay of 5 rather than immediately.
                    TaskExecutor.getInstance().postDelayed(scheduledTask, 5);
                } else {
                    scheduledTask = null;
                }
            }
        }
    }

    /**
     * Titles go first, so the first update shows matching conversations before message pages
     * arrive.
     */
    public final void filterAll(String keyword) {
        filterContacts(keyword);
        refreshMessages(keyword);
    }

}
