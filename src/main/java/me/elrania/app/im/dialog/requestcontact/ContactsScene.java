package me.elrania.app.im.dialog.requestcontact;

import android.content.Intent;

/**
 * Where the app asks for access to the contacts, which the contacts permission guide tells the
 * user about. A screen opened for a scene carries it in the intent extra EXTRA_SCENE.
 */
public enum ContactsScene {
    MainTab,
    DefaultPhoneBook,
    Call,
    CallRecord,
    ConferenceCall,
    ChatForward,
    Invite,
    SMS,
    SettingBlock;

    public static final String EXTRA_SCENE = "contacts_scene";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /** The scene the intent carries, DefaultPhoneBook when it carries none. */
        public ContactsScene fromIntent(Intent intent) {
            if (intent != null) {
                Object scene = intent.getSerializableExtra(EXTRA_SCENE);
                if (scene instanceof ContactsScene) {
                    return (ContactsScene) scene;
                }
            }
            return DefaultPhoneBook;
        }
    }
}
