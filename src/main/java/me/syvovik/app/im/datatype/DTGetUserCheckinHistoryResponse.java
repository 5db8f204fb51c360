package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The user's check-in history: the check-ins, the level changes and the credits earned and bought.
 */
public class DTGetUserCheckinHistoryResponse extends DTRestCallBase {

    public float earnedCredits;
    public float purchasedCredits;
    public ArrayList<UserCheckinRecord> userCheckinRecordList;
    public ArrayList<UserLevelChangedRecord> userLevelChangedRecordList;

    @Override
    public String toString() {
        return "DTGetUserCheckinHistoryResponse{" + "earnedCredits=" + earnedCredits
                + ", purchasedCredits=" + purchasedCredits + ", userCheckinRecordList=" + userCheckinRecordList
                + ", userLevelChangedRecordList=" + userLevelChangedRecordList + "}" + " " + super.toString();
    }
}
