/*
 * Holds a single GroupModel in a public field, without any accessors.
 */
package app.data.setting;

import me.elrania.app.im.entity.GroupModel;

public class GroupHolder {
    public GroupModel group;
}
