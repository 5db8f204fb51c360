package app.core;

public class ContactDataUploader {
    private static final ContactDataUploader INSTANCE = new ContactDataUploader();

    public static ContactDataUploader getInstance() {
        return INSTANCE;
    }
}
