package me.elrania.app.im.datatype;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUserItem;

/**
 * Blocks, unblocks or deletes a friend. newVersionFlg: 1 delete friend, 2 unblock, 3 block.
 */
public class DTBlockUserCmd extends DTRestCallBase {
    public long friendUserId;
    public int newVersionFlg;
    /** unblock only: the name the friend sees, and the friend to set up again */
    public String selfName;
    public DTUserItem usersToSetup;

    /**
     * The unblock details sent with newVersionFlg 2: the user's own name and the friend to restore.
     */
    public String toJsonUnBlockInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("selfName", selfName);
            if (usersToSetup != null) {
                json.put("usersToSetup", new JSONObject(new Gson().toJson(usersToSetup)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String toString() {
        return super.toString() + " friendUserId=" + friendUserId + " newVersionFlg=" + newVersionFlg;
    }
}
