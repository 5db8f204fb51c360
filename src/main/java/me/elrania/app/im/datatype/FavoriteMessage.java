package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * A message the user marked as favorite, with the time it was marked.
 */
public class FavoriteMessage {
    public DTMessage msg;
    public long timestamp;
    /** selection state in the favorites list */
    public boolean isSelected;
}
