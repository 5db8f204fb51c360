/*
 * Forwards a property-changed notification to a group service agent. accept takes the agent id as
 * a Long, writes it into the message as its decimal string (1024 becomes "1024") and sends it
 * through TpClient.
 */
package group.action;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.log.TZLog;

public class BalanceChangedAction implements GroupAction {

    public DtClientPropertyChangedNotifyMessage message;

    public BalanceChangedAction(DtClientPropertyChangedNotifyMessage message) {
        this.message = message;
    }

    @Override
    public void accept(Object o) {
        long agentId = (Long)o;
        message.setConversationUserId(String.valueOf(agentId));
        TpClient.getInstance().sendMessage(message);

        TZLog.i("GroupServiceManager", "send balance changed message to group service = " + agentId);
    }
}
