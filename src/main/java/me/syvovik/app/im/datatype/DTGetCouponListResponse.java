package me.syvovik.app.im.datatype;

public class DTGetCouponListResponse extends DTRestCallBase {
}
