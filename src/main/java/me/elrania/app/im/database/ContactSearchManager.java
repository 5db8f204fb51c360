package me.elrania.app.im.database;

public class ContactSearchManager {
    private static final ContactSearchManager INSTANCE = new ContactSearchManager();

    public static ContactSearchManager getInstance() {
        return INSTANCE;
    }
}
