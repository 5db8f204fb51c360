package me.syvovik.app.im.datatype;

public class DTActivateWeChatResponse extends DTRestCallBase {
}
