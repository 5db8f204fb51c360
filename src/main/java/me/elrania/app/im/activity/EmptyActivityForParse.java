/*
 * An Activity subclass with no members of its own, so it keeps every default Activity behavior.
 */
package me.elrania.app.im.activity;

import android.app.Activity;

public class EmptyActivityForParse extends Activity {

}
