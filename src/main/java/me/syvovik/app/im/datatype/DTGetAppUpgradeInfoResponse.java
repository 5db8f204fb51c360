package me.syvovik.app.im.datatype;

public class DTGetAppUpgradeInfoResponse extends DTRestCallBase {
}
