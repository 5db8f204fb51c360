/*
 * Keeps process-wide static state for a tabbed Activity: two maps from tab layout ids to normal
 * and selected drawables, and many maps used as layout stacks. Each stack map is keyed 0 to
 * size-1, with 0 as the root. pushLayout and pushGroup put at key size and show only the new top,
 * popLayout and popGroup hide the top and show the entry below, and popToRoot unwinds to key 0.
 * Entries are read by key, so keys must stay contiguous, and the plain HashMaps have no locking.
 */
package app.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import app.resources.DrawableRes;
import app.resources.IdRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TabSwitcher {

	/**
	 * Shared result list of getTabIds, empty until that method fills it.
	 */
	public static final List<Integer> tabIds = new ArrayList<Integer>();
	/**
	 * Read and unboxed by getNormalIcon, so only these five ids have an icon.
	 */
	public final static Map<Integer, Integer> normalIcons = new HashMap<Integer, Integer>();
	static {
		normalIcons.put(IdRes.ContactsLayout, DrawableRes.icon_menu_contact);
		normalIcons.put(IdRes.KeypadLayout, DrawableRes.icon_menu_keypad);
		normalIcons.put(IdRes.MessagesLayout, DrawableRes.icon_menu_message);
		normalIcons.put(IdRes.FindLayout, DrawableRes.icon_menu_find);
		normalIcons.put(IdRes.MoreLayout, DrawableRes.icon_menu_more);
	}
	/**
	 * Read and unboxed by getSelectedIcon; its key set also gives getTabIds.
	 */
	public final static Map<Integer, Integer> selectedIcons = new HashMap<Integer, Integer>();
	static {
		selectedIcons.put(IdRes.ContactsLayout, DrawableRes.icon_menu_contact_s);
		selectedIcons.put(IdRes.KeypadLayout, DrawableRes.icon_menu_keypad_s);
		selectedIcons.put(IdRes.MessagesLayout, DrawableRes.icon_menu_message_s);
		selectedIcons.put(IdRes.FindLayout, DrawableRes.icon_menu_find_s);
		selectedIcons.put(IdRes.MoreLayout, DrawableRes.icon_menu_more_s);
	}

	/**
	 * Position-keyed stacks with 0 as the root. rootGroups holds ViewGroups to match pushGroup and
	 * popGroup; the others hold LinearLayouts for pushLayout and popLayout.
	 */
	public static Map<Integer, LinearLayout> contactStack;
	public static Map<Integer, ViewGroup> rootGroups;
	public static Map<Integer, LinearLayout> keypadStack;
	public static Map<Integer, LinearLayout> messageStack;
	public static Map<Integer, LinearLayout> findStack;
	public static Map<Integer, LinearLayout> moreStack;

	public static Map<Integer, LinearLayout> subLayoutStack;
	public static Map<Integer, LinearLayout> childLayoutStack;
	public static Map<Integer, LinearLayout> detailLayoutStack;
	public static Map<Integer, LinearLayout> nestedLayoutStack;
	public static Map<Integer, View> viewStack;
	public static Map<Integer, LinearLayout> pageLayoutStack;
	public static Map<Integer, LinearLayout> panelLayoutStack;

	public static Map<Integer, LinearLayout> sectionLayoutStack;
	public static Map<Integer, LinearLayout> extraLayoutStack;

	static {
		// Static fields without initializers are still null when this block runs, so every check
		// passes and each map is created here.
		if (contactStack == null) {
			contactStack = new HashMap<Integer, LinearLayout>();
		}

		if (rootGroups == null) {
			rootGroups = new HashMap<Integer, ViewGroup>();
		}

		if (keypadStack == null) {
			keypadStack = new HashMap<Integer, LinearLayout>();
		}

		if (messageStack == null) {
			messageStack = new HashMap<Integer, LinearLayout>();
		}

		if (findStack == null) {
			findStack = new HashMap<Integer, LinearLayout>();
		}

		if (moreStack == null) {
			moreStack = new HashMap<Integer, LinearLayout>();
		}
		if (subLayoutStack == null) {
			subLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (childLayoutStack == null) {
			childLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (detailLayoutStack == null) {
			detailLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (nestedLayoutStack == null) {
			nestedLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (viewStack == null) {
			viewStack = new HashMap<Integer, View>();
		}
		if (pageLayoutStack == null) {
			pageLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (panelLayoutStack == null) {
			panelLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (sectionLayoutStack == null) {
			sectionLayoutStack = new HashMap<Integer, LinearLayout>();
		}
		if (extraLayoutStack == null) {
			extraLayoutStack = new HashMap<Integer, LinearLayout>();
		}
	}

	/**
	 * Inflates without a parent, so the layout root's own size attributes give way to
	 * MATCH_PARENT, and old children are removed first. If activityId is not found, nothing is
	 * inflated and null comes back.
	 */
	public static ViewGroup inflateIntoGroup(final Activity activity,
			final int activityId, final int layoutId) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		final ViewGroup vg = (ViewGroup) activity.findViewById(activityId);
		if (null != inflater && null != vg) {
			final View v = inflater.inflate(layoutId, null);
			vg.removeAllViews();
			vg.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			vg.setVisibility(View.VISIBLE);
		}
		return vg;
	}

	/**
	 * Like inflateIntoGroup, but fills the given group at WRAP_CONTENT size and returns the
	 * inflated view rather than the group.
	 */
	public static View inflateView(final Activity activity, final int layoutId,
			final ViewGroup vg) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		if (null != inflater) {
			final View v = inflater.inflate(layoutId, null);
			vg.removeAllViews();
			vg.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			vg.setVisibility(View.VISIBLE);
			return v;
		}
		return null;
	}

	/**
	 * Hides and removes keys count-1 down to 1, then finds the root by its view id and shows it;
	 * size 3 removes keys 2 and 1. Key 0 must be present.
	 */
	public static LinearLayout popToRoot(
			Map<Integer, LinearLayout> contactStack2, Activity activity) {
		int count = contactStack2.size();
		for (int i = count; i > 1; --i) {
			contactStack2.get(i - 1).setVisibility(View.GONE);
			contactStack2.remove(i - 1);
		}
		LinearLayout layout = (LinearLayout) activity
				.findViewById(contactStack2.get(0).getId());
		layout.setVisibility(View.VISIBLE);
		return layout;
	}

	/**
	 * With fewer than two entries, llActivity is returned unchanged. Otherwise, for size 3, key 2
	 * is hidden and removed while key 1 is shown and returned; both are looked up again through
	 * activity by view id.
	 */
	public static LinearLayout popLayout(
			Map<Integer, LinearLayout> contactStack2, LinearLayout llActivity,
			Activity activity) {
		int count = contactStack2.size();
		if (count >= 2) {
			((LinearLayout) activity.findViewById(contactStack2.get(count - 1)
					.getId())).setVisibility(View.GONE);
			llActivity = (LinearLayout) activity.findViewById(contactStack2
					.get(count - 2).getId());
			llActivity.setVisibility(View.VISIBLE);
			contactStack2.remove(count - 1);
		}

		return llActivity;
	}

	/**
	 * The new layout goes to key size, so an empty stack gets key 0 and nothing is hidden. The put
	 * comes first so get(count) returns the new layout.
	 */
	public static void pushLayout(Map<Integer, LinearLayout> contactStack2,
			LinearLayout llActivity) {
		int count = contactStack2.size();
		contactStack2.put(count, llActivity);
		if (count > 0) {
			contactStack2.get(count - 1).setVisibility(View.GONE);
		}
		contactStack2.get(count).setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces key 0 without changing visibility or other entries.
	 */
	public static void setRootLayout(Map<Integer, LinearLayout> contactStack2,
			LinearLayout llActivity) {
		contactStack2.put(0, llActivity);
	}

	/**
	 * A null map is ignored. Otherwise every entry is dropped without being hidden, and llCurrent
	 * becomes the shown root.
	 */
	public static void resetLayoutStack(Map<Integer, LinearLayout> contactStack2,
			LinearLayout llCurrent) {
		if(null != contactStack2) {
			contactStack2.clear();
			contactStack2.put(0, llCurrent);
			llCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unboxes the map value, so an id missing from selectedIcons throws NullPointerException.
	 */
	public static int getSelectedIcon(final int tabId) {
		return selectedIcons.get(tabId);
	}

	public static List<Integer> getTabIds() {
		// Every call refills the shared static list with all five keys. The order follows HashMap
		// iteration, not the put order above.
		tabIds.clear();
		Iterator<Integer> i = selectedIcons.keySet().iterator();
		while (i.hasNext()) {
			tabIds.add(i.next());
		}
		return tabIds;
	}

	/**
	 * Unboxes the map value, so an id missing from normalIcons throws NullPointerException.
	 */
	public static int getNormalIcon(final int tabId) {
		return normalIcons.get(tabId);
	}
	
	/**
	 * Same steps as popLayout, for ViewGroup stacks such as rootGroups.
	 */
	public static ViewGroup popGroup(
			Map<Integer, ViewGroup> contactStack2, ViewGroup llActivity,
			Activity activity) {
		int count = contactStack2.size();
		if (count >= 2) {
			((ViewGroup) activity.findViewById(contactStack2.get(count - 1)
					.getId())).setVisibility(View.GONE);
			llActivity = (ViewGroup) activity.findViewById(contactStack2
					.get(count - 2).getId());
			llActivity.setVisibility(View.VISIBLE);
			contactStack2.remove(count - 1);
		}

		return llActivity;
	}
	
	/**
	 * Same steps as pushLayout, for ViewGroup stacks: the new group goes to key size and the
	 * previous top is hidden.
	 */
	public static void pushGroup(Map<Integer, ViewGroup> contactStack2,
			ViewGroup llActivity) {
		int count = contactStack2.size();
		contactStack2.put(count, llActivity);
		if (count > 0) {
			contactStack2.get(count - 1).setVisibility(View.GONE);
		}
		contactStack2.get(count).setVisibility(View.VISIBLE);
	}
}
