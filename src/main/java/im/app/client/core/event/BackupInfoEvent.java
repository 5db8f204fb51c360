package im.app.client.core.event;

import me.elrania.app.im.datatype.DTGetSpaceUrlResponse;

/**
 * Carries the backup space reply; subscribers read response.spaceUrl.
 */
public class BackupInfoEvent {
    public DTGetSpaceUrlResponse response;
}
