package me.elrania.app.im.invite;

import com.google.gson.annotations.SerializedName;

/**
 * Who invited this user, as the invite web page answers it (JSON read with Gson): the inviter's
 * user id and public id, display name and, for a group invitation, the group's invite key.
 */
public class InviterInfoFromWeb {
    @SerializedName(value = "Result", alternate = {"result"})
    private int result;

    @SerializedName(value = "UserId", alternate = {"userId"})
    private String userId;

    @SerializedName(value = "ElraniaId", alternate = {"elraniaId"})
    private String elraniaId;

    @SerializedName(value = "DisplayName", alternate = {"displayName"})
    private String displayName;

    @SerializedName(value = "InviteKey", alternate = {"inviteKey"})
    private String inviteKey;

    public int getResult() {
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public String getElraniaId() {
        return elraniaId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getInviteKey() {
        return inviteKey;
    }
}
