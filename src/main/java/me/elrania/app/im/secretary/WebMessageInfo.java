package me.elrania.app.im.secretary;

public class WebMessageInfo {
}
