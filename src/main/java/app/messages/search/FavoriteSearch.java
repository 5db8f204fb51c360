/*
 * Searches favorite messages on a background executor and shows the matches in a
 * FavoriteMessageAdapter on the main thread. It uses the same scheme as the other targets: one
 * running task, one waiting task, and a handoff when each task finishes. Only favorites whose
 * inner message has type 1 are tested, by whole-word regex for keywords of letters and underscores
 * and by substring for anything else. Tapping a result opens its detail screen and closes this
 * activity.
 */
package app.messages.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.core.FavoriteMessageManager;
import app.ui.adapter.FavoriteMessageAdapter;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.activity.FavoriteMessageDetailActivity;
import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.manager.DTApplication;

public class FavoriteSearch implements SearchTarget {
    public Activity activity;
    public FavoriteMessageAdapter adapter;
    /**
     * Each search clears and refills this same list instance, and that instance is handed to
     * adapter.setMessages.
     */
    public ArrayList<FavoriteMessage> results = new ArrayList<>();

    public FavoriteSearch(Activity act) {
        activity = act;
        adapter = new FavoriteMessageAdapter(activity, null);
    }


    public ListView listView;

    @Override
    public void bindListView(ListView listView) {
        this.listView = listView;
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);
        // Passing null removes the row dividers from the bound list.
        this.listView.setDivider(null);
    }

    @Override
    public synchronized void search(String query) {
        // An empty query only drops the waiting task; a running search still completes.
        if (query == null || query.length() <= 0) {
            pendingTask = null;
            return;
        }
        FavoriteSearchTask task = new FavoriteSearchTask(query);
        pendingTask = task;
        if (scheduledTask == null) {
            scheduledTask = task;
            pendingTask = null;
            TaskExecutor.getInstance().post(scheduledTask);
        }
    }

    public class FavoriteSearchTask implements Runnable {
        public String keyword;

        public FavoriteSearchTask(String searchText) {
            keyword = searchText.trim().toLowerCase(Locale.US);
        }

        public void run() {
            ArrayList<FavoriteMessage> favorites = FavoriteMessageManager.getInstance().getFavoriteMessages();
            // When there are no favorites, no update is posted and the previous results stay
            // shown, but the task handoff below still runs.
            if (favorites != null && !favorites.isEmpty()) {
                boolean regex = keyword.matches("[a-zA-Z_]*");

                // Four alternatives require the keyword to sit between a bracket class or a word
                // boundary on each side. "ok" matches "ok, thanks" but not "book". The regex guard
                // keeps metacharacters out of the pattern.
                String pattern = ".*[^a-zA-z]" + keyword + "[^a-zA-z]+.*|.*[^a-zA-z]" + keyword + "\\b.*|.*\\b" + keyword + "[^a-zA-z]+.*|.*\\b" + keyword + "\\b.*";
                results.clear();
                for (FavoriteMessage message : favorites) {
                    // Favorites of any other message type are never matched.
                    if (message.msg.getMsgType() == 1) {
                        String lower = message.msg.getContent().toLowerCase(Locale.US);
                        if (regex) {
                            if (lower.matches("(?s)" + pattern)) {
                                results.add(message);
                            }
                        } else if (lower.contains(keyword)) {
                            results.add(message);
                        }
                    }
                }

                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setMessages(results);
                        adapter.setKeyword(keyword);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Runs whether or not favorites existed, so a waiting query always gets started or the
            // running slot is emptied.
            synchronized (FavoriteSearch.this) {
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

    public Runnable scheduledTask;
    public Runnable pendingTask;


    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail screen receives the message id and sender id joined by a colon under the
            // extra "message".
            FavoriteMessage favoriteMessage = (FavoriteMessage) adapter.getItem(position);
            Intent intent = new Intent(activity, FavoriteMessageDetailActivity.class);
            intent.putExtra("message", favoriteMessage.msg.getMsgId() + ":" + favoriteMessage.msg.getSenderId());
            activity.startActivity(intent);
            activity.finish();
        }
    };
}
