package me.syvovik.app.im.datatype;

public class DTAdRewardResponse extends DTRestCallBase {
}
