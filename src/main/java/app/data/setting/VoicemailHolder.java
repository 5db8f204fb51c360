/*
 * Holds the DtSmsVoicemailMessage passed to its constructor, and getMessage hands back that same
 * reference.
 */
package app.data.setting;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;

public class VoicemailHolder {
    public DtSmsVoicemailMessage message;

    public VoicemailHolder(DtSmsVoicemailMessage message) {
        this.message = message;
    }

    public DtSmsVoicemailMessage getMessage() {
        return message;
    }
}
