/*
 * Instrumentation that, on creation, builds an intent for the subclass's target activity and
 * starts the instrumentation thread, whose onStart launches that activity and waits for it.
 */
package instrumentation.launch;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

public abstract class ActivityLaunchInstrumentation extends Instrumentation {

	public ActivityLaunchInstrumentation() {
		new Bundle();
	}

	/**
	 * Missing arguments give false; otherwise only a case-insensitive "true" gives true.
	 */
	public final boolean getFlag(Bundle arguments, String arg) {
		String value = arguments.getString(arg);
		return value != null ? Boolean.parseBoolean(value) : false;
	}

	public abstract Class<?> getTargetClass();

	public Intent launchIntent;

	@Override
	public void onCreate(Bundle arguments) {
		String message = "onCreate(" + arguments + ")";
		super.onCreate(arguments);
		if (arguments != null) {
			boolean coverage = getFlag(arguments, "coverage");
			String coverageFilePath = arguments.getString("coverageFile");
		}

		// launchIntent must be set before start(), because onStart on the new thread reads it;
		// FLAG_ACTIVITY_NEW_TASK is needed to launch outside an activity.
		launchIntent = new Intent(getTargetContext(), getTargetClass());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		start();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on the thread created by start(), which needs its own Looper before the
		// activity is launched synchronously.
		Looper.prepare();
		startActivitySync(launchIntent);
	}


}
