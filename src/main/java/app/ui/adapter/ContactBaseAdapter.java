package app.ui.adapter;

/**
 * A contact list adapter that an index side bar can drive: each row has a section title (its
 * index letter) and an optional label. It is a SectionAdapter under the name the contact lists use.
 */
public interface ContactBaseAdapter extends SectionAdapter {
}
