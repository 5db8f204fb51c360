package me.elrania.app.im.dialog.requestcontact;

public class ContactsScene {
}
