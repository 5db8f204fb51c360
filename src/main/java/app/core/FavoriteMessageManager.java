/*
 * Keeps an in-memory list of favorite messages that mirrors FavoriteMessageDao. Each change is
 * posted to DbWriteThread, where the DAO write runs first and loadFavoriteMessages then swaps in a
 * fresh list and posts a FavoriteList event on the default EventBus. Lookups such as isFavorite
 * scan the last loaded list by a msgId:senderId key, so they answer null or false until a load has
 * finished.
 */
package app.core;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DbWriteThread;
import app.callhistory.db.FavoriteMessageDao;
import app.data.setting.FavoriteList;
import me.elrania.app.im.datatype.FavoriteMessage;
import me.syvovik.app.im.datatype.message.DTMessage;

public class FavoriteMessageManager {
    /**
     * Null until the first load completes; each load replaces it with a new list from the DAO
     * instead of editing it.
     */
    public ArrayList<FavoriteMessage> favoriteMessages;

    /**
     * Get the instance of FavoriteMessageManager
     */
    public static FavoriteMessageManager getInstance() {
        return Holder.instance;
    }

    public FavoriteMessageManager() {
    }

    /**
     * The JVM initializes Holder once, on its first use, and that is when the shared instance is
     * built.
     */
    public static class Holder {
        public static FavoriteMessageManager instance = new FavoriteMessageManager();
    }

    public void reloadFavoritesAsync() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                loadFavoriteMessages();
            }
        });
    }

    /**
     * Reads the DAO on whatever thread calls it; within this class it is called only from
     * DbWriteThread tasks, and in the write paths right after the write in the same task, so the
     * event already reflects that write.
     */
    public final void loadFavoriteMessages() {
        favoriteMessages = FavoriteMessageDao.getInstance().getFavorites();
        org.greenrobot.eventbus.EventBus.getDefault().post(new FavoriteList(favoriteMessages));
    }

    public void refreshFavorites() {
        reloadFavoritesAsync();
    }

    public void addFavoriteMessage(final DTMessage msg) {
        AnalyticsLogger.getInstance().logEventFull("message_favorite", "add_message_favorite", null, 0L);
        if (msg == null) {
            return;
        }
        final FavoriteMessage favorite = new FavoriteMessage();
        favorite.msg = msg;
        // The timestamp is taken on the calling thread at call time, not when the queued save
        // later runs.
        favorite.timestamp = System.currentTimeMillis();

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                FavoriteMessageDao.getInstance().saveFavorite(favorite);
                loadFavoriteMessages();
            }
        });
    }

    public void addFavoriteMessages(final ArrayList<FavoriteMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            // A snapshot of the caller's list, so later changes to that list cannot alter what the
            // queued task works on.
            final ArrayList<FavoriteMessage> copy = new ArrayList<>();
            copy.addAll(messages);
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    FavoriteMessageDao.getInstance().removeFavorites(copy);
                    loadFavoriteMessages();
                }
            });
        }
    }

    /**
     * find favorite item by msgKey that is msgId+":"+senderId
     * 
     * @param msgKey
     * @return FavoriteMessage
     */
    public FavoriteMessage findFavoriteMessage(String msgKey) {
        // Returns the first entry whose key matches; a null or empty list, or no match, gives
        // null. Every stored entry needs a non-null msg, because its ids are read to build the
        // key.
        if (favoriteMessages != null && !favoriteMessages.isEmpty()) {
            for (FavoriteMessage message : favoriteMessages) {
                String key = message.msg.getMsgId() + ":" + message.msg.getSenderId();
                if (key.equals(msgKey)) {
                    return message;
                }
            }
        }
        return null;
    }

    public boolean isFavorite(DTMessage message) {
        boolean result = false;
        if (message == null) {
            return result;
        } else {
            String msgKey = message.getMsgId() + ":" + message.getSenderId();
            return findFavoriteMessage(msgKey) != null;
        }
    }

    public ArrayList<FavoriteMessage> getFavoriteMessages() {
        return favoriteMessages;
    }
}
