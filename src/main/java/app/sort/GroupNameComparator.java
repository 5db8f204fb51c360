/*
 * Sorts groups by the lowercased first-letter string PinyinUtil returns for each name.
 */
package app.sort;

import app.util.PinyinUtil;

import java.util.Comparator;

import me.elrania.app.im.entity.GroupModel;

public class GroupNameComparator implements Comparator<GroupModel>{

	@Override
	public int compare(GroupModel first, GroupModel second) {
		try{
			String firstName = PinyinUtil.getFirstLetter(first.getGroupName()).toLowerCase();
			String secondName = PinyinUtil.getFirstLetter(second.getGroupName()).toLowerCase();
			return firstName.compareTo(secondName);
		}catch(Throwable e){
			return -1;
		}
	}
}
