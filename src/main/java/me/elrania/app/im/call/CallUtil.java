package me.elrania.app.im.call;

public class CallUtil {
}
