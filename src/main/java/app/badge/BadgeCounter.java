/*
 * Asks the launcher to show a count on the app icon by broadcasting a BADGE_COUNT_UPDATE intent
 * that carries the count, the package name and the launch class name. It skips the broadcast when
 * no launch class name is found, and swallows any throwable raised while sending.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.util.AppIconBadger;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.util.DtUtil;

public class BadgeCounter extends AppIconBadger {
	public Context context3;

	public BadgeCounter(Context context) {
		super(context);
		context3 = context;
	}

	@Override
	public List<String> getCompatiblePackages() {
		// No launcher packages are reported as compatible.
		return new ArrayList<String>(0);
	}

	@Override
	public void setCount(int badgeCount){
		// Returns early when the device manufacturer matches the checked name and the badge
		// provider package is not installed.
		if (!DtUtil.isPackageInstalled("com.sec.android.provider.badge", context3) && Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
	        return;
        }
		try {
			Intent i = new Intent( "android.intent.action.BADGE_COUNT_UPDATE" );
			i.putExtra( "badge_count", badgeCount );
			i.putExtra( "badge_count_package_name", getPackageName() );
			
			String getLaunchClassName = getLaunchClassName();
			if (getLaunchClassName != null) {
				 i.putExtra( "badge_count_class_name", getLaunchClassName);
				 context3.sendBroadcast(i);
			}
		} catch (Throwable t) {}
	}
}
