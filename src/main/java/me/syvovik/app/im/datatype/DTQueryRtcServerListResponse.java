package me.syvovik.app.im.datatype;

import me.elrania.app.im.datatype.RtcServerList;

/**
 * The RTC servers to ping and use for calls.
 */
public class DTQueryRtcServerListResponse extends DTRestCallBase {

    public RtcServerList rtcServerList;

    @Override
    public String toString() {
        return "DTQueryRtcServerListResponse{" + "rtcServerList=" + rtcServerList
                + "}" + " " + super.toString();
    }
}
