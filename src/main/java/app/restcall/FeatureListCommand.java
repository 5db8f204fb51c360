/*
 * Builds the feature-list request: the shared command from the encoder base gets tag 205, the
 * gwebsvr/GetFeatureListV2 path and an empty parameter string.
 */
package app.restcall;

import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class FeatureListCommand extends RestCallEncoder {
    public FeatureListCommand(DTRestCallBase restCallBase) {
        super(restCallBase);
    }

    @Override
    public DTCommonRestCallCmd buildCommonCmd() {
        DTCommonRestCallCmd formatJson = super.buildCommonCmd();
        formatJson.setApiName("gwebsvr/GetFeatureListV2");
        formatJson.setCommandTag(205);
        formatJson.setApiParams("");
        return formatJson;
    }
}
