package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The accounts already activated with a phone number, e-mail or Facebook account.
 */
public class DTCheckActivatedUserResponse extends DTRestCallBase {

    public ArrayList<ActivatedUser> activatedUserList;

    /**
     * An account activated with the same phone number, e-mail or Facebook account.
     */
    public static class ActivatedUser implements Serializable {

        private static final long serialVersionUID = 1L;

        public long userId;
        public long elraniaId;
        public String displayName;
        public int appType;
        public boolean isUserDeactivated;
        public boolean isZombieUser;

        @Override
        public String toString() {
            return "ActivatedUser{" + "userId=" + userId + ", elraniaId=" + elraniaId
                    + ", displayName=" + displayName + ", appType=" + appType
                    + ", isUserDeactivated=" + isUserDeactivated + ", isZombieUser=" + isZombieUser + "}";
        }
    }

    @Override
    public String toString() {
        return "DTCheckActivatedUserResponse{" + "activatedUserList=" + activatedUserList
                + "}" + " " + super.toString();
    }
}
