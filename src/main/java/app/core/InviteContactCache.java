/*
 * Holds two shared lists of invite contacts, selected and candidate, behind a lazily built
 * singleton; callers fill them with the add methods, read them through getters that hand out the
 * live lists, and empty them with the clear methods.
 */
package app.core;

import java.util.ArrayList;

import me.elrania.app.im.entity.InviteContactListItemModel;

public class InviteContactCache {


    public ArrayList<InviteContactListItemModel> selectedContacts;
    public ArrayList<InviteContactListItemModel> candidateContacts;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile InviteContactCache instance;

    public InviteContactCache() {
        candidateContacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
    }

    public static InviteContactCache getInstance() {
        if (instance == null) {
            synchronized (InviteContactCache.class) {
                if (instance == null) {
                    instance = new InviteContactCache();
                }
            }
        }

        return instance;
    }

    public void clearSelectedContacts() {
        if (selectedContacts != null) {
            this.selectedContacts.clear();
        }
    }

    public void clearCandidateContacts() {
        if (candidateContacts != null) {
            this.candidateContacts.clear();
        }
    }

    public ArrayList<InviteContactListItemModel> getSelectedContacts() {
        return selectedContacts;
    }

    public ArrayList<InviteContactListItemModel> getCandidateContacts() {
        return candidateContacts;
    }

    public void addSelectedContacts(ArrayList<InviteContactListItemModel> selectedContacts) {
        if (selectedContacts != null) {
            this.selectedContacts.addAll(selectedContacts);
        }

    }

    public void addCandidateContacts(ArrayList<InviteContactListItemModel> candidateContacts) {
        // Unlike addSelectedContacts there is no null check here: addAll with a null list throws
        // NullPointerException.
        this.candidateContacts.addAll(candidateContacts);
    }
}
