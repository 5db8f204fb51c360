package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.badge.BadgeCounter;
import app.badge.XiaomiAppBadger;

/**
 * Picks one badge implementation for the current home launcher and caches it for the life of the
 * process.
 */
public abstract class AppIconBadger {
	/*
	 * List of classes that handle badge counts
	 */
	private final static List<Class<? extends AppIconBadger>> badgerClasses = new LinkedList<Class<? extends AppIconBadger>>();
	private Context context;

	static {
		// Classes are tried in the order they are added here. The first one listing the launcher
		// package wins.
		badgerClasses.add(XiaomiAppBadger.class);
	}

	/**
	 * Get or set the current low level api instance for this helper.
	 *
	 * @see BadgeCounter
	 */
	private static AppIconBadger instance;

	/**
	 * Returns the badger instance for the current home launcher, creating it
	 * on first use.
	 * 
	 * @param context
	 *            A context to launch the badger this application.
	 * @return The matching badger, or a {@link BadgeCounter} if no other
	 *         badger fits the current launcher
	 */
	public static AppIconBadger getBadger(Context context) {
		// Once set, the cached badger is returned and the context argument is ignored.
		if (instance != null) // Supported devices have only one badger
			return instance;
		
		try {			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
	
			ResolveInfo resolveInfo = context.getPackageManager()
					.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			
			// If no home activity resolves, this throws. The catch below then leads to the
			// BadgeCounter fallback.
			String currentHomePackage = resolveInfo.activityInfo.packageName;
			
			List<String> knownLaunchersXiaomi = Arrays.asList(
					"com.miui.miuilite",
					"com.miui.home", 
					"com.miui.miuihome",
					"com.miui.miuihome2", 
					"com.miui.mihome", 
					"com.miui.mihome2" 
	    	);
			
			// A known MIUI launcher package, or a Xiaomi manufacturer string with any launcher,
			// selects XiaomiAppBadger before the generic loop.
			if (knownLaunchersXiaomi.contains(currentHomePackage)) {
				instance = new XiaomiAppBadger(context);
				
				return instance;
			} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				instance = new XiaomiAppBadger(context);
				
				return instance;
			}
	
			for (Class<? extends AppIconBadger> badger : badgerClasses) {
				// Every registered class needs a public (Context) constructor. A reflection
				// failure ends the loop, and the fallback applies.
				AppIconBadger aBadger = badger.getConstructor(Context.class)
						.newInstance(context);
				if (aBadger.getCompatiblePackages().contains(currentHomePackage)) {
					instance = aBadger;
					break;
				}
			}
		} catch (final Exception e) {
			e.getMessage();
		}
		
		// BadgeCounter is the fallback, so this method never returns null.
		if (instance == null)
			instance = new BadgeCounter(context);
		
		String badgerName = instance.getClass().getCanonicalName();
		
		String log = "Returning badger:" + badgerName;
		
		return instance;
	}

	public static void applyCount(Context context, int badgeCount) {
		// Below API 14 the count is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AppIconBadger instance = AppIconBadger.getBadger(context);
			instance.setCount(badgeCount);
		}
	}

	protected AppIconBadger() {
	}
	
	/**
	 * Initialize the current app icon badge for the current model
	 * 
	 * @param context
	 *            Context where this class is being instantiate.
	 */
	protected AppIconBadger(Context context) {
		this.context = context;
	}

	protected String getPackageName() {
		return this.context.getPackageName();
	}
	
	/**
	 * Returns null when there is no package manager or no launch intent for this package.
	 */
	protected String getLaunchClassName() {
		if (this.context.getPackageManager() == null) {
			return null;
		} else {
			Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
			if (launchIntent == null) {
				return null;
			} else {
				ComponentName launchComponent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName()).getComponent();
				return launchComponent.getClassName();
			}
		}
	}
	
	/**
	 * Get the list of compatible packages for the implemented classes of the
	 * current app icon badger instance
	 * 
	 * @return list containing the names of compatible launchers
	 */
	protected abstract List<String> getCompatiblePackages();

	/**
	 * Sets a numeric badge overlay on the current app icon.
	 * 
	 * @param badgeCount
	 *            Numeric badge value to be set on app icon.
	 */
	protected abstract void setCount(int badgeCount);

}
