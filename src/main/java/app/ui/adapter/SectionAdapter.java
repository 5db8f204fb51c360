/*
 * Adds per-position section title and label lookups to the ListAdapter contract.
 */
package app.ui.adapter;

import android.widget.ListAdapter;

public interface SectionAdapter extends ListAdapter {
    String getSectionTitle(int pos);
    String getSectionLabel(int pos);
}
