package me.elrania.app.im.util;

public class DtUtil {
}
