package me.elrania.app.im.datatype.enums;

/**
 * Which main tab is showing.
 */
public enum DTActivityType {
    ACTIVITY_TYPE_CONTACT,
    ACTIVITY_TYPE_MESSAGE,
    ACTIVITY_TYPE_KEYPAD,
    ACTIVITY_TYPE_FIND,
    ACTIVITY_TYPE_MORE,
    ACTIVITY_TYPE_DESTROY
}
