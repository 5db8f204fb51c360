package app.util;

import app.resources.StringIds;

/**
 * The labels of the kinds of phone numbers, emails, addresses, dates, web sites, relations and
 * instant-messaging services of a phone-book contact, as string resource ids. Each array is in
 * the order of the Android contacts provider's type numbers, starting at type 1 (an IM service
 * list starts at protocol 0), so a type number minus one indexes it.
 */
public class PhoneTypeUtil {

    /** Phone number types 1 to 20 (home, mobile, work, ... MMS). */
    public static final int[] phoneTypes = {
            StringIds.contacts_type_home, StringIds.contacts_type_mobile, StringIds.contacts_type_work,
            StringIds.contacts_type_fax_work, StringIds.contacts_type_fax_home, StringIds.contacts_type_pager,
            StringIds.contacts_type_other, StringIds.contacts_type_callback, StringIds.contacts_type_car,
            StringIds.contacts_type_company_main, StringIds.contacts_type_isdn, StringIds.contacts_type_main,
            StringIds.contacts_type_other_fax, StringIds.contacts_type_radio, StringIds.contacts_type_telex,
            StringIds.contacts_type_tty_tdd, StringIds.contacts_type_work_mobile, StringIds.contacts_type_work_pager,
            StringIds.contacts_type_assistant, StringIds.contacts_type_mms};

    /** Email types 1 to 4 (home, work, other, mobile). */
    public static final int[] emailTypes = {
            StringIds.contacts_type_home, StringIds.contacts_type_work, StringIds.contacts_type_other,
            StringIds.contacts_type_mobile};

    /** Postal address types 1 to 3 (home, work, other). */
    public static final int[] addressTypes = {
            StringIds.contacts_type_home, StringIds.contacts_type_work, StringIds.contacts_type_other};

    /** Date (event) types 1 to 3 (anniversary, other, birthday). */
    public static final int[] dateTypes = {
            StringIds.contacts_type_anniversary, StringIds.contacts_type_other, StringIds.profile_birthday};

    /** Web site types 1 to 7 (home page, blog, profile, home, work, FTP, other). */
    public static final int[] homepageTypes = {
            StringIds.contacts_type_homepage, StringIds.contacts_type_blog, StringIds.contacts_type_profile,
            StringIds.contacts_type_home, StringIds.contacts_type_work, StringIds.contacts_type_ftp,
            StringIds.contacts_type_other};

    /** Relation types 1 to 14 (assistant, brother, ... spouse). */
    public static final int[] relationTypes = {
            StringIds.contacts_type_assistant, StringIds.contacts_type_brother, StringIds.contacts_type_child,
            StringIds.contacts_type_domestic_partner, StringIds.contacts_type_father, StringIds.contacts_type_friend,
            StringIds.contacts_type_manager, StringIds.contacts_type_mother, StringIds.contacts_type_parent,
            StringIds.contacts_type_partner, StringIds.contacts_type_referred_by, StringIds.contacts_type_relative,
            StringIds.contacts_type_sister, StringIds.contacts_type_spouse};

    /** Instant-messaging services, protocol 0 (AIM) to 8 (NetMeeting); MSN, which has no label of its own, reads "other". */
    public static final int[] serviceTypes = {
            StringIds.contacts_type_aim, StringIds.contacts_type_other, StringIds.contacts_type_yahoo,
            StringIds.contacts_type_skype, StringIds.contacts_type_qq, StringIds.contacts_type_google_talk,
            StringIds.contacts_type_icq, StringIds.contacts_type_jabber, StringIds.contacts_type_netmeeting};

    /** Types offered when nothing more specific applies (home, work, other). */
    public static final int[] defaultTypes = addressTypes;

    public static final int[] eventTypes = dateTypes;
    public static final int[] EMAIL_TYPES = emailTypes;
    public static final int[] typeLabels = emailTypes;
    public static final int[] emailLabels = emailTypes;
    public static final int[] emailTypeLabels = emailTypes;
    public static final int[] addressLabels = addressTypes;
    public static final int[] placeTypeLabels = addressTypes;
    public static final int[] dateLabels = dateTypes;
    public static final int[] dateTypeLabels = dateTypes;
    public static final int[] labelTypes = dateTypes;
    public static final int[] urlLabels = homepageTypes;
    public static final int[] websiteTypeLabels = homepageTypes;
    public static final int[] imServiceLabels = serviceTypes;
    public static final int[] memberLabels = defaultTypes;

    /** The label lists ContactTools matches label text against: A addresses, B emails, C phones, D web sites, E dates. */
    public static final int[] arrayA = addressTypes;
    public static final int[] arrayB = emailTypes;
    public static final int[] arrayC = phoneTypes;
    public static final int[] arrayD = homepageTypes;
    public static final int[] arrayE = dateTypes;

    /** The label of phone type `type`; "other" for a type out of range. */
    public static int getPhoneTypeResId(int type) {
        if (type < 1 || type > phoneTypes.length) {
            return StringIds.contacts_type_other;
        }
        return phoneTypes[type - 1];
    }

    public static int getLabelResId(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneLabel(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneType(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneTypeLabel(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneTypeLabelRes(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneTypeRes(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneTypeStringRes(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getPhoneTypeStringId(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getTypeTextResId(int type) {
        return getPhoneTypeResId(type);
    }

    public static int getTypeLabel(int type) {
        return getPhoneTypeResId(type);
    }
}
