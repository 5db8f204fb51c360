package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;

/**
 * Helpers of the contact lists: the index letter a name is filed under ("A" to "Z", "#" for
 * everything else; Chinese names by the first letter of their pinyin), and sizing a list to its
 * rows.
 */
public class ContactListUtils {

    /** "A" to "Z" for a name starting with that letter (or Chinese read as such), "#" otherwise. */
    public static String getFirstLetter(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        String letter = PinyinUtil.getFirstLetter(name.trim());
        if (letter == null || letter.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(letter.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** The index letter of a contact, from the pinyin of its name when known, else from the name shown. */
    public static String getContactIndexLetter(ContactListItemModel contact) {
        if (contact == null) {
            return "#";
        }
        String pinyin = contact.getPingyinName();
        if (pinyin != null && !pinyin.isEmpty()) {
            return getFirstLetter(pinyin.toUpperCase(Locale.US));
        }
        return getFirstLetter(contact.getContactNameForUI());
    }

    public static String getCatalogName(ContactListItemModel contact) {
        return getContactIndexLetter(contact);
    }

    public static String getInviteContactIndexLetter(InviteContactListItemModel contact) {
        if (contact == null) {
            return "#";
        }
        if (contact.pinyinString != null && !contact.pinyinString.isEmpty()) {
            return getFirstLetter(contact.pinyinString.toUpperCase(Locale.US));
        }
        return getFirstLetter(contact.contactNameString);
    }

    /** Makes a list inside a scrolling view exactly as tall as all its rows and dividers. */
    public static void setListViewHeightByChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
