package me.syvovik.app.im.datatype;

public class DTGetSMSGatewayResponse extends DTRestCallBase {
}
