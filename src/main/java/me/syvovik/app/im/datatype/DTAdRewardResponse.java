package me.syvovik.app.im.datatype;

/**
 * The answer to rewarding an ad view: 0 while the daily limit is not reached.
 */
public class DTAdRewardResponse extends DTRestCallBase {

    public int maxLimited;

    @Override
    public String toString() {
        return "DTAdRewardResponse{" + "maxLimited=" + maxLimited + "}" + " " + super.toString();
    }
}
