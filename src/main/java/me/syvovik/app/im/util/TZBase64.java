package me.syvovik.app.im.util;

public class TZBase64 {
}
