package app.ui.adapter;

/**
 * A contact list adapter whose rows the side bar indexes; the side bar is offered only to lists
 * long enough (see getCount).
 */
public interface ContactBaseAdapter {
    int getCount();
}
