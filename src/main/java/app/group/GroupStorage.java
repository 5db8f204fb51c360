/*
 * Persists hybrid groups and their members in two SQLite tables, hybrid_group and
 * hybrid_group_member, linked by groupId. The public methods post the private read, insert, update
 * and delete helpers onto DbWriteThread, so the database work does not run on the caller's thread.
 * Reads go through readGroupsAsync, which builds each group with its member rows and HD image
 * version and then hands the list to the registered ReadCallback on the main thread. A full save
 * replaces a group's members by deleting their rows before inserting the current list.
 */
package app.group;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;

import java.util.ArrayList;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class GroupStorage {
    /**
     * Set by setReadCallback and checked only when a read result is delivered on the main thread;
     * if it is null at that moment, the groups just read are discarded.
     */
    private ReadCallback listener;

    /**
     * Receives the result of readGroupsAsync on the main thread; the list has one entry per
     * hybrid_group row and is empty when the table is.
     */
    public interface ReadCallback {
        void onGroupsRead(ArrayList<HybridGroup> groups);
    }
    /**
     * Removes every member row of the group regardless of rawId; deleteGroup calls it, and so does
     * saveGroupAsync before it re-inserts the current member list.
     */
    private void deleteAllGroupMembers(long groupId){
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // The id is bound as its decimal string, so 42 becomes "42", because selection arguments
        // are strings.
        int count = db.delete("hybrid_group_member", "groupId = ?", new String[]{groupId+""});
        TZLog.i("GroupStorage", "deleteAllGroupMembers numOfRows = " + count);
    }

    /**
     * Queues deleteGroup on DbWriteThread and returns at once; the caller gets neither a result
     * nor a row count.
     */
    public void deleteGroupAsync(final long groupId){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroup(groupId);
            }
        });
    }

    public void deleteGroupMemberAsync(final long groupId, final HybridGroupMember member){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteGroupMember(groupId, member);
            }
        });
    }

    /**
     * Deletes the group row first and then its member rows, so no members stay behind for an id
     * that has lost its group row; each delete logs how many rows it removed, which is zero when
     * nothing matched.
     */
    private void deleteGroup(long groupId) {
        TZLog.d("GroupStorage", "delete group " + groupId);
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        int count = db.delete("hybrid_group", "groupId = ?", new String[]{groupId+""});
        TZLog.i("GroupStorage", "deleteGroup numOfRows = " + count);
        deleteAllGroupMembers(groupId);
    }

    /**
     * Matches on both groupId and rawId, so every row with that rawId in the group is removed,
     * including duplicates left by repeated inserts.
     */
    private void deleteGroupMember(long groupId, HybridGroupMember member) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        int count  = db.delete("hybrid_group_member", "groupId = ? and rawId = ?", new String[]{groupId+"", member.getRawId()});
        TZLog.i("GroupStorage", "deleteGroupMember numOfRows = " + count);
    }

    /**
     * Inserts one hybrid_group row and neither deletes nor updates an existing row for the id;
     * reserved1 carries the background URL and reserved2 the apply-to-all flag, the same columns
     * readGroups reads them back from.
     */
    private void saveGroup(HybridGroup group) {
        TZLog.d("GroupStorage", "doSaveGroup group groupId " + group.getGroupId() + " groupName = " + group.getGroupName());
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("groupId", group.getGroupId());
        cv.put("groupName", group.getGroupName());
        cv.put("type", group.getGroupType());
        cv.put("ownerId", group.getGroupOwnerId());
        cv.put("ownerName", group.getGroupOwnerName());
        cv.put("status", group.getGroupStatus());
        cv.put("version", group.getGroupVersion());
        cv.put("flag", group.getGroupFlag());
        cv.put("ownerpn", group.getOwnerPrivateNumber());
        cv.put("lastestVersion", group.getLatestGroupversion());
        cv.put("reserved1", group.getGroupBackGroundUrl());
        cv.put("reserved2", group.getApplyToAllMemberFlag());
        db.insert("hybrid_group", null, cv);
    }


    /**
     * Writes the group's sub-user list through saveGroupMember. A null or empty list writes
     * nothing, so after saveGroupAsync's delete the group is left with no member rows.
     */
    private void saveGroupMembers(HybridGroup group){
        TZLog.d("GroupStorage", "doSaveGroupMember groupId = " + group.getGroupId());
        if(group.getSubUserList() == null){
            return;
        }
        if(group.getSubUserList().size() == 0){
            return;
        }

        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        for(ContactListItemModel item : group.getSubUserList()){
            // Each list entry must be a HybridGroupMember; otherwise this cast throws
            // ClassCastException on the write thread.
            HybridGroupMember member = (HybridGroupMember) item;
            TZLog.d("GroupStorage", "save group member groupId = " + group.getGroupId() + " rawId = " + member.getRawId() + " rawType = " + member.getRawType());
            saveGroupMember(member, db, group.getGroupId());
        }
    }

    public void updateApplyFlagAsync(final long groupId, final String flag){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateApplyFlag(groupId, flag);
            }
        });
    }

    /**
     * Changes only the reserved2 column, which readGroups loads as the apply-to-all-members flag;
     * a groupId with no row updates nothing.
     */
    private void updateApplyFlag(long groupId, String flag) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put("reserved2", flag);
        db.update("hybrid_group", newValues, "groupId=?", new String[]{"" + groupId});
    }

    /**
     * The query runs on DbWriteThread and the delivery is then posted to the main thread, so the
     * callback runs on the main thread even though the query did not.
     */
    public void readGroupsAsync(){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
               final ArrayList<HybridGroup> groups = readGroups();
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            listener.onGroupsRead(groups);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads each hybrid_group row into a HybridGroup and runs one member query per group through
     * readGroupMembers. Only after the cursor is closed does it look up each group's HD image info
     * to set the HD head image version. An empty table yields an empty list.
     */
    private ArrayList<HybridGroup> readGroups() {
        TZLog.d("GroupStorage", " begin read group");
        ArrayList<HybridGroup> groups = new ArrayList<HybridGroup>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // All columns, no filter and no ordering, so the groups come back in whatever order SQLite
        // returns them.
        Cursor cursor = db.query("hybrid_group", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HybridGroup group = new HybridGroup();
                long groupId = cursor.getLong(cursor.getColumnIndex("groupId"));
                group.setGroupId(groupId);
                String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                group.setGroupName(groupName);
                int groupType = cursor.getInt(cursor.getColumnIndex("type"));
                group.setGroupType(groupType);
                long ownerId = cursor.getLong(cursor.getColumnIndex("ownerId"));
                group.setGroupOwnerId(ownerId);
                String ownerName = cursor.getString(cursor.getColumnIndex("ownerName"));
                group.setGroupOwnerName(ownerName);
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                group.setGroupStatus(status);
                long version = cursor.getLong(cursor.getColumnIndex("version"));
                group.setGroupVersion(version);
                long groupFlag = cursor.getLong(cursor.getColumnIndex("flag"));
                group.setGroupFlag(groupFlag);
                String ownerpn = cursor.getString(cursor.getColumnIndex("ownerpn"));
                group.setOwnerPrivateNumber(ownerpn);
                long lastestVersion = cursor.getLong(cursor.getColumnIndex("lastestVersion"));
                group.setLatestGroupversion(lastestVersion);
                String backgroundId = cursor.getString(cursor.getColumnIndex("reserved1"));
                group.setGroupBackGroundUrl(backgroundId);
                String applyFlag = cursor.getString(cursor.getColumnIndex("reserved2"));
                group.setApplyToAllMemberFlag(applyFlag);
                TZLog.d("GroupStorage", "read group " + group.toString());
                ArrayList<ContactListItemModel> members = readGroupMembers(groupId);
                group.addSubUserList(members);
                groups.add(group);
            }
            cursor.close();
        }

        // Groups with no HD image info keep the HD version that a new HybridGroup starts with.
        for (HybridGroup g : groups) {
            DTHdImageInfo info = DBContactManager.getHdImageInfo(g.getGroupId());
            if (info != null) {
                g.setHdHeadImgVersion(info.hdVer);
            }
        }

        TZLog.d("GroupStorage", " end read group size = " + groups.size());
        return groups;
    }

    /**
     * Builds one HybridGroupMember per hybrid_group_member row of the group; the contactName
     * column read here is the one saveGroupMember fills from the member's name in the owner's
     * address book.
     */
    private ArrayList<ContactListItemModel> readGroupMembers(long groupId){
        TZLog.d("GroupStorage", "Begin read group member groupId = " + groupId);
        ArrayList<ContactListItemModel> members = new ArrayList<ContactListItemModel>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("hybrid_group_member", null, "groupId = ?", new String[]{groupId+""}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HybridGroupMember member = new HybridGroupMember();
                String rawId  = cursor.getString(cursor.getColumnIndex("rawId"));
                member.setRawId(rawId);
                int rawType = cursor.getInt(cursor.getColumnIndex("rawType"));
                member.setRawType(rawType);
                long memberFlag = cursor.getLong(cursor.getColumnIndex("memberFlag"));
                member.setMemberFlag(memberFlag);
                int status = cursor.getInt(cursor.getColumnIndex("memberStatus"));
                member.setMemberStatus(status);
                int memberType = cursor.getInt(cursor.getColumnIndex("memberType"));
                member.setMemberType(memberType);
                String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
                member.setContactName(contactName);
                String aliasName = cursor.getString(cursor.getColumnIndex("aliasName"));
                member.setAliasName(aliasName);
                String profileName = cursor.getString(cursor.getColumnIndex("profileName"));
                member.setProfileName(profileName);

                // The flag is stored as an integer; only a value equal to BOOL.TRUE counts as
                // suspended, and any other value reads as false.
                int isSuspend = cursor.getInt(cursor.getColumnIndex("isSuspend"));
                member.setIsSuspend(isSuspend == BOOL.TRUE);

                long userId = cursor.getLong(cursor.getColumnIndex("userId"));
                member.setUserId(userId);

                TZLog.d("GroupStorage", "read group member from db " + member.toString());

                members.add(member);
            }
            cursor.close();
        }
        TZLog.d("GroupStorage", "Begin read group member groupId = " + groupId+ " member size = " + members.size());
        return members;
    }


    /**
     * Runs saveGroup, deleteAllGroupMembers and saveGroupMembers in that order within one task, so
     * the member rows are replaced by the group's current list rather than added to the old ones.
     */
    public void saveGroupAsync(final HybridGroup group){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveGroup(group);
                deleteAllGroupMembers(group.getGroupId());
                saveGroupMembers(group);
            }
        });
    }

    /**
     * Writes only the group row; existing member rows are left as they are.
     */
    public void saveGroupRecord(final HybridGroup group){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveGroup(group);
            }
        });
    }

    /**
     * Wraps the single member in a list and reuses the batch path.
     */
    public void saveGroupMemberAsync(HybridGroupMember member, long groupId){
        ArrayList<HybridGroupMember> members = new ArrayList<HybridGroupMember>();
        members.add(member);
        saveGroupMembersAsync(members, groupId);
    }

    /**
     * Inserts one member row keyed by the groupId argument rather than by anything on the member;
     * the caller passes in the database handle so that a batch reuses one handle.
     */
    private void saveGroupMember(HybridGroupMember m, SQLiteDatabase db, long groupId){
        TZLog.d("GroupStorage", "saveGroupMember groupId = " + groupId+ " rawId = " + m.getRawId() + " rawType = " + m.getRawType());
        ContentValues cv = new ContentValues();
        cv.put("groupId", groupId);
        cv.put("rawId", m.getRawId());
        cv.put("rawType", m.getRawType());
        cv.put("memberFlag", m.getMemberFlag());
        cv.put("memberStatus", m.getMemberStatus());
        cv.put("memberType", m.getMemberType());
        cv.put("contactName", m.getNameInOwnerAddressBook());
        cv.put("aliasName", m.getAliasName());
        cv.put("profileName", m.getProfileName());
        cv.put("isSuspend", m.IsSuspend());
        cv.put("userId", m.getUserId());

        db.insert("hybrid_group_member", null, cv);
    }

    /**
     * Inserts each member in the list without first deleting earlier rows, unlike saveGroupAsync,
     * so nothing here removes a row already stored for the same rawId.
     */
    public void saveGroupMembersAsync(final ArrayList<HybridGroupMember> members, final long gid){
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                for(HybridGroupMember m : members){
                    saveGroupMember(m, db, gid);
                }
            }
        });
    }

    /**
     * Replaces any previous callback; passing null stops later read results from being delivered.
     */
    public void setReadCallback(ReadCallback listener){
        this.listener = listener;
    }
}
