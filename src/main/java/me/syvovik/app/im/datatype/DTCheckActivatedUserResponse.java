package me.syvovik.app.im.datatype;

public class DTCheckActivatedUserResponse extends DTRestCallBase {

    public static class ActivatedUser {
    }
}
