package me.syvovik.app.im.util;

/**
 * Stand-in for the native automatic gain control of recorded voice. It works on the same blocks of
 * 80 samples and returns each block at unit gain: the output equals the input.
 */
public class TZAgcEncodeBuffer {
    private boolean initialised;

    public void initAgc() {
        initialised = true;
    }

    public void processAgcData(short[] in, short[] out) {
        int n = Math.min(in.length, out.length);
        System.arraycopy(in, 0, out, 0, n);
    }

    public void destroyAgc() {
        initialised = false;
    }

    public boolean isInitialised() {
        return initialised;
    }
}
