/*
 * Collects one device contact's details from several asynchronous content queries and turns the
 * filled ContactBean into a shared message once enough results have arrived. Each query is started
 * through this handler with a token from Query, and onQueryComplete runs once for each finished
 * query. Each run copies that cursor's rows into the shared contact, closes the cursor and raises
 * queryCount. Results can arrive in any order, because the count is the only sign that the data is
 * complete; when it reaches Query.QUERY_SUM the contact is saved through ContactTools. Type codes
 * read from the cursors are raised to at least 1 and mapped to localized label strings.
 */
package contact.query;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

import app.util.PhoneTypeUtil;
import app.util.ContactTools;
import contacts.ContactFieldKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.contact.ContactBean;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * One instance serves one contact share. Every query callback writes into the same contact object,
 * and sharedMessage is only passed along at the final save.
 */
public class ContactQueryHandler extends AsyncQueryHandler {
    public Context context;
    public ContactBean contact;
    public DtSharingContentMessage sharedMessage;
    /**
     * Counts finished queries of any known token, including ones that returned a null cursor. It
     * starts at 0 and is never reset, so an instance is meant for a single round of queries.
     */
    public int queryCount = 0;

    /**
     * Results are delivered through the context's ContentResolver. The bean and the message are
     * kept by reference, so the caller's objects are the ones that get filled and saved.
     */
    public ContactQueryHandler(Context context, ContactBean contactBean, DtSharingContentMessage msgData) {
        super(context.getContentResolver());
        this.context = context;
        contact = contactBean;
        this.sharedMessage = msgData;
    }

    /**
     * AsyncQueryHandler delivers this callback on the thread that created the handler, so contact
     * and queryCount are only touched from that thread. A token missing from Query skips the
     * switch without being counted, but it still reaches the completion check below.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch (token) {
            case Query.GET_NAME:
                queryCount++;
                String familyName;
                String middleName;
                String givenName;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Columns are read by position, so the projection used when the name query
                        // was started must list the seven name parts in exactly this order.
                        String prefix = cursor.getString(0);
                        familyName = cursor.getString(1);
                        String phoneticFamilyName = cursor.getString(2);
                        middleName = cursor.getString(3);
                        givenName = cursor.getString(4);
                        String phoneticGivenName = cursor.getString(5);
                        String suffix = cursor.getString(6);

                        // A null column leaves any earlier value in place rather than clearing it.
                        // If several rows come back, later non-null values overwrite earlier ones.
                        if (prefix != null) {
                            contact.setPrefix(prefix);
                        }

                        if (familyName != null) {
                            contact.setLastname(familyName);
                        }
                        if (phoneticFamilyName != null) {
                            contact.setLastnamePhonetic(phoneticFamilyName);
                        }
                        if (middleName != null) {
                            contact.setMiddlename(middleName);
                        }
                        if (givenName != null) {
                            contact.setFirstName(givenName);
                        }
                        if (phoneticGivenName != null) {
                            contact.setFirstnamePhonetic(phoneticGivenName);
                        }

                        if( suffix != null) {
                        	contact.setSuffix(suffix);
                        }
                    }
                    cursor.close();
                }
                break;
            case Query.GET_COMPANY:
                queryCount++;
                String title = "";
                String company = "";
                String department = "";
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        // A non-null title or company gets a trailing space, while department does
                        // not. For example, "Engineer" is stored as "Engineer ". A value that is
                        // only spaces trims to "" and is skipped, as is a null column.
                        title = cursor.getString(0) == null ? "" : cursor.getString(0) + " ";

                        company = cursor.getString(1) == null ? "" : cursor.getString(1) + " ";

                        department = cursor.getString(2) == null ? "" : cursor.getString(2);

                        if (!title.trim().equals(""))
                            contact.setJobtitle(title);
                        if (!company.trim().equals(""))
                            contact.setOrganization(company);
                        if (!department.trim().equals(""))
                            contact.setDepartment(department);
                    }
                    cursor.close();
                }
                break;

            case Query.GET_PHONE:
                queryCount++;
                if (cursor != null) {
                    // With zero rows the bean's phone array is left untouched rather than set to
                    // an empty list, but the cursor is still closed.
                    if (cursor.getCount() > 0) {
                        ArrayList<Map<String, String>> phone_array = new ArrayList<Map<String, String>>();
                        while (cursor.moveToNext()) {
                            int num_type = cursor.getInt(0);
                            String num = cursor.getString(1);
                            // Type codes below 1, such as 0 or a negative value, are raised to 1.
                            // The label lookup therefore always gets a code of at least 1.
                            if (num_type < 1) {
                              num_type = 1;
                            }
                            // Phone labels come from a lookup method, while the other list
                            // sections index a label array directly.
                            String typelabel = context.getString(PhoneTypeUtil.getPhoneTypeLabel(num_type));
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(ContactFieldKeys.personPhoneLabel, typelabel);
                            map.put(ContactFieldKeys.personPhone, num);
                            phone_array.add(map);
                        }
                        contact.setPhoneArray(phone_array);
                    }
                    cursor.close();
                }
                break;

            case Query.GET_EMAIL:
                queryCount++;
                // Null and empty cursors are handled in one check, so closing is done in a
                // separate null check below.
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> email_array = new ArrayList<Map<String, String>>();
                    while (cursor.moveToNext()) {
                        int email_type = cursor.getInt(0);
                        String email = cursor.getString(1);
                        String typelabel;
                        if (email_type < 1) {
                          email_type = 1;
                        }
                        // Arrays are zero-based, so type 2 reads emailTypeLabels[1]. A code above
                        // the array's length would throw instead of falling back.
                        typelabel = context.getString(PhoneTypeUtil.emailTypeLabels[email_type - 1]);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ContactFieldKeys.emailLabel, typelabel);
                        map.put(ContactFieldKeys.emailContent, email);
                        email_array.add(map);
                    }
                    contact.setEmailArray(email_array);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Query.GET_WEBSITE:
                queryCount++;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> url_array = new ArrayList<Map<String, String>>();
                    while (cursor.moveToNext()) {
                        int url_type = cursor.getInt(0);
                        String url = cursor.getString(1);
                        String typelabel;
                        if (url_type < 1) {
                          url_type = 1;
                        }
                        // Same clamp-and-index scheme as email, using the website label table.
                        typelabel = context.getString(PhoneTypeUtil.websiteTypeLabels[url_type - 1]);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ContactFieldKeys.urlLabel, typelabel);
                        map.put(ContactFieldKeys.urlContent, url);
                        url_array.add(map);
                    }
                    contact.setUrlArray(url_array);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Query.GET_ADDRESS:
                queryCount++;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> address_array = new ArrayList<Map<String, String>>();
                    while (cursor.moveToNext()) {
                        int address_type = cursor.getInt(0);
                        String country = cursor.getString(1);
                        String state = cursor.getString(2);
                        String city = cursor.getString(3);
                        String street = cursor.getString(4);
                        String zip = cursor.getString(5);
                        String typelabel;
                        if (address_type < 1) {
                          address_type = 1;
                        }
                        // Each address row becomes one map holding its label and its five parts.
                        // Null parts are stored as null values.
                        typelabel = context.getString(PhoneTypeUtil.placeTypeLabels[address_type - 1]);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ContactFieldKeys.addressLabel, typelabel);
                        map.put(ContactFieldKeys.country, country);
                        map.put(ContactFieldKeys.state, state);
                        map.put(ContactFieldKeys.city, city);
                        map.put(ContactFieldKeys.street, street);
                        map.put(ContactFieldKeys.zip, zip);
                        address_array.add(map);
                    }
                    contact.setAddressArray(address_array);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Query.GET_BIRTHDAY:
                queryCount++;
                if (cursor != null) {
                    // Every row overwrites the birthday, so the last row wins, even when its value
                    // is null.
                    while (cursor.moveToNext()) {
                        String birthday = cursor.getString(0);
                        contact.setBirthday(birthday);
                    }
                    cursor.close();
                }
                break;
            case Query.GET_DATE:
                queryCount++;

                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> date_array = new ArrayList<Map<String, String>>();
                    while (cursor.moveToNext()) {
                        int date_type = cursor.getInt(0);
                        String date = cursor.getString(1);
                        String typelabel;
                        if (date_type < 1) {
                          date_type = 1;
                        }
                        // Same clamp-and-index scheme, using the date label table.
                        typelabel = context.getString(PhoneTypeUtil.dateTypeLabels[date_type - 1]);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ContactFieldKeys.datesLabel, typelabel);
                        map.put(ContactFieldKeys.datesContent, date);
                        date_array.add(map);
                    }
                    contact.setDateArray(date_array);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Query.GET_IM:
                queryCount++;
                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<Map<String, String>> im_array = new ArrayList<Map<String, String>>();
                    while (cursor.moveToNext()) {
                        int im_type = cursor.getInt(0);
                        String username = cursor.getString(1);
                        int service = cursor.getInt(2);
                        if (im_type < 1) {
                          im_type = 1;
                        }
                        // The service code is clamped on its own. It selects a second label stored
                        // under ContactFieldKeys.service next to the type label.
                        if (service < 1) {
                          service = 1;
                        }

                        // The IM type label is read from placeTypeLabels, the same table used for
                        // address types.
                        String typelabel = context.getString(PhoneTypeUtil.placeTypeLabels[im_type - 1]);
                        String service_type = context.getString(PhoneTypeUtil.imServiceLabels[service - 1]);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ContactFieldKeys.instantMessageLabel, typelabel);
                        map.put(ContactFieldKeys.username, username);
                        map.put(ContactFieldKeys.service, service_type);
                        im_array.add(map);
                    }
                    contact.setImArray(im_array);
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            case Query.GET_NOTE:
                queryCount++;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String note = cursor.getString(0);
                        // Only an exactly empty string is skipped. A null note does not equal "",
                        // so it is passed to setNote.
                        if (!"".equals(note)) {
                            contact.setNote(note);
                        }
                    }
                    cursor.close();
                }
                break;
            case Query.GET_NICKNAME:
                queryCount++;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Nickname is the only column read through a named index constant.
                        String nickname = cursor.getString(INICKNAME_COLUMN_INDEX);
                        if (nickname != null) {
                            contact.setNickname(nickname);
                        }
                    }
                    cursor.close();
                }
                break;
        }
        // every query has reported back: hand the collected contact on
        if( queryCount >= Query.QUERY_SUM){
            // The check uses >=, so every completion from the QUERY_SUM-th onward triggers another
            // save. The contact kind is set just before it is saved.
            contact.setKind("0");
            ContactTools.saveContactAsMessage(contact , sharedMessage);
        }
    }

    /**
     * Tokens run 0 to 7 and then 9 to 11, which makes eleven handled tokens and matches QUERY_SUM.
     * Changing either side means updating the other.
     */
    private interface Query {
        final static int QUERY_SUM = 11;
        final static int GET_NAME = 0;
        final static int GET_COMPANY = 1;
        final static int GET_PHONE = 2;
        final static int GET_EMAIL = 3;
        final static int GET_WEBSITE = 4;
        final static int GET_ADDRESS = 5;
        final static int GET_BIRTHDAY = 6;
        final static int GET_DATE = 7;
        final static int GET_IM = 9;
        final static int GET_NOTE = 10;
        final static int GET_NICKNAME = 11;
    }

    /**
     * Column position of the nickname in its query's projection.
     */
    private final static int INICKNAME_COLUMN_INDEX = 0;

}
