// Stand-in for the rewards SDK's internal switch class that KiipSDKProvider reads: only its debug-log flag, off.
package me.lorlato.internal.i;

public class b_2 {
    public static boolean a = false;
}
