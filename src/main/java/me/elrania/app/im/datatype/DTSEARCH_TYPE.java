/*
 * Int constants 0 to 7 naming search kinds, where 0 is invalid. Because they are plain ints,
 * nothing limits a field to these values.
 */
package me.elrania.app.im.datatype;

public class DTSEARCH_TYPE {
    public static final int enum_search_type_by_invalid = 0;
    public static final int enum_search_type_by_email = 1;
    public static final int enum_search_type_by_md5Phone = 2;
    public static final int enum_search_type_by_publicUserId = 3;
    public static final int enum_search_type_by_facebookId = 4;
    public static final int enum_search_type_by_renrenId = 5;
    public static final int enum_search_type_by_md5PhoneList = 6;
    public static final int enum_search_type_by_displayName = 7;
}
