package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import app.billing.Wait;
import app.core.ContactDataMgr;
import app.core.InviteContactCache;
import java.util.ArrayList;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Inviting contacts: when an invite comes back done to the main screen, the invite lists are read
 * again from the contacts as they stand. No screen here starts the invite under the main screen's
 * request codes (100, 5010), so the result is handed to the main screen as the system hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteContactsJobsTest {

    @Test
    public void anInviteResultReadsThePhoneContactsToInviteAgain() {
        MainElrania main = mainWith(contact(7401L, "Friend", "+14155550101", null));
        main.onActivityResult(100, Activity.RESULT_OK, new Intent());
        assertTrue(Wait.until(() -> readAgain(InviteContactCache.getInstance().getCandidateContacts(), "Friend")));
    }

    @Test
    public void aSeveralContactsInviteReadsTheEmailsAgainAndAResultWithoutDataChangesNothing() {
        MainElrania main = mainWith(contact(7402L, "Mailer", "+14155550102", "mailer@mail.example"));
        main.onActivityResult(100, Activity.RESULT_OK, null);
        TestApp.idle(1);
        assertEquals("Gone;", names(InviteContactCache.getInstance().getCandidateContacts()));
        main.onActivityResult(5010, Activity.RESULT_OK, null);
        assertTrue(Wait.until(() -> readAgain(InviteContactCache.getInstance().getSelectedContacts(), "Mailer")
                && readAgain(InviteContactCache.getInstance().getCandidateContacts(), "Mailer")));
    }

    /** The main screen of an activated app with one phone contact, and invite lists left from before. */
    static MainElrania mainWith(ContactListItemModel contact) {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        TestApp.idle(1);
        ArrayList<ContactListItemModel> contacts = new ArrayList<>();
        contacts.add(contact);
        ContactDataMgr.getInstance().addPhoneContacts(contacts);
        ContactDataMgr.getInstance().addAllContacts(contacts);
        InviteContactListItemModel gone = new InviteContactListItemModel();
        gone.setContactName("Gone");
        gone.setRawData("+14155550199");
        ArrayList<InviteContactListItemModel> stale = new ArrayList<>();
        stale.add(gone);
        InviteContactCache.getInstance().clearCandidateContacts();
        InviteContactCache.getInstance().addCandidateContacts(stale);
        InviteContactCache.getInstance().clearSelectedContacts();
        InviteContactCache.getInstance().addSelectedContacts(stale);
        return main;
    }

    static ContactListItemModel contact(long id, String name, String phone, String email) {
        ContactListItemModel contact = new ContactListItemModel();
        contact.setContactId(id);
        contact.setContactName(name);
        contact.setPingyinName(name);
        contact.setPhoneNumberArray(entries(phone));
        contact.setEmailArray(entries(email));
        return contact;
    }

    static ArrayList<ContactListItemModel.ContactDataEntry> entries(String data) {
        ArrayList<ContactListItemModel.ContactDataEntry> entries = new ArrayList<>();
        if (data != null) {
            ContactListItemModel.ContactDataEntry entry = new ContactListItemModel.ContactDataEntry();
            entry.setData(data);
            entries.add(entry);
        }
        return entries;
    }

    /** The list holds the contact and no longer the one left from before. */
    static boolean readAgain(ArrayList<InviteContactListItemModel> list, String name) {
        String names = ";" + names(list);
        return names.contains(";" + name + ";") && !names.contains(";Gone;");
    }

    static String names(ArrayList<InviteContactListItemModel> list) {
        StringBuilder names = new StringBuilder();
        for (InviteContactListItemModel model : new ArrayList<>(list)) {
            names.append(model.getContactName()).append(';');
        }
        return names.toString();
    }
}
