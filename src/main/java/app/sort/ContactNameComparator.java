package app.sort;

import app.util.PinyinUtil;

import java.util.Comparator;

import me.elrania.app.im.entity.ContactListItemModel;

public class ContactNameComparator implements Comparator<ContactListItemModel>{

	@Override
	public int compare(ContactListItemModel first, ContactListItemModel second) {
		// charAt(0) requires getFirstLetter to return a non-empty string.
		char f = PinyinUtil.getFirstLetter(first.getDisplayName()).toLowerCase().charAt(0);
		char s = PinyinUtil.getFirstLetter(second.getDisplayName()).toLowerCase().charAt(0);
		// Names whose lowercased first letter is above 'z' go before all others and are ordered
		// among themselves by char code. Two names at or below 'z' fall through to the string comparison.
		if (f > 'z' && s <= 'z') {
			return -1;
		} else if (f > 'z' && s > 'z') {
			return Integer.valueOf(f).compareTo(Integer.valueOf(s));
		} else if (f <= 'z' && s > 'z') {
			return 1;
		} 
		String firstName = PinyinUtil.getFirstLetter(first.getDisplayName()).toLowerCase();
		String secondName = PinyinUtil.getFirstLetter(second.getDisplayName()).toLowerCase();
		return firstName.compareTo(secondName);
	}
}
