package me.elrania.app.im.group;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import app.callhistory.db.DbWriteThread;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * The member-state changes (GroupMemberStatusChangedAction) not yet acknowledged by the group
 * service. The list is kept in a file of the app's private "group" folder, so it outlives a
 * restart; every change rewrites the file on the database write thread.
 */
public class GroupCache {
    private static final String TAG = "GroupCache";

    public ArrayList<GroupMemberStatusChangedAction> pendingActions = new ArrayList<GroupMemberStatusChangedAction>();

    public final String filePath() {
        return DTApplication.getInstance().getDir("group", Context.MODE_PRIVATE).getAbsolutePath() + "/pendingActions.out";
    }

    /**
     * Reads the saved list on the database write thread, then runs onLoaded on the main thread.
     * Actions added before the load finished are kept.
     */
    public void loadAsync(final Runnable onLoaded) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GroupMemberStatusChangedAction> saved = read();
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (GroupMemberStatusChangedAction action : saved) {
                            if (!contains(action)) {
                                pendingActions.add(action);
                            }
                        }
                        // A save made before the load may have overwritten the file without these.
                        if (!saved.isEmpty()) {
                            saveAsync();
                        }
                        TZLog.i(TAG, "loaded pending actions size = " + pendingActions.size());
                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });
            }
        });
    }

    public ArrayList<GroupMemberStatusChangedAction> getPendingActions() {
        return pendingActions;
    }

    /**
     * Adds the action unless the same change for the same number and group is already pending.
     */
    public void addPendingAction(GroupMemberStatusChangedAction action) {
        if (action == null || contains(action)) {
            return;
        }
        pendingActions.add(action);
        saveAsync();
    }

    /**
     * Replaces the pending list with actions.
     */
    public void resetPendingActions(ArrayList<GroupMemberStatusChangedAction> actions) {
        pendingActions = new ArrayList<GroupMemberStatusChangedAction>(actions);
        saveAsync();
    }

    /**
     * Drops the activation (type 7) of this number for this group type.
     */
    public void removeActivatedAction(String phoneNumber, int groupType) {
        boolean removed = false;
        Iterator<GroupMemberStatusChangedAction> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            GroupMemberStatusChangedAction action = iterator.next();
            if (action.getStatusChangeType() == 7 && action.getGroupType() == groupType
                    && equal(action.getPhoneNumber(), phoneNumber)) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            saveAsync();
        }
    }

    /**
     * Drops the change to status of this number (raw id and raw type) in this group.
     */
    public void removeStatusChangedAction(String rawId, int status, int rawType, long groupId) {
        boolean removed = false;
        Iterator<GroupMemberStatusChangedAction> iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            GroupMemberStatusChangedAction action = iterator.next();
            if (action.getStatusChangeType() == status && action.getRawType() == rawType
                    && action.getGroupId() == groupId && equal(action.getPhoneNumber(), rawId)) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            saveAsync();
        }
    }

    private boolean contains(GroupMemberStatusChangedAction other) {
        for (GroupMemberStatusChangedAction action : pendingActions) {
            if (action.getStatusChangeType() == other.getStatusChangeType()
                    && action.getGroupType() == other.getGroupType()
                    && action.getRawType() == other.getRawType()
                    && action.getGroupId() == other.getGroupId()
                    && equal(action.getPhoneNumber(), other.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void saveAsync() {
        final ArrayList<GroupMemberStatusChangedAction> copy = new ArrayList<GroupMemberStatusChangedAction>(pendingActions);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                write(copy);
            }
        });
    }

    private void write(ArrayList<GroupMemberStatusChangedAction> actions) {
        try (FileOutputStream stream = new FileOutputStream(filePath()); ObjectOutputStream out = new ObjectOutputStream(stream)) {
            out.writeObject(actions);
        } catch (Exception e) {
            TZLog.e(TAG, "save pending actions failed " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private ArrayList<GroupMemberStatusChangedAction> read() {
        File file = new File(filePath());
        if (!file.exists()) {
            return new ArrayList<GroupMemberStatusChangedAction>();
        }
        try (FileInputStream stream = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(stream)) {
            ArrayList<GroupMemberStatusChangedAction> actions = (ArrayList<GroupMemberStatusChangedAction>) in.readObject();
            return actions != null ? actions : new ArrayList<GroupMemberStatusChangedAction>();
        } catch (Exception e) {
            TZLog.e(TAG, "read pending actions failed " + e);
            return new ArrayList<GroupMemberStatusChangedAction>();
        }
    }
}
