/*
 * Holds a nested tree of plain mutable holders: the top level adds version ints, two identifier
 * strings, a long TrackCode and a PrivateNumBean to the result fields inherited from
 * TelosBaseResponse. It also holds a ReqInfoBean, a CountryRateBean with three rate lists, and
 * lists of TargetNumsRateBean and InterPlansBean, all declared as static inner classes here. Every
 * field is public, and each getter or setter reads or writes that same field with no checks,
 * copies or conversions, so both access paths see one state. Unset numbers stay 0 and unset
 * booleans false, while strings, holders and lists stay null until assigned, so readers must check
 * before walking the tree.
 */
package me.elrania.app.im.telos.model;

import java.util.List;

/**
 * Result, ErrCode, Reason and commandCookie come from TelosBaseResponse; everything declared below
 * sits alongside them in the same object.
 */
public class RateInfoResponse extends TelosBaseResponse {
    public int smsRateVer;
    public String networkId;
    public String domainId;
    public int callRateVer;
    public ReqInfoBean reqInfo;
    public int faxRateVer;
    /**
     * TelosBaseResponse has no TrackCode, so this class and SpecialNumberResponse each declare
     * their own separate field with this capitalised name.
     */
    public long TrackCode;
    public CountryRateBean countryRate;
    /**
     * Both lists are held by reference; the getters return the stored list itself, so adding to or
     * clearing a returned list changes this response.
     */
    public List<TargetNumsRateBean> targetNumsRate;
    public List<InterPlansBean> interPlans;
    public PrivateNumBean privateNum;

    public int getSmsRateVer() {
        return smsRateVer;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getDomainId() {
        return domainId;
    }

    public int getCallRateVer() {
        return callRateVer;
    }

    public ReqInfoBean getReqInfo() {
        return reqInfo;
    }

    public int getFaxRateVer() {
        return faxRateVer;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public CountryRateBean getCountryRate() {
        return countryRate;
    }

    /**
     * Returns the stored list, not a copy, and may return null when nothing was set, which differs
     * from an empty list.
     */
    public List<TargetNumsRateBean> getTargetNumsRate() {
        return targetNumsRate;
    }

    public List<InterPlansBean> getInterPlans() {
        return interPlans;
    }

    public void setSmsRateVer(int smsRateVer) {
        this.smsRateVer = smsRateVer;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setCallRateVer(int callRateVer) {
        this.callRateVer = callRateVer;
    }

    public void setReqInfo(ReqInfoBean reqInfo) {
        this.reqInfo = reqInfo;
    }

    public void setFaxRateVer(int faxRateVer) {
        this.faxRateVer = faxRateVer;
    }

    /**
     * The parameter trackCode differs from the field TrackCode only in case, so the plain
     * assignment targets the field without needing this.
     */
    public void setTrackCode(long trackCode) {
        TrackCode = trackCode;
    }

    public void setCountryRate(CountryRateBean countryRate) {
        this.countryRate = countryRate;
    }

    public void setTargetNumsRate(List<TargetNumsRateBean> targetNumsRate) {
        this.targetNumsRate = targetNumsRate;
    }

    public void setInterPlans(List<InterPlansBean> interPlans) {
        this.interPlans = interPlans;
    }

    public PrivateNumBean getPrivateNum() {
        return privateNum;
    }

    public void setPrivateNum(PrivateNumBean privateNum) {
        this.privateNum = privateNum;
    }

    /**
     * Groups callFrom, a destination given both as an int (toCCode) and a string (toISOCC), a
     * PGId, smsFromISOCC, a single CallbackNumBean and a list of TargetNumsBean; none of these
     * values are checked against each other.
     */
    public static class ReqInfoBean {
        public int toCCode;
        public int PGId;
        public int callFrom;
        public String toISOCC;
        public String smsFromISOCC;
        public CallbackNumBean callbackNum;
        public List<TargetNumsBean> targetNums;

        public int getToCCode() {
            return toCCode;
        }

        public int getPGId() {
            return PGId;
        }

        public int getCallFrom() {
            return callFrom;
        }

        public String getToISOCC() {
            return toISOCC;
        }

        public String getSmsFromISOCC() {
            return smsFromISOCC;
        }

        public CallbackNumBean getCallbackNum() {
            return callbackNum;
        }

        public List<TargetNumsBean> getTargetNums() {
            return targetNums;
        }

        public void setToCCode(int toCCode) {
            this.toCCode = toCCode;
        }

        public void setPGId(int PGId) {
            this.PGId = PGId;
        }

        public void setCallFrom(int callFrom) {
            this.callFrom = callFrom;
        }

        public void setToISOCC(String toISOCC) {
            this.toISOCC = toISOCC;
        }

        public void setSmsFromISOCC(String smsFromISOCC) {
            this.smsFromISOCC = smsFromISOCC;
        }

        public void setCallbackNum(CallbackNumBean callbackNum) {
            this.callbackNum = callbackNum;
        }

        public void setTargetNums(List<TargetNumsBean> targetNums) {
            this.targetNums = targetNums;
        }

        /**
         * callbackNum and targetNums print through their own toString. CallbackNumBean and
         * TargetNumsBean don't override it, so they appear as the class name, an @ and a hex hash
         * code rather than their fields. A null list prints null and an empty one prints [].
         */
        @Override
        public String toString() {
            return "ReqInfoBean{" +
                    "toCCode=" + toCCode +
                    ", PGId=" + PGId +
                    ", callFrom=" + callFrom +
                    ", toISOCC='" + toISOCC + '\'' +
                    ", smsFromISOCC='" + smsFromISOCC + '\'' +
                    ", callbackNum=" + callbackNum +
                    ", targetNums=" + targetNums +
                    '}';
        }

        /**
         * Has the same five fields as TargetNumsBean but is a distinct type, so one can't be
         * passed where the other is expected, and a change to one class is not carried into the
         * other.
         */
        public static class CallbackNumBean {
            public boolean isPrivateNum;
            public int PGId;
            public String phoneNumber;
            public int callType;
            public int countryCode;

            /**
             * Under JavaBeans naming, the getter isIsPrivateNum with setIsPrivateNum forms a
             * boolean property called isPrivateNum, which matches the field name.
             */
            public boolean isIsPrivateNum() {
                return isPrivateNum;
            }

            public int getPGId() {
                return PGId;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public int getCallType() {
                return callType;
            }

            public int getCountryCode() {
                return countryCode;
            }

            public void setIsPrivateNum(boolean isPrivateNum) {
                this.isPrivateNum = isPrivateNum;
            }

            public void setPGId(int PGId) {
                this.PGId = PGId;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public void setCallType(int callType) {
                this.callType = callType;
            }

            public void setCountryCode(int countryCode) {
                this.countryCode = countryCode;
            }
        }

        /**
         * Each element of ReqInfoBean.targetNums holds the identity fields only; amounts for
         * numbers live in the separate TargetNumsRateBean list at the top level.
         */
        public static class TargetNumsBean {
            public boolean isPrivateNum;
            public int PGId;
            public String phoneNumber;
            public int callType;
            public int countryCode;

            public boolean isIsPrivateNum() {
                return isPrivateNum;
            }

            public int getPGId() {
                return PGId;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public int getCallType() {
                return callType;
            }

            public int getCountryCode() {
                return countryCode;
            }

            public void setIsPrivateNum(boolean isPrivateNum) {
                this.isPrivateNum = isPrivateNum;
            }

            public void setPGId(int PGId) {
                this.PGId = PGId;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public void setCallType(int callType) {
                this.callType = callType;
            }

            public void setCountryCode(int countryCode) {
                this.countryCode = countryCode;
            }
        }
    }

    /**
     * Holds three independent lists, any of which may be null or empty. Its toString prints null
     * or [] for those, and prints each element as a class name and hash code, because
     * CallbackRateBean, CallRateBean and SmsRateBean don't override toString.
     */
    public static class CountryRateBean {
        public List<CallbackRateBean> callbackRate;
        public List<CallRateBean> callRate;
        public List<SmsRateBean> smsRate;

        public List<CallbackRateBean> getCallbackRate() {
            return callbackRate;
        }

        public List<CallRateBean> getCallRate() {
            return callRate;
        }

        public List<SmsRateBean> getSmsRate() {
            return smsRate;
        }

        public void setCallbackRate(List<CallbackRateBean> callbackRate) {
            this.callbackRate = callbackRate;
        }

        public void setCallRate(List<CallRateBean> callRate) {
            this.callRate = callRate;
        }

        public void setSmsRate(List<SmsRateBean> smsRate) {
            this.smsRate = smsRate;
        }

        @Override
        public String toString() {
            return "CountryRateBean{" +
                    "callbackRate=" + callbackRate +
                    ", callRate=" + callRate +
                    ", smsRate=" + smsRate +
                    '}';
        }

        /**
         * Field for field identical to CallRateBean but kept as its own type, so a change to one
         * class needs the same change in the other for the two to stay in step.
         */
        public static class CallbackRateBean {
            public String carrier;
            public float connectFee;
            public int rateLevelId;
            public int countryCode;
            /**
             * Amounts are float, which keeps about seven significant decimal digits. 0.1f is
             * stored as 0.100000001490116..., so sums of many rates drift and equality tests with
             * == can fail where a tolerance would not.
             */
            public float rate;
            public String ISOCC;
            public int phoneType;

            public String getCarrier() {
                return carrier;
            }

            public float getConnectFee() {
                return connectFee;
            }

            public int getRateLevelId() {
                return rateLevelId;
            }

            public int getCountryCode() {
                return countryCode;
            }

            public float getRate() {
                return rate;
            }

            public String getISOCC() {
                return ISOCC;
            }

            public int getPhoneType() {
                return phoneType;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public void setConnectFee(float connectFee) {
                this.connectFee = connectFee;
            }

            public void setRateLevelId(int rateLevelId) {
                this.rateLevelId = rateLevelId;
            }

            public void setCountryCode(int countryCode) {
                this.countryCode = countryCode;
            }

            public void setRate(float rate) {
                this.rate = rate;
            }

            public void setISOCC(String ISOCC) {
                this.ISOCC = ISOCC;
            }

            public void setPhoneType(int phoneType) {
                this.phoneType = phoneType;
            }
        }

        /**
         * Same seven fields as CallbackRateBean; elements of CountryRateBean.callRate print as a
         * class name and hash code in toString because no override exists here.
         */
        public static class CallRateBean {
            public String carrier;
            public float connectFee;
            public int rateLevelId;
            public int countryCode;
            public float rate;
            public String ISOCC;
            public int phoneType;

            public String getCarrier() {
                return carrier;
            }

            public float getConnectFee() {
                return connectFee;
            }

            public int getRateLevelId() {
                return rateLevelId;
            }

            public int getCountryCode() {
                return countryCode;
            }

            public float getRate() {
                return rate;
            }

            public String getISOCC() {
                return ISOCC;
            }

            public int getPhoneType() {
                return phoneType;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public void setConnectFee(float connectFee) {
                this.connectFee = connectFee;
            }

            public void setRateLevelId(int rateLevelId) {
                this.rateLevelId = rateLevelId;
            }

            public void setCountryCode(int countryCode) {
                this.countryCode = countryCode;
            }

            public void setRate(float rate) {
                this.rate = rate;
            }

            public void setISOCC(String ISOCC) {
                this.ISOCC = ISOCC;
            }

            public void setPhoneType(int phoneType) {
                this.phoneType = phoneType;
            }
        }

        /**
         * Holds only a carrier and two float amounts, with no country or level field of its own.
         * Its place in the enclosing CountryRateBean.smsRate list is the only other context an
         * entry has.
         */
        public static class SmsRateBean {
            public String carrier;
            public float mmsRate;
            public float rate;

            public String getCarrier() {
                return carrier;
            }

            public float getMmsRate() {
                return mmsRate;
            }

            public float getRate() {
                return rate;
            }

            public void setCarrier(String carrier) {
                this.carrier = carrier;
            }

            public void setMmsRate(float mmsRate) {
                this.mmsRate = mmsRate;
            }

            public void setRate(float rate) {
                this.rate = rate;
            }
        }
    }

    /**
     * Combines a number's identity (phoneNumber, countryCode, PGId, isPrivateNum, callType) with
     * per-service float amounts in one object. ReqInfoBean.TargetNumsBean has the identity fields
     * without any amounts.
     */
    public static class TargetNumsRateBean {
        public float mmsRate;
        public float faxRate;
        public int PGId;
        public String phoneNumber;
        public float connectFee;
        public int countryCode;
        public boolean isPrivateNum;
        public int rateLevelId;
        public float callRate;
        public float smsRate;
        public int callType;

        public float getMmsRate() {
            return mmsRate;
        }

        public float getFaxRate() {
            return faxRate;
        }

        public int getPGId() {
            return PGId;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public float getConnectFee() {
            return connectFee;
        }

        public int getCountryCode() {
            return countryCode;
        }

        public boolean isIsPrivateNum() {
            return isPrivateNum;
        }

        public int getRateLevelId() {
            return rateLevelId;
        }

        public float getCallRate() {
            return callRate;
        }

        public float getSmsRate() {
            return smsRate;
        }

        public int getCallType() {
            return callType;
        }

        public void setMmsRate(float mmsRate) {
            this.mmsRate = mmsRate;
        }

        public void setFaxRate(float faxRate) {
            this.faxRate = faxRate;
        }

        public void setPGId(int PGId) {
            this.PGId = PGId;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setConnectFee(float connectFee) {
            this.connectFee = connectFee;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public void setIsPrivateNum(boolean isPrivateNum) {
            this.isPrivateNum = isPrivateNum;
        }

        public void setRateLevelId(int rateLevelId) {
            this.rateLevelId = rateLevelId;
        }

        public void setCallRate(float callRate) {
            this.callRate = callRate;
        }

        public void setSmsRate(float smsRate) {
            this.smsRate = smsRate;
        }

        public void setCallType(int callType) {
            this.callType = callType;
        }

        /**
         * Prints all eleven fields; phoneNumber is wrapped in single quotes, so a null number
         * shows as 'null'.
         */
        @Override
        public String toString() {
            return "TargetNumsRateBean{" +
                    "mmsRate=" + mmsRate +
                    ", faxRate=" + faxRate +
                    ", PGId=" + PGId +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", connectFee=" + connectFee +
                    ", countryCode=" + countryCode +
                    ", isPrivateNum=" + isPrivateNum +
                    ", rateLevelId=" + rateLevelId +
                    ", callRate=" + callRate +
                    ", smsRate=" + smsRate +
                    ", callType=" + callType +
                    '}';
        }
    }

    /**
     * The fields prodcutType and maxCallMiniutes are used as spelled. Renaming them or their
     * accessors breaks any code that names them by their exact spelling.
     */
    public static class InterPlansBean {
        public int prodcutType;
        public int maxCallTexts;
        public int maxCallMiniutes;
        public String isoCC;
        public String productName;
        public String productId;
        public String currency;
        /**
         * Double, unlike the float amounts in the rate beans. Comparing it with one of those
         * widens the float: 0.1f becomes 0.10000000149011612, which is not equal to 0.1.
         */
        public double planPrice;

        public int getProdcutType() {
            return prodcutType;
        }

        public int getMaxCallTexts() {
            return maxCallTexts;
        }

        public int getMaxCallMiniutes() {
            return maxCallMiniutes;
        }

        public String getIsoCC() {
            return isoCC;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductId() {
            return productId;
        }

        public String getCurrency() {
            return currency;
        }

        public double getPlanPrice() {
            return planPrice;
        }

        public void setProdcutType(int prodcutType) {
            this.prodcutType = prodcutType;
        }

        public void setMaxCallTexts(int maxCallTexts) {
            this.maxCallTexts = maxCallTexts;
        }

        public void setMaxCallMiniutes(int maxCallMiniutes) {
            this.maxCallMiniutes = maxCallMiniutes;
        }

        public void setIsoCC(String isoCC) {
            this.isoCC = isoCC;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPlanPrice(double planPrice) {
            this.planPrice = planPrice;
        }

        /**
         * Prints all eight fields, with the four string fields quoted; elements of the top-level
         * interPlans list are not reached through RateInfoResponse.toString.
         */
        @Override
        public String toString() {
            return "InterPlansBean{" +
                    "prodcutType=" + prodcutType +
                    ", maxCallTexts=" + maxCallTexts +
                    ", maxCallMiniutes=" + maxCallMiniutes +
                    ", isoCC='" + isoCC + '\'' +
                    ", productName='" + productName + '\'' +
                    ", productId='" + productId + '\'' +
                    ", currency='" + currency + '\'' +
                    ", planPrice=" + planPrice +
                    '}';
        }
    }


    /**
     * A single record held at top level in privateNum. areaCode and countryCode are ints, so
     * leading zeros are lost: text 020 parsed into areaCode is stored as 20.
     */
    public static class PrivateNumBean {
        public int pid;
        public int areaCode;
        public String phoneNumber;
        public int countryCode;
        public String packageServiceId;

        public int getPid() {
            return pid;
        }

        public int getAreaCode() {
            return areaCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public int getCountryCode() {
            return countryCode;
        }

        public String getPackageServiceId() {
            return packageServiceId;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public void setAreaCode(int areaCode) {
            this.areaCode = areaCode;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public void setPackageServiceId(String packageServiceId) {
            this.packageServiceId = packageServiceId;
        }

        @Override
        public String toString() {
            return "PrivateNumBean{" +
                    "pid=" + pid +
                    ", areaCode=" + areaCode +
                    ", phoneNumber=" + phoneNumber +
                    ", countryCode='" + countryCode + '\'' +
                    ", packageServiceId='" + packageServiceId + '\'' +
                    '}';
        }
    }

    /**
     * Starts with Result from the base class, then the top-level fields declared here. ErrCode,
     * Reason, commandCookie, interPlans and privateNum are not printed, so a log of this object
     * alone won't show them.
     */
    @Override
    public String toString() {
        return "RateInfoResponse{" +
                "Result=" + Result +
                ", smsRateVer=" + smsRateVer +
                ", networkId='" + networkId + '\'' +
                ", domainId='" + domainId + '\'' +
                ", callRateVer=" + callRateVer +
                ", reqInfo=" + reqInfo +
                ", faxRateVer=" + faxRateVer +
                ", TrackCode=" + TrackCode +
                ", countryRate=" + countryRate +
                ", targetNumsRate=" + targetNumsRate +
                '}';
    }

}
