package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetSMSGatewayCmd extends DTRestCallBase {
    public ArrayList<String> phoneNumberList;
}
