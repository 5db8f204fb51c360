/*
 * Check-in reply that holds a level-info object and a window object.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.UserCheckinLevelInfo;
import me.elrania.app.im.datatype.UserCheckinWindow;

public class DTGetCheckinLevelResponse extends DTRestCallBase {

    public UserCheckinLevelInfo checkinLevelInfo;

    public UserCheckinWindow checkinWindow;


    public DTGetCheckinLevelResponse() {
        super();
    }

    /**
     * Prints only these two fields, not the base class text; a null field appears as "null"
     * through StringBuffer.append.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(" checkinLevelInfo ").append(checkinLevelInfo);
        sb.append(" checkinWindow ").append(checkinWindow);

        return sb.toString();
    }

}
