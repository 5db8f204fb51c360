package me.syvovik.app.im.datatype;

public class DTGetAppFeatureListResponse extends DTRestCallBase {
}
