/*
 * Holds one row of a popup menu: a type code, its label text and an optional icon resource, where
 * 0 means none.
 */
package app.dialog;

public class MenuItem2 {
	/**
	 * Types 2 and 4 have no constant here, yet PopupMenuAdapter builds a special layout for type 2
	 * and MenuDialogs ignores clicks on types 2 and 4.
	 */
	public static final int MENU_NORMAL_ITEM = 0;
	public static final int MENU_TITLE = 1;
	public static final int MENU_CANCEL = 3;
	public static final int MENU_TIPS = 5;
	
	public int type;
	public String label;
	public int iconResId;

	public MenuItem2(int type, String label) {
		this(type, label, 0);
	}

	public MenuItem2(int type, String label, int iconResId) {
		this.type = type;
		this.label = label;
		this.iconResId = iconResId;
	}

	public int getIconResId(){
		return this.iconResId;
	}
	
	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}
	
}
