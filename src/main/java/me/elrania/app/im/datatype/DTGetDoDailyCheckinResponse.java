/*
 * Check-in reply with a duplicate flag, the reward as both int and double, an auto flag, mode, a
 * coupon list and the same level and window objects as the level query. toString prints all of
 * these followed by the base class text.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.UserCheckinLevelInfo;
import me.elrania.app.im.datatype.UserCheckinWindow;

public class DTGetDoDailyCheckinResponse extends DTRestCallBase {

    public boolean bDuplicated;

    public int rewardCredits;

    /**
     * The reward is stored twice, and nothing here keeps this double in step with rewardCredits,
     * so readers must pick one knowingly.
     */
    public double rewardCreditsDouble;

    public boolean autoFlag;
    
    public int mode;

    public ArrayList<DTCouponType> coupons;

    public UserCheckinLevelInfo checkinLevelInfo;

    public UserCheckinWindow checkinWindow;


    public DTGetDoDailyCheckinResponse() {
        super();
    }

	@Override
	public String toString() {
		return "DTGetDoDailyCheckinResponse{" +
				"bDuplicated=" + bDuplicated +
				", rewardCredits=" + rewardCredits +
				", rewardCreditsDouble=" + rewardCreditsDouble +
				", autoFlag=" + autoFlag +
				", mode=" + mode +
				", coupons=" + coupons +
				", checkinLevelInfo=" + checkinLevelInfo +
				", checkinWindow=" + checkinWindow +
				"} " + super.toString();
	}
}
