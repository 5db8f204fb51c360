package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The answer to an activation: the user's number and public id, the device, the attempts left and
 * the devices already activated.
 */
public class DTActivationResponse extends DTRestCallBase {

    public long userID;
    public long publicUserID;
    public long deviceBaseId;
    public int remainNum;
    public ArrayList<DTActivatedDevice> aDevicesAlreadyActived;

    @Override
    public String toString() {
        return "DTActivationResponse{" + "userID=" + userID + ", publicUserID=" + publicUserID
                + ", deviceBaseId=" + deviceBaseId + ", remainNum=" + remainNum
                + ", aDevicesAlreadyActived=" + aDevicesAlreadyActived + "}" + " " + super.toString();
    }
}
