package app.cache.net.core.rest;

import app.cache.connect.ConnectConfigStore;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Builds the common rest call (command 2304 of the native client) that carries one HTTP request
 * to the service: the request's path becomes the api name, its parameters, with the device's
 * identity in front, the api parameters, and the rest call type the command tag the answer comes
 * back with.
 */
public final class ConfigManager {

    private ConfigManager() {
    }

    public static RestCallBuilder newRestCallBuilder() {
        return new RestCallBuilder();
    }

    public static final class RestCallBuilder {
        private DtRequestParams requestParams;
        private int restCallType;

        public RestCallBuilder setRequestParams(DtRequestParams requestParams) {
            this.requestParams = requestParams;
            return this;
        }

        public RestCallBuilder setRestCallType(int restCallType) {
            this.restCallType = restCallType;
            return this;
        }

        public DTCommonRestCallCmd build() {
            DTCommonRestCallCmd cmd = new DTCommonRestCallCmd();
            cmd.setCommandTag(restCallType);
            cmd.setApiName(requestParams.getPath());
            cmd.setApiParams(requestParams.buildDeviceParams());
            cmd.setUserId(ConnectConfigStore.INSTANCE.getUserId());
            return cmd;
        }
    }
}
