/*
 * Keeps the follower list in memory, mirrors it into a database table through FollowerDbHelper,
 * and keeps a filtered, name-sorted copy for display. At startup, reloadFromDb reads the stored
 * rows on the database thread and then calls initialize on the main thread. Server lists that
 * arrive before that are parked in cachedResponse, and initialize replays them.
 * handleFollowerListResponse merges a server list through addFollowers: it drops local entries the
 * server no longer has, updates the ones it still has and adds new ones, and persists each change.
 * getValidFollowListForUI rebuilds the display copy lazily, and changes are announced with the
 * FOLLOW_LIST_CHANGED broadcast.
 */
package app.followlist;

import android.content.Intent;

import app.conversation.Conversation;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.DeactiveUserManager;
import app.core.UnblockUserManager;
import app.core.UnknownUserManager;
import app.util.BroadcastActions;
import app.util.ElapsedTimer;
import app.util.KeyboardUtil;
import app.util.LocalInfoPrefs;
import app.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.log.TZLog;

public class FollowListManager {
    /**
     * Full set of followers. Some methods lock on this list while they touch it, while others,
     * such as syncWithServerList, updateFollower and getValidFollowList, iterate it without the
     * lock.
     */
    public ArrayList<DTFollowerInfo> followList = new ArrayList<>();
    /**
     * Display subset. It is rebuilt by getValidFollowListForUI, and between rebuilds
     * removeFollower and addFollowers patch it directly.
     */
    public ArrayList<DTFollowerInfo> validFollowList = new ArrayList<>();
    /**
     * Set by initialize. While it is false, handleFollowerListResponse only parks its response.
     */
    public boolean loaded = false;
    /**
     * Set by markDirty to force a rebuild on the next getValidFollowListForUI call; the rebuild
     * clears it.
     */
    public boolean needsRefresh = false;
    /**
     * Holds a single response, so a second response that arrives before initialize replaces the
     * first one.
     */
    public DTGetFollowListInfoResponse cachedResponse;

    public static FollowListManager instance;
    public static String logTag = "FollowListMgr";

    /**
     * The second null check inside the lock ensures that callers racing on the first access still
     * create only one instance.
     */
    public static FollowListManager getInstance() {
        if (instance == null) {
            synchronized (FollowListManager.class) {
                if (instance == null) {
                    instance = new FollowListManager();
                }
            }
        }

        return instance;
    }

    /**
     * Removes only the first entry with this id from both lists, so any later duplicates stay; an
     * unknown id changes nothing. The database row is left alone, so callers delete it themselves.
     */
    public void removeFollower(long followerId) {
        synchronized (followList) {
            for (int i = 0; i < followList.size(); i++) {
                DTFollowerInfo follow = followList.get(i);

                if (follow.userID == followerId) {
                    followList.remove(follow);
                    validFollowList.remove(follow);
                    break;
                }
            }
        }
    }

    /**
     * Drops every local follower that serverFollowList does not contain (as judged by contains,
     * that is equals), removing it from memory and issuing a separate database delete for each
     * one.
     */
    public void syncWithServerList(ArrayList<DTFollowerInfo> serverFollowList) {
        for (int i = 0; i < followList.size(); i++) {
            DTFollowerInfo dtFollowerInfo = followList.get(i);
            if (serverFollowList.contains(dtFollowerInfo)) {
                continue;
            }
            long followerId = dtFollowerInfo.userID;
            removeFollower(followerId);
            // removeFollower shifts the next entry into index i, so i steps back to revisit that
            // slot. Example: with [A, B, C] and A missing from the server, A is removed, B moves
            // to index 0, and i goes to -1 and then back to 0, so B is checked; without the step
            // back, B would be skipped.
            i--;
            ArrayList<String> delFollowList = new ArrayList<>();
            delFollowList.add(String.valueOf(followerId));
            FollowerDbHelper.deleteFollowers(delFollowList);
        }
    }

    /**
     * Linear scan under the list lock that returns the first match, or null when no entry has the
     * id.
     */
    public DTFollowerInfo findFollower(long followerId) {
        synchronized (followList) {
            for (int i = 0; i < followList.size(); i++) {
                DTFollowerInfo follow = followList.get(i);

                if (follow.userID == followerId) {
                    return follow;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list that keeps a follower only if it passes every check below, in order.
     * Example: a named follower with inviteStatus 0 who is not a friend, not yet listed, not
     * deactivated, not the current user, not blocked and not a deleted friend is kept, and failing
     * any one check skips it.
     */
    public final ArrayList<DTFollowerInfo> getValidFollowList() {
        ElapsedTimer timer = new ElapsedTimer();
        TZLog.i(logTag, "begin getValidFollowList size " + followList.size() + " mIsLoaded = " + loaded);
        ArrayList<DTFollowerInfo> list = new ArrayList<>();
        for (int i = 0; i < followList.size(); i++) {
            DTFollowerInfo follower = followList.get(i);
            String displayName = follower.displayName;
            // Entries with a null or empty name are never shown.
            if (displayName == null ||
                    displayName.isEmpty()) {
                continue;
            }

            // Only status 0 passes, so the statuses 2 and 3 that updateInviteStatus assigns are
            // excluded.
            if (follower.inviteStatus != 0) {
                continue;
            }

            if (ContactDataMgr.getInstance().getFriend(follower.userID) != null) {
                continue;
            }

            // Keeps only the first occurrence of a user id; this check rescans the result list for
            // each candidate.
            if (containsUserId(list, follower.userID)) {
                continue;
            }

            if (DeactiveUserManager.getInstance().isDeactiveUser("" + follower.userID)) {
                continue;
            }

            // The current user's own number is compared as a string, because getUserNumber is
            // compared with equals against the id text.
            if (("" + follower.userID).equals(AppInfo.getInstance().getUserNumber())) {
                continue;
            }

            if (UnblockUserManager.getInstance().isBlocked(follower.userID)) {
                continue;
            }

            if (UnknownUserManager.getInstance().isDeleteFriend(follower.userID)) {
                continue;
            }
            list.add(follower);
        }
        TZLog.i(logTag, "end getValidFollowList cost " + timer.getElapsedMillis() + " ms");
        return list;
    }

    /**
     * Returns the cached field itself, so callers see later patches from addFollowers and
     * removeFollower. An empty result counts as stale, so an empty list is rebuilt on every call.
     */
    public ArrayList<DTFollowerInfo> getValidFollowListForUI() {
        if (validFollowList.size() == 0 || needsRefresh) {
            // Clearing empties the previous list object, which a caller still holding an earlier
            // return value will also see empty.
            validFollowList.clear();

            TZLog.i(logTag, "getValidFollowListForUI begin");
            validFollowList = getValidFollowList();
            sortByName(validFollowList);
            TZLog.i(logTag, "getValidFollowListForUI end");
            needsRefresh = false;
        }

        return validFollowList;
    }

    /**
     * Counts the display list, not followList, so the value is 0 until that list has been built or
     * patched.
     */
    public int getFollowerCount() {
        return validFollowList.size();
    }

    /**
     * Before the database load, the response is stored and nothing else happens. After it, the
     * list is merged, the version saved, listeners told through a broadcast, head images refreshed
     * and each profile version written.
     */
    public void handleFollowerListResponse(DTGetFollowListInfoResponse response) {
        TZLog.i(logTag, "handleGetFollowerListResponse data is not loaded");

        if (!loaded) {
            TZLog.i(logTag, "handleGetFollowerListResponse data base has not laoded");
            cachedResponse = response;

            return;
        }

        // followList may be null: addFollowers then returns at once and the loop below is skipped,
        // but the version is still saved and the broadcast still sent.
        ArrayList<DTFollowerInfo> elraniaList = response.followList;
        addFollowers(elraniaList);

        // The list version goes to AppInfo through setBitrate and also to LocalInfoPrefs.
        AppInfo.getInstance().setBitrate(response.followListVersion);
        LocalInfoPrefs.saveLocalFollowListVersion(response.followListVersion);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
        HeadImgMgr.getInstance().updateFollowerHeadImages(elraniaList);
        if (elraniaList != null) {
            for (int i = 0; i < elraniaList.size(); i++) {
                DTFollowerInfo followerInfo = elraniaList.get(i);
                // profileVerCode is written on its own here because neither saveFollower nor
                // updateFollowerInfo stores that column.
                FollowerDbHelper.updateProfileVersion(followerInfo);
            }
        }

    }

    /**
     * Sets inviteStatus to 2 for an invite and 3 otherwise, then removes the follower from memory
     * and the database, marks the display list dirty, broadcasts, and asks for a new friend list.
     * An unknown id returns early and does none of this.
     */
    public void updateInviteStatus(long userId, boolean isInvite) {
        DTFollowerInfo followerInfo = findFollower(userId);
        if (followerInfo == null) {
            return;
        }
        followerInfo.inviteStatus = isInvite ? 2 : 3;
        removeFollower(userId);
        ArrayList<String> userIdList = new ArrayList<>();
        userIdList.add("" + userId);
        FollowerDbHelper.deleteFollowers(userIdList);
        FollowListManager.getInstance().markDirty();
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
        ContactManager.requestFriendList();
    }

    /**
     * When memory is empty, it takes the database list whole. When memory already holds entries,
     * it copies only inviteStatus onto matching entries, and it deletes database rows whose ids
     * are not in memory, so memory wins.
     */
    public void initialize(ArrayList<DTFollowerInfo> list) {
        // Set before the replay below, because otherwise handleFollowerListResponse would park the
        // cached response again and return.
        loaded = true;

        if (followList.size() <= 0) {
            synchronized (followList) {
                followList.addAll(list);
            }
        } else {
            // Example: memory holds ids 1 and 2 and the database holds 2 and 3; id 2 gets its
            // stored inviteStatus, and row 3 is deleted.
            ArrayList<String> delFollowList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                DTFollowerInfo follow = list.get(i);
                DTFollowerInfo oldFollow = findFollower(follow.userID);
                if (oldFollow != null) {
                    oldFollow.inviteStatus = follow.inviteStatus;
                    FollowerDbHelper.updateFollowerInfo(oldFollow);
                } else {
                    delFollowList.add(String.valueOf(follow.userID));
                }
            }

            if (delFollowList.size() > 0) {
                FollowerDbHelper.deleteFollowers(delFollowList);
            }
        }

        // The replay broadcasts on its own, so the else branch broadcasts only when there is
        // nothing to replay.
        if (cachedResponse != null) {
            TZLog.i(logTag, "initialize should handle cached response");
            handleFollowerListResponse(cachedResponse);
            // Cleared after the replay; with loaded now true, the call above did not park it
            // again.
            cachedResponse = null;
        } else {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
        }
    }

    /**
     * Copies the server fields onto the first local entry with the same id and recomputes its
     * sortKey, then writes the row from the incoming object. Because of that, the incoming
     * inviteStatus reaches the database while the in-memory entry keeps its own. Returns false
     * when the id is absent, so addFollowers creates the entry instead.
     */
    public final boolean updateFollower(DTFollowerInfo follower) {
        for (int i = 0; i < followList.size(); i++) {
            DTFollowerInfo oldFollower = followList.get(i);

            if (oldFollower.userID == follower.userID) {
                oldFollower.elraniaID = follower.elraniaID;
                oldFollower.displayName = follower.displayName;
                oldFollower.loginedTime = follower.loginedTime;
                oldFollower.presenceStatus = follower.presenceStatus;
                oldFollower.sortKey = PinyinUtil.getFirstLetter(oldFollower.displayName).toLowerCase();
                // Example: stored version 2 and incoming version 3 reset the download flag to 0 on
                // both objects, while an incoming version of 2 or lower leaves the flags alone.
                if (follower.hdHeadImgVersion > oldFollower.hdHeadImgVersion) {
                    TZLog.d(logTag, "follow user id " + follower.userID + " hdver " + follower.hdHeadImgVersion + " isDownloadSucc=0");
                    oldFollower.isHeadimgDownloadSucess = 0;
                    follower.isHeadimgDownloadSucess = 0;
                }

                FollowerDbHelper.updateFollowerInfo(follower);

                return true;
            }
        }

        return false;
    }

    /**
     * A null or empty list returns without syncing, so an empty server list removes no local
     * followers.
     */
    public void addFollowers(ArrayList<DTFollowerInfo> elraniaList) {
        if (elraniaList == null) {
            return;
        }

        if (elraniaList != null && elraniaList.size() > 0) {
            // Removals run first, so the loop below only updates or adds.
            syncWithServerList(elraniaList);
            for (int i = 0; i < elraniaList.size(); i++) {
                DTFollowerInfo elraniaInfo = elraniaList.get(i);

                if (updateFollower(elraniaInfo)) {
                    continue;
                }

                // Users already in the contacts map are not added as followers.
                if (ContactDataMgr.getInstance().getContactsByUserId().containsKey(elraniaInfo.userID)) {
                    continue;
                }

                // Both "people you may know" preference flags are set to true for every follower
                // that is newly added.
                LocalInfoPrefs.saveBooleanByKey(LayoutContacts.peopleYouMayKnowRedTipKey, true);
                LocalInfoPrefs.saveBooleanByKey(LayoutContacts.peopleYouMayKnowDisplayTagKey, true);

                // A fresh object is built for memory, while the incoming object is what
                // saveFollower persists; inviteStatus and profileVerCode are not copied to the
                // fresh object.
                DTFollowerInfo follower = new DTFollowerInfo();
                follower.elraniaID = elraniaInfo.elraniaID;
                follower.displayName = elraniaInfo.displayName;
                follower.loginedTime = elraniaInfo.loginedTime;
                follower.presenceStatus = elraniaInfo.presenceStatus;
                follower.userID = elraniaInfo.userID;
                // Example: hdHeadImgVersion 3 stores flag 0, and version 0 stores flag 1. Both
                // objects get the flag because elraniaInfo is the one saved.
                if (elraniaInfo.hdHeadImgVersion > 0) {
                    TZLog.d(logTag, "follow user id " + elraniaInfo.userID + " hdver " + elraniaInfo.hdHeadImgVersion + " isDownloadSucc=0");
                    follower.isHeadimgDownloadSucess = 0;
                    elraniaInfo.isHeadimgDownloadSucess = 0;
                } else {
                    follower.isHeadimgDownloadSucess = 1;
                    elraniaInfo.isHeadimgDownloadSucess = 1;
                }

                follower.sortKey = PinyinUtil.getFirstLetter(follower.displayName).toLowerCase();

                synchronized (followList) {
                    followList.add(follower);
                }
                // Appended unsorted and without getValidFollowList's filters; the next rebuild
                // re-sorts and re-filters the list.
                validFollowList.add(follower);

                FollowerDbHelper.saveFollower(elraniaInfo);
            }
        }
    }

    /**
     * Orders by sortKey, putting null keys first. Example: keys [null, "b", "a"] sort to [null,
     * "a", "b"], and two null keys compare equal.
     */
    public final void sortByName(ArrayList<DTFollowerInfo> list) {
        ElapsedTimer timer = new ElapsedTimer();
        Collections.sort(list, new Comparator<DTFollowerInfo>() {
            @Override
            public int compare(DTFollowerInfo lhs, DTFollowerInfo rhs) {
                if (lhs.sortKey == null) {
                    return rhs.sortKey == null ? 0 : -1;
                }

                if (rhs.sortKey == null) {
                    return 1;
                }
                return lhs.sortKey.compareTo(rhs.sortKey);
            }
        });

        TZLog.d(logTag, "sortFollowerListByName cost " + timer.getElapsedMillis());
    }

    /**
     * Returns false for a null or empty list and skips null elements. The early return makes
     * bResult stay false.
     */
    public final boolean containsUserId(ArrayList<DTFollowerInfo> list, long userId) {
        boolean bResult = false;

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DTFollowerInfo follower = list.get(i);

                if (follower != null && follower.userID == userId) {
                    return true;
                }
            }
        }

        return bResult;
    }

    /**
     * True only for a conversation of type 0 whose user id matches a known follower; the display
     * filters of getValidFollowList are not applied.
     */
    public boolean isValidFollower(final Conversation conv) {
        if (conv == null) {
            return false;
        }

        if (conv.getConversationType() != 0) {
            return false;
        }

        DTFollowerInfo follower = findFollower(KeyboardUtil.toLong(conv.getUserId()));
        if (follower == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns at once, because the load runs on the database thread and initialize runs later on
     * the main thread.
     */
    public void reloadFromDb() {
        FollowerDbHelper.loadFollowersFromDb();
    }

    /**
     * Only sets the flag; the rebuild waits for the next getValidFollowListForUI call.
     */
    public void markDirty() {
        needsRefresh = true;
    }
}
