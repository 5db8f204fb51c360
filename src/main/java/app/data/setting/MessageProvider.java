/*
 * Abstract source of a DTMessage; each subclass decides how getMessage produces it.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.message.DTMessage;

public abstract class MessageProvider {

    public abstract DTMessage getMessage();
}
