package me.elrania.app.im.history;

public class CallMotion {
}
