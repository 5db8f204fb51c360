/*
 * Bare container for one DTGetSpaceUrlResponse in a public field, without accessors.
 */
package app.data.setting;

import me.elrania.app.im.datatype.DTGetSpaceUrlResponse;

public class GetSpaceUrlHolder {
    public DTGetSpaceUrlResponse response;
}
