package me.syvovik.app.im.datatype;

public class DTGetSMSGatewayExResponse extends DTRestCallBase {
}
