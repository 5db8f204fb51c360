package me.elrania.app.im.entity;

import java.util.ArrayList;

/**
 * The JSON a group-contact sync message carries to our other devices: the group session id and
 * its members. Gson serialises the field names as they are.
 */
public class ConMemberSysEntity {
    public String groupSessionId;
    public ArrayList<ConMemberEntity> groupInfoForSynDevice = new ArrayList<ConMemberEntity>();

    public String getGroupSessionId() {
        return groupSessionId;
    }

    public void setGroupSessionId(String groupSessionId) {
        this.groupSessionId = groupSessionId;
    }

    /** Never null: a message without members gives an empty list. */
    public ArrayList<ConMemberEntity> getGroupInfoForSynDevice() {
        if (groupInfoForSynDevice == null) {
            groupInfoForSynDevice = new ArrayList<ConMemberEntity>();
        }
        return groupInfoForSynDevice;
    }

    public void setGroupInfoForSynDevice(ArrayList<ConMemberEntity> groupInfoForSynDevice) {
        this.groupInfoForSynDevice = groupInfoForSynDevice;
    }
}
