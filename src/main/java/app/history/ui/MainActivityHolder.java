/*
 * Mutable holder carrying a single reference to the main activity.
 */
package app.history.ui;

import me.elrania.app.im.activity.MainElrania;

public class MainActivityHolder {
    public MainElrania activity;
}
