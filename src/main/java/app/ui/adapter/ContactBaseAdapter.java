package app.ui.adapter;

/**
 * A contact list adapter whose rows the side bar indexes: each row has a section title (its index
 * letter) and an optional label, and the side bar is offered only to lists long enough (see
 * getCount). It is a SectionAdapter under the name the contact lists use.
 */
public interface ContactBaseAdapter extends SectionAdapter {
    int getCount();
}
