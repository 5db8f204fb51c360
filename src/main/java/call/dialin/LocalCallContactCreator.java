/*
 * Writes a phone number into the system contacts provider under a named raw contact. If no
 * structured-name row with that name exists, it inserts a raw contact, its given name and a phone
 * row. Otherwise it adds only a phone row to the raw contact that hasContactWithName found. The
 * static rawContactId carries the raw contact id from hasContactWithName or from the insert to the
 * later phone insert. getInstance keeps one shared instance, created from the first context
 * passed.
 */
package call.dialin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.callhistory.db.DBContactManager;
import app.resources.StringIds;

import java.util.ArrayList;

import me.syvovik.app.im.log.TZLog;

public class LocalCallContactCreator {

    public static final int unknownContactNameRes = StringIds.unknow_contact;

    public ContentResolver resolver;

    /**
     * Static and overwritten by every constructor call. createContact uses it when no name is
     * given.
     */
    public static String defaultContactName;

    public static LocalCallContactCreator instance;

    /**
     * Starts empty and is set either by a name match in hasContactWithName or by a new raw contact
     * insert. createContact parses it with Long.parseLong.
     */
    public static String rawContactId = "";

    public static Uri lastInsertedUri;

    public static LocalCallContactCreator getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCallContactCreator(context);
        }

        return instance;
    }

    public LocalCallContactCreator(Context context) {
        defaultContactName = context.getResources().getString(StringIds.elrania_contact_name);
        context.getResources().getString(unknownContactNameRes);
        resolver = context.getContentResolver();
    }

    public void createContact(String name,String num,String contactName,String labelId) {
        // Every failure inside this block, such as a null Uri from insert or an unparsable
        // rawContactId, is caught and ignored, so callers get no signal.
        try {
            ContentValues values = new ContentValues();
            String nameOfSysContact = name;

            if (nameOfSysContact== null||nameOfSysContact.isEmpty()) {
                nameOfSysContact = defaultContactName;
            }

            // A missing contactName falls back to labelId, which becomes the phone row's custom
            // label.
            if(contactName==null||contactName.isEmpty())
                contactName = labelId;

            if(num!=null)
            TZLog.i("ContactCreatorForLocalCall", "calling---createContact, name is: "+nameOfSysContact+"; num is:" + num);
            // This check also sets rawContactId on a match, and the else branch depends on that.
            if (!hasContactWithName(nameOfSysContact)) {
                TZLog.i("ContactCreatorForLocalCall", "false--hasContactWithName(nameOfSysContact)");
                // Inserting empty values creates a raw contact with no account fields. Its id is
                // parsed from the returned Uri and reused by the two data rows below.
                lastInsertedUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                rawContactId = String.valueOf(ContentUris.parseId(lastInsertedUri));

                values.clear();
                // The name is stored as GIVEN_NAME, and hasContactWithName later matches it
                // through data1, the display name.
                values.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, nameOfSysContact);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);

                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, num);
                // TYPE_CUSTOM makes the provider use the LABEL text as the number's type label.
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                values.put(ContactsContract.CommonDataKinds.Phone.LABEL,contactName);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                values.clear();
            } else {
                TZLog.i("ContactCreatorForLocalCall", "true---hasContactWithName(name)");
                ContentValues contentValues = new ContentValues();
                TZLog.d("ContactCreatorForLocalCall", "rawContactId is "+rawContactId);
                // Uses the raw contact id from the first row that matched the name.
                contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, Long.parseLong(rawContactId));
                contentValues.put(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER,num);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.LABEL,contactName);
                Uri insertedUri = resolver.insert(ContactsContract.Data.CONTENT_URI, contentValues);
                contentValues.clear();
                TZLog.d("ContactCreatorForLocalCall", String.valueOf(insertedUri));
            }

            ArrayList<Long> rawContacts =new ArrayList<Long>();
            DBContactManager.loadPhoneNumbersForContact(rawContacts, Long.parseLong(rawContactId));
        }catch (Throwable ex){
        }
    }

    /**
     * Returns true when a structured-name Data row's data1 (the display name) equals the
     * argument. On a match, the static rawContactId is set from the first row.
     */
    public boolean hasContactWithName(String name) {
        TZLog.i("ContactCreatorForLocalCall", "hasNameEasy called");

        Uri uri = ContactsContract.Data.CONTENT_URI;
        // 请求获取联系人的信息和联系人的名字信息
        String selection = ContactsContract.Data.MIMETYPE + " = ? and " + "data1" + " = ?";
        // Column 1 is the raw contact id read by getString(1). The selection's two arguments are
        // the structured-name MIME type and the name.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.RawContacts.Data.RAW_CONTACT_ID};
        Cursor c = resolver.query(uri,
            projection,
            selection,
            new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name}, null);
        boolean rt = false;
        // Only the first matching row is used, so with duplicate names the number goes to the
        // first raw contact returned. The cursor is closed on both paths.
        if (c != null&&c.moveToNext()) {
            TZLog.d("ContactCreatorForLocalCall", "cursor长度"+c.getCount());
            rt = true;
            rawContactId = c.getString(1);
            c.close();
        } else if (c != null) {
            c.close();
        }

        return rt;
    }
}
