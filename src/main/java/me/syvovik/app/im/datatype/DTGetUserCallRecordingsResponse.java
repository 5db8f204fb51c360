package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The user's call recordings and voicemails.
 */
public class DTGetUserCallRecordingsResponse extends DTRestCallBase {

    public long userId;
    public ArrayList<DTCallRecording> recordings;

    @Override
    public String toString() {
        return "DTGetUserCallRecordingsResponse{" + "userId=" + userId + ", recordings=" + recordings
                + "}" + " " + super.toString();
    }
}
