package me.syvovik.app.im.contact;

public class DTContact {
}
