package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTChangeFriendNicknameCmd extends DTRestCallBase {
    public long friendUserId;
    public String friendNickname;
}
