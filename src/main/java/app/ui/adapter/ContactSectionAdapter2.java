/*
 * Abstract base for sectioned contact list adapters. Subclasses supply the counts, item keys and
 * names, header checks and the section-to-position lookup. getSections returns null, and every
 * position maps to section 0.
 */
package app.ui.adapter;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class ContactSectionAdapter2 extends BaseAdapter implements ContactBaseAdapter, SectionIndexer{
    
    public abstract int getSectionCount();
    
    public abstract String getItemKey(int itemPosition);
    
    public abstract String getItemName(int itemPosition);
    
    public abstract boolean isHeaderPosition(int itemPosition);

    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract int getPositionForSection(int section);

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
