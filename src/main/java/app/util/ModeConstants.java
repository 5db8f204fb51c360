/*
 * Holds two public, non-final static mode numbers, 1 and 2.
 */
package app.util;

public class ModeConstants {
	public static int modeOne = 1;
	public static int modeTwo = 2;
}
