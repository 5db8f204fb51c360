package me.elrania.app.im.datatype;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTValidateInviteBonusCmd extends DTRestCallBase {
    public String inviteeUserId;
    public String inviteeDeviceId;

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("inviteeUserId", inviteeUserId);
            json.put("inviteeDeviceId", inviteeDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reads what toJSONObject wrote; absent keys give "".
     */
    public static DTValidateInviteBonusCmd fromJSONObject(JSONObject json) {
        DTValidateInviteBonusCmd cmd = new DTValidateInviteBonusCmd();
        if (json != null) {
            cmd.inviteeUserId = json.optString("inviteeUserId");
            cmd.inviteeDeviceId = json.optString("inviteeDeviceId");
        }
        return cmd;
    }

    /**
     * Two commands are the same when they name the same invitee user and device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DTValidateInviteBonusCmd)) {
            return false;
        }
        DTValidateInviteBonusCmd other = (DTValidateInviteBonusCmd) o;
        return Objects.equals(inviteeUserId, other.inviteeUserId)
                && Objects.equals(inviteeDeviceId, other.inviteeDeviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inviteeUserId, inviteeDeviceId);
    }
}
