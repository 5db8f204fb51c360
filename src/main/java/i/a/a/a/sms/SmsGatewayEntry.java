/*
 * Adds a switch between the inherited primary and backup gateway data. getGatewayId and
 * getGatewayPids return the primary pair while primary is true and the backup pair otherwise, and
 * togglePrimary flips the switch.
 */
package i.a.a.a.sms;

import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.datatype.SMSGatewayItem;

public class SmsGatewayEntry extends SMSGatewayItem {
    public boolean primary;

    public SmsGatewayEntry() {
        super();
        // Both build-type branches set true, so each new entry starts on the primary pair until
        // setPrimary or togglePrimary changes it.
        int buildType = TpClient.getBuildType();
        if(buildType == 1){
            this.primary = true;
        } else {
            this.primary = true;
        }
    }

    public long getGatewayId() {
        if (primary) {
            return primaryGatewayId;
        } else {
            return backupGatewayId;
        }
    }

    public String getGatewayPids() {
        if (primary) {
            return primaryGatewayPids;
        } else {
            return backupGatewayPids;
        }
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void togglePrimary() {
        primary = !primary;
    }
}
