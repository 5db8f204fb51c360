package me.elrania.app.im.secretary;

/**
 * A web offline message as decoded from its JSON content (UtilSecretary.decodeWebOfflineMsg). The
 * field names are the JSON keys UtilSecretary.encodeWebOfflineMsg writes; msgMeta is itself JSON
 * for some message types.
 */
public class WebMessageInfo {
	public String msgContent;
	public String msgTitle;
	public String msgMeta;

	public String getMsgContent() {
		return msgContent;
	}
	public String getMsgMeta() {
		return msgMeta;
	}
	public String getMsgTitle() {
		return msgTitle;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public void setMsgMeta(String msgMeta) {
		this.msgMeta = msgMeta;
	}
	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	@Override
	public String toString() {
		return "msgTitle = " + msgTitle + " msgContent = " + msgContent + " msgMeta = " + msgMeta;
	}
}
