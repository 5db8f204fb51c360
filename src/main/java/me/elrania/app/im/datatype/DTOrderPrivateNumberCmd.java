/*
 * Request to order or change a phone number. It combines number location, plan and product
 * identifiers, number flags, a call-forwarding target, and operation and app types. The OPE_
 * constants are the defined opeType values and the APP_ constants the appType values, but nothing
 * here checks that a set value matches one of them. Only a few fields have accessors; the rest are
 * public and set directly.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTOrderPrivateNumberCmd extends DTRestCallBase {
	
	
	/*
	 * Elrania App Type
	 */
	public static final int APP_ELRANIA = 1;
	public static final int APP_TALKU = 2;
	public static final int APP_TELOS = 5;
	
	/*
	 *  1: Buy pay as you go
	 *  2: change number
	 *  4: buy plan with coupon
	 */
	public static final int OPE_BUY_PAY_AS_YOU_GO = 1;
	public static final int OPE_CHANGE_NUMBER = 2;
	public static final int OPE_BUY_PLAN_WITH_COUPON = 4;

	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int phoneType;
	public int payFlag;
	public int callPlanId;
	
	public String providerId;
	public String packageServiceId;

	public String formerPhoneNumber;

	public int primaryFlag;
	public int silentFlag;
	public int suspendFlag;
	public int callForwardFlag;
	public String forwardNumber;
	public int forwardCountryCode;
	public int forwardDestCode;

	public int opeType;
    public int appType;

	public String simCC;

	public String productId;
	public String productName;

	public String coupon;

	public int payYears;

	public boolean isSpecialNumber;

	public boolean isSimulator;

    public String displayName;

	public int extraChargeMonthsCount;

	/**
	 * These accessors read and write the public fields with no checks, so calling a setter has the
	 * same effect as assigning the field.
	 */
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getOpeType() {
        return opeType;
    }

    public void setOpeType(int opeType) {
        this.opeType = opeType;
    }

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public int getCallPlanId() {
		return callPlanId;
	}

	public void setCallPlanId(int callPlanId) {
		this.callPlanId = callPlanId;
	}
	
    /**
     * Lists location, pay, plan, provider, former number, flags, forwarding, SIM country,
     * simulator flag and extra months. It leaves out callForwardFlag, opeType, appType, product,
     * coupon, payYears, isSpecialNumber, displayName and the base class text.
     */
    @Override
    public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("countryCode:" + countryCode);

            sb.append(", areaCode:" + areaCode);
            sb.append(", phoneNumber:" + phoneNumber);
            sb.append(", phoneType:" + phoneType);
            sb.append(", payFlag:" + payFlag);
            sb.append(", callPlanId:" + callPlanId);

            sb.append(", providerId:" + providerId);
            sb.append(", packageServiceId:" + packageServiceId);

            sb.append(", formerPhoneNumber:" + formerPhoneNumber);
            sb.append(", primaryFlag:" + primaryFlag);
            sb.append(", silentFlag:" + silentFlag);
            sb.append(", suspendFlag:" + suspendFlag);
            sb.append(", forwardNumber:" + forwardNumber);
            sb.append(", forwardCountryCode:" + forwardCountryCode);
            sb.append(", forwardDestCode:" + forwardDestCode);
            sb.append(", simCC: " + simCC);
            sb.append(", isSimulator: " + isSimulator);
            sb.append(", extraChargeMonthsCount: " + extraChargeMonthsCount);

            return sb.toString();
    }	
}
