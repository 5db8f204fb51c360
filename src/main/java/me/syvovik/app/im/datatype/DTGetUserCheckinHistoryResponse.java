package me.syvovik.app.im.datatype;

public class DTGetUserCheckinHistoryResponse extends DTRestCallBase {
}
