package me.syvovik.app.im.datatype;

public class DTQueryEmailValidatedResponse extends DTRestCallBase {
}
