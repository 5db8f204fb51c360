package app.core;

import app.callhistory.db.DBContactManager;

import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.log.TZLog;

/**
 * Loads the contact model behind a keypad match: the contact that holds the matched number, with
 * that number as its call number and, when the number belongs to an app user, that user's id. It
 * reads the database, so it runs off the UI thread.
 */
public class ContactModelLoader {
    private static final String TAG = "ContactModelLoader";

    /**
     * The local contact with this number comes first; when the number is not stored as such (for
     * example it was matched without its country code) the contact is taken by its id and given the
     * whole number. Returns null when neither is found.
     */
    public static ContactListItemModel load(long contactId, String wholeNumber) {
        ContactListItemModel model = null;
        if (wholeNumber != null && !wholeNumber.isEmpty()) {
            model = DBContactManager.getFirstContactByPhone(wholeNumber);
        }
        if (model == null) {
            model = DBContactManager.getContactById(contactId);
            if (model != null) {
                model.setContactNum(wholeNumber);
            }
        }
        if (model != null && model.getUserId() <= 0L && wholeNumber != null) {
            long userId = DBContactManager.getUserIdByPhoneNum(wholeNumber);
            if (userId > 0L) {
                model.setUserId(userId);
            }
        }
        TZLog.d(TAG, "load contactId=" + contactId + " number=" + wholeNumber + " found=" + (model != null));
        return model;
    }
}
