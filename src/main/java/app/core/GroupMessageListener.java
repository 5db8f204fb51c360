/*
 * Callback that receives a DtGroupCommonMessage.
 */
package app.core;

import me.syvovik.app.im.datatype.message.DtGroupCommonMessage;

public interface GroupMessageListener {
    public void onGroupMessage(DtGroupCommonMessage command);
}
