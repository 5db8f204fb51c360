/*
 * Collects shared constants in one class: string keys for messages, conversations, password flows
 * and update notices, a badge provider name, a local socket name and address, and a phone number
 * length.
 */
package me.elrania.app.im.datatype.enums;

import me.elrania.app.im.manager.DTApplication;

public class DTConstDef {
    public static final String BADGE_PROVIDER_NAME = "com.sec.android.provider.badge" ;
    public static final String MESSAGE_TYPE = "msgType" ;
    public static final String MESSAGE = "message" ;
    public static final String MESSAGEID = "msgId" ;
    public static final String SENDERID = "sndId" ;
    public static final String CONVERSATION_ID = "conid" ;
    public static final String CONVERSATION_TYPE = "conType" ;
    public static final String TYPE_PUSH_TO_CHAT = "pushToChat" ;
    public static final String FACEBOOK_ID = "facebookId";
    public static final String BIND_LIST = "bindList" ;
    /**
     * Computed once when the class is initialised from the application's package name, so the
     * application instance must already exist the first time any member of this class is used.
     */
    public static final String LOCAL_SOCKET_NAME = DTApplication.getInstance().getPackageName();
    /**
     * Derived by suffixing the socket name; for a package named a.b this is "a.b_address".
     */
    public static final String LOCAL_SOCKET_ADDRESS = LOCAL_SOCKET_NAME + "_address";
    public static final String ISGROUP = "isgroup" ;
    public static final String UPDATE_MESSAGE = "updateMessage";
    public static final String UPDATE_TITlE = "updateTitle";
    public static final String UPDATE_URL = "updateUrl";
    
    /**
     * Kept as a plain int count of characters; the spelling of the name is used as it stands by
     * callers.
     */
    public static final int VALID_PHONENUMBER_LENGHT = 10;
    
    /**
     * The password entries below share the key "type" for the kind of flow and "data" for its
     * payload.
     */
    public static final String PASSWORD_TYPE = "type" ;
    public static final String PASSWORD_TYPE_PHONE = "phone" ;
    public static final String PASSWORD_TYPE_EMAIL = "email" ;
    public static final String PASSWORD_TYPE_PHONE_OR_EMAIL = "phoneOrEmail";
    public static final String PASSWORD_TYPE_RECOVER_PASSWORD = "recoverPassword";
    public static final String PASSWORD_DATA = "data" ;
    public static final String IS_PASSWORD_PROTECTION_SHOULD_BE_FINISHED = "should_finished" ;
    public static final String IS_PRIVATENUMBER = "isPrivateNumber";
}
