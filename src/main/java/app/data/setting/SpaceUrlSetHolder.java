/*
 * Bare container for one DTSetSpaceUrlResponse in a public field.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTSetSpaceUrlResponse;

public class SpaceUrlSetHolder {

    public DTSetSpaceUrlResponse response;
}
