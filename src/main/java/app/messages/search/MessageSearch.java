/*
 * Searches messages in the scope given at construction: that string is stored in query and passed
 * next to each keyword to the database count and search calls. The background task scheme and
 * 100-row paging match ConversationSearch: one task runs, one waits, and each finished page queues
 * the next unless a newer query is waiting. Rows are kept unless their lower-cased content
 * contains one of the no-key strings. Results reach the MessageSearchAdapter as snapshots posted
 * through the handler.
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
import app.ui.adapter.MessageSearchAdapter;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Locale;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageSearch implements SearchTarget {
    public Activity activity;
    public MessageSearchAdapter adapter;
    public ArrayList<DTMessage> results = new ArrayList<>();
    public int totalCount;
    public int offset = 0;
    /**
     * The scope string. The parameter named query in filterMessages shadows this field, so
     * this.query is the scope there.
     */
    public String query = "";
    public String noKeyEn, noKeyCn, noKeyHkTw;


    public MessageSearch(Activity act, String q) {
        activity = act;
        adapter = new MessageSearchAdapter(activity, null);
        query = q;
        noKeyEn = act.getString(StringIds.message_list_search_without_key_en).toLowerCase(Locale.US);
        noKeyCn = act.getString(StringIds.message_list_search_without_key_cn).toLowerCase(Locale.US);
        noKeyHkTw = act.getString(StringIds.message_list_search_without_key_hk_tw).toLowerCase(Locale.US);
    }

    @Override
    public void bindListView(ListView listView) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void search(String query) {
        if (query == null || query.length() <= 0) {
            // Only the task slots are locked; building the SearchTask needs no shared state.
            synchronized (this) {
                pendingTask = null;
            }
            return;
        }
        SearchTask task = new SearchTask(query);
        synchronized (this) {
            pendingTask = task;
            if (scheduledTask == null) {
                scheduledTask = task;
                pendingTask = null;
                TaskExecutor.getInstance().post(scheduledTask);
            }
        }
    }


    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = adapter.getItem(position);
            if (obj != null && obj instanceof DTMessage) {
                DTMessage msg = (DTMessage) obj;
                ChatUtil.startChatAtMessage(msg.getConversationId(), msg.getMsgSqlId(), activity);
            }
        }
    };

    public final void filterMessages(String query) {
        // The first argument is the normalized keyword, the second this.query, the scope from
        // construction.
        ArrayList<DTMessage> list = DbMessageManager.searchMessagesInConversation(query, this.query, 100, offset);
        if (list != null && list.size() > 0) {
            boolean regex = query.matches("[a-zA-Z_ ]*");
            String part1 = ".*[^a-zA-z]";
            String part3 = "[^a-zA-z]+.*|.*[^a-zA-z]";
            String part5 = "\\b.*|.*\\b";
            String part7 = "[^a-zA-z]+.*|.*\\b";
            String part9 = "\\b.*";
            String expression = part1 + query + part3 + query + part5 + query + part7 + query + part9;
            for (DTMessage message : list) {
                String lower = message.getContent().toLowerCase(Locale.US);
                boolean containsNoKeyEn = lower.contains(noKeyEn);
                boolean containsNoKeyCn = lower.contains(noKeyCn);
                boolean containsNoKeyHkTw = lower.contains(noKeyHkTw);
                if (containsNoKeyEn || containsNoKeyCn || containsNoKeyHkTw) {
                    continue;
                }
                // Every other row is kept, so matching rests on searchMessagesInConversation.
                results.add(message);
            }

        }
        // Posted even for an empty page so the adapter matches the current results.
        postUpdate(query);
        // Paging needs more than 100 counted rows. With totalCount 250 the fetches run at offsets
        // 0, 100, 200 and 300 before the test fails.
        if (100 < totalCount && offset < totalCount && list != null && list.size() > 0) {
            offset += 100;
            synchronized (this) {
                if (pendingTask == null) {
                    pendingTask = new DelayedSearch(query);
                }
            }
        }
    }

    public final void searchFromStart(String q) {
        // The count uses the scope field, not the keyword. When it is zero, nothing is cleared or
        // posted and earlier results remain.
        totalCount = DbMessageManager.countMessagesByType(query, 1);
        if (totalCount > 0) {
            results.clear();
            offset = 0;
            filterMessages(q);
        }
    }

    public final void postUpdate(final String searchKeyword) {
        // Copied before posting because later pages keep adding to results from the worker.
        final ArrayList<DTMessage> snapshot = new ArrayList<>(results);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clearItems();
                adapter.setKeyword(searchKeyword);
                adapter.addItems(snapshot);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs this object.
     */
    public Handler handler = new Handler();
    public Runnable scheduledTask;
    public Runnable pendingTask;

    public class SearchTask implements Runnable {
        public String keyword;

        public SearchTask(String searchText) {
            keyword = searchText.trim().toLowerCase(Locale.US);
        }

        public void run() {
            // Any newer query posted while this runs waits in pendingTask until the handoff below.
            searchIfQueryNotEmpty(keyword);
            synchronized (MessageSearch.this) {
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
            synchronized (MessageSearch.this) {
                if (pendingTask != null) {
                    scheduledTask = pendingTask;
                    pendingTask = null;
                    // Whatever waits next, a page or a new query, is posted with a delay of 5.
                    TaskExecutor.getInstance().postDelayed(scheduledTask, 5);
                } else {
                    scheduledTask = null;
                }
            }
        }
    }

    /**
     * Tests the scope from construction, not the keyword: with a null or empty scope no search
     * runs, yet the task handoff still happens.
     */
    public final void searchIfQueryNotEmpty(String keyword) {
        if (query != null && !query.isEmpty()) {
            searchFromStart(keyword);
        }

    }

}
