package app.sort;

import app.util.PinyinUtil;

import java.util.Comparator;

import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class UserProfileNameComparator implements Comparator<DTUserProfileInfo>{

	@Override
	public int compare(DTUserProfileInfo first, DTUserProfileInfo second) {
		// charAt(0) requires getFirstLetter to return a non-empty string.
		char f = PinyinUtil.getFirstLetter(first.getFullName()).toLowerCase().charAt(0);
		char s = PinyinUtil.getFirstLetter(second.getFullName()).toLowerCase().charAt(0);
		// Names whose lowercased first letter is above 'z' sort first and are ordered by char
		// code. Names up to and including 'z' go to the string comparison.
		if (f > 'z' && s <= 'z') {
			return -1;
		} else if (f > 'z' && s > 'z') {
			return Integer.valueOf(f).compareTo(Integer.valueOf(s));
		} else if (f <= 'z' && s > 'z') {
			return 1;
		} 
		String firstName = PinyinUtil.getFirstLetter(first.getFullName()).toLowerCase();
		String secondName = PinyinUtil.getFirstLetter(second.getFullName()).toLowerCase();
		return firstName.compareTo(secondName);
	}
}
