package me.elrania.app.im.contact;

public class ContactBean {
}
