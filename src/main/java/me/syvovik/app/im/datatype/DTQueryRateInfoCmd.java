package me.syvovik.app.im.datatype;

public class DTQueryRateInfoCmd extends DTRestCallBase {
}
