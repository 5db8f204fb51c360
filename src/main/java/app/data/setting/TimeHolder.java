/*
 * Holds a timestamp set by the constructor, which also takes a GroupModel parameter.
 */
package app.data.setting;

import me.elrania.app.im.entity.GroupModel;

public class TimeHolder {

    public long time;

    public TimeHolder(long time, GroupModel m) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
