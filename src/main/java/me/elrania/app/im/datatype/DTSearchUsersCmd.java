package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTSearchItem;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSearchUsersCmd extends DTRestCallBase {
    public ArrayList<DTSearchItem> itemsToSearch;
}
