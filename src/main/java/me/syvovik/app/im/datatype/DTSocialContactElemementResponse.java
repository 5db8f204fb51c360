package me.syvovik.app.im.datatype;

public class DTSocialContactElemementResponse extends DTRestCallBase {
}
