/*
 * Stores the chosen language code in a private preferences file through the application context;
 * getCurrentLanguage returns -1 until a code is set, and the setter commits synchronously.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

public class LanguagePrefs {
	
	public static int getCurrentLanguage() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_local_language", Context.MODE_PRIVATE);
		return sp.getInt("current_language", -1);
	}
	
	public static void setCurrentLanguage(int languageCode) {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("elrania_local_language", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("current_language", languageCode);
		editor.commit();
	}

}
