/*
 * Three accessors over one private SharedPreferences file, so clearing, reading and writing
 * country-code data all use the same store.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import me.elrania.app.im.manager.DTApplication;

public class CountryCodePrefs {

	public static void clearCountryCodePrefs(){
		Editor sharePreEditor = DTApplication.getInstance().getSharedPreferences("local_info_countrycode", Context.MODE_PRIVATE).edit();
		sharePreEditor.clear();
		sharePreEditor.commit();
	}
	
	public static SharedPreferences getCountryCodePrefs(){
		return DTApplication.getInstance().getSharedPreferences("local_info_countrycode", Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns a new editor on every call; changes persist only after the caller commits or applies
	 * it.
	 */
	public static Editor getCountryCodeEditor(){
		return DTApplication.getInstance().getSharedPreferences("local_info_countrycode", Context.MODE_PRIVATE).edit();
	}
}
