/*
 * Carries a set of call, rating and routing values as a tree of mutable beans with no logic of its
 * own beyond building text. The top-level object holds scalars plus nested FeeBean, AntispamBean,
 * AutodialBean, FaxBean, PgsCfgBean and PrivateNumBean objects and a list of PGSBean, whose
 * entries hold a list of ProvidersBean, each with a PhoneNumBean and a list of MediaSvrsBean.
 * Every field is public and also has a getter and setter that read or write it directly, so both
 * paths reach the same storage and nothing validates or copies values. Unset fields keep Java
 * defaults: 0, 0L, 0.0f, false or null. The toString methods nest by calling each child's own
 * toString, and the top level appends the parent class's text.
 */
package me.elrania.app.im.telos.model;

import java.util.List;

/**
 * Extends TelosBaseResponse, so an instance also carries whatever state that class holds, and its
 * text is appended by toString below. Nothing here is synchronized, so an instance shared across
 * threads needs outside locking.
 */
public class PstnCallResponse extends TelosBaseResponse {
    /**
     * Stays null until assigned, like every object-typed field here, so callers must null-check
     * before reaching into getWaitTime or getPenaltyTime.
     */
    public AntispamBean antispam;
    public AutodialBean autodial;
    /**
     * The three version fields (sms, fax, call) are plain ints defaulting to 0, so an unassigned
     * value and an explicit zero look the same to any reader.
     */
    public int smsRateVer;
    /**
     * Held as long, so an identifier such as 3000000000 fits here, while the same value would
     * overflow an int past 2147483647.
     */
    public long transactionId;
    public FaxBean fax;
    public PgsCfgBean pgsCfg;
    /**
     * Kept as int rather than boolean, so the class fixes no set of legal values; a test written
     * as == 1 and one written as != 0 disagree for a value of 2.
     */
    public int isFreeChargeCall;
    public int rateLevelId;
    public int faxRateVer;
    /**
     * Capital T in the field name; under java.beans naming the accessor pair below names the
     * property trackCode, so field-based and accessor-based lookups see different names.
     */
    public long TrackCode;
    public int rateLevelCount;
    public FeeBean fee;
    /**
     * A float keeps 24 bits of mantissa, so not every whole number survives: 16777217 is stored as
     * 16777216, and sums of many amounts drift by rounding.
     */
    public float balance;
    public long callerId;
    public int callRateVer;
    public PrivateNumBean privateNum;
    public int usingFreeCall;
    public String secToken;
    /**
     * Null until set; no empty list is created by default, so iterating without a null check
     * throws NullPointerException.
     */
    public List<PGSBean> PGS;

    public AntispamBean getAntispam() {
        return antispam;
    }

    public void setAntispam(AntispamBean antispam) {
        this.antispam = antispam;
    }

    public AutodialBean getAutodial() {
        return autodial;
    }

    public void setAutodial(AutodialBean autodial) {
        this.autodial = autodial;
    }

    public int getSmsRateVer() {
        return smsRateVer;
    }

    public void setSmsRateVer(int smsRateVer) {
        this.smsRateVer = smsRateVer;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public FaxBean getFax() {
        return fax;
    }

    public void setFax(FaxBean fax) {
        this.fax = fax;
    }

    public PgsCfgBean getPgsCfg() {
        return pgsCfg;
    }

    public void setPgsCfg(PgsCfgBean pgsCfg) {
        this.pgsCfg = pgsCfg;
    }

    public int getIsFreeChargeCall() {
        return isFreeChargeCall;
    }

    public void setIsFreeChargeCall(int isFreeChargeCall) {
        this.isFreeChargeCall = isFreeChargeCall;
    }

    public int getRateLevelId() {
        return rateLevelId;
    }

    public void setRateLevelId(int rateLevelId) {
        this.rateLevelId = rateLevelId;
    }

    public int getFaxRateVer() {
        return faxRateVer;
    }

    public void setFaxRateVer(int faxRateVer) {
        this.faxRateVer = faxRateVer;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public void setTrackCode(long TrackCode) {
        this.TrackCode = TrackCode;
    }

    public int getRateLevelCount() {
        return rateLevelCount;
    }

    public void setRateLevelCount(int rateLevelCount) {
        this.rateLevelCount = rateLevelCount;
    }

    public FeeBean getFee() {
        return fee;
    }

    public void setFee(FeeBean fee) {
        this.fee = fee;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public long getCallerId() {
        return callerId;
    }

    public void setCallerId(long callerId) {
        this.callerId = callerId;
    }

    public int getCallRateVer() {
        return callRateVer;
    }

    public void setCallRateVer(int callRateVer) {
        this.callRateVer = callRateVer;
    }

    public PrivateNumBean getPrivateNum() {
        return privateNum;
    }

    public void setPrivateNum(PrivateNumBean privateNum) {
        this.privateNum = privateNum;
    }

    public int getUsingFreeCall() {
        return usingFreeCall;
    }

    public void setUsingFreeCall(int usingFreeCall) {
        this.usingFreeCall = usingFreeCall;
    }

    public String getSecToken() {
        return secToken;
    }

    public void setSecToken(String secToken) {
        this.secToken = secToken;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object's contents. Under java.beans naming the property stays PGS because its first two
     * letters are uppercase.
     */
    public List<PGSBean> getPGS() {
        return PGS;
    }

    public void setPGS(List<PGSBean> PGS) {
        this.PGS = PGS;
    }

    @Override
    public String toString() {
        // Built by string concatenation: a null object field prints as null, a null String prints
        // as 'null' inside the quotes, nested beans and lists print through their own toString,
        // and the parent's text follows after "} ".
        return "PstnCallResponse{" +
                "autodial=" + autodial +
                ", smsRateVer=" + smsRateVer +
                ", transactionId=" + transactionId +
                ", fax=" + fax +
                ", pgsCfg=" + pgsCfg +
                ", isFreeChargeCall=" + isFreeChargeCall +
                ", rateLevelId=" + rateLevelId +
                ", faxRateVer=" + faxRateVer +
                ", TrackCode=" + TrackCode +
                ", rateLevelCount=" + rateLevelCount +
                ", fee=" + fee +
                ", balance=" + balance +
                ", callerId=" + callerId +
                ", callRateVer=" + callRateVer +
                ", privateNum=" + privateNum +
                ", usingFreeCall=" + usingFreeCall +
                ", secToken='" + secToken + '\'' +
                ", PGS=" + PGS +
                "} " + super.toString();
    }

    /**
     * Static nested class, so it can be created as new PstnCallResponse.AntispamBean() without an
     * outer instance. It attaches no unit or range to either timing, and both default to 0.
     */
    public static class AntispamBean {
        public int waitTime;
        public int penaltyTime;

        public int getWaitTime() {
            return waitTime;
        }

        public void setWaitTime(int waitTime) {
            this.waitTime = waitTime;
        }

        public int getPenaltyTime() {
            return penaltyTime;
        }

        public void setPenaltyTime(int penaltyTime) {
            this.penaltyTime = penaltyTime;
        }

        @Override
        public String toString() {
            return "AntispamBean{" +
                    "waitTime=" + waitTime +
                    ", penaltyTime=" + penaltyTime +
                    '}';
        }
    }

    /**
     * Three flags stored as ints rather than booleans; the class gives no meaning to any value,
     * and each reads 0 until assigned.
     */
    public static class AutodialBean {
        public int isMobile;
        public int voiceMessageEnabled;
        public int autoDialAllowed;

        public int getIsMobile() {
            return isMobile;
        }

        public void setIsMobile(int isMobile) {
            this.isMobile = isMobile;
        }

        public int getVoiceMessageEnabled() {
            return voiceMessageEnabled;
        }

        public void setVoiceMessageEnabled(int voiceMessageEnabled) {
            this.voiceMessageEnabled = voiceMessageEnabled;
        }

        public int getAutoDialAllowed() {
            return autoDialAllowed;
        }

        public void setAutoDialAllowed(int autoDialAllowed) {
            this.autoDialAllowed = autoDialAllowed;
        }

        @Override
        public String toString() {
            return "AutodialBean{" +
                    "isMobile=" + isMobile +
                    ", voiceMessageEnabled=" + voiceMessageEnabled +
                    ", autoDialAllowed=" + autoDialAllowed +
                    '}';
        }
    }

    /**
     * Single int flag; a FaxBean that was never assigned reads 0, the same as one set to 0
     * explicitly.
     */
    public static class FaxBean {
        public int isFaxNumber;

        public int getIsFaxNumber() {
            return isFaxNumber;
        }

        public void setIsFaxNumber(int isFaxNumber) {
            this.isFaxNumber = isFaxNumber;
        }

        @Override
        public String toString() {
            return "FaxBean{" +
                    "isFaxNumber=" + isFaxNumber +
                    '}';
        }
    }

    /**
     * Field names start with a capital letter, while the accessors follow the usual get/set
     * pattern, so java.beans derives properties timeToNotifyCharge and
     * timeToNotifyBalanceExhausted from them.
     */
    public static class PgsCfgBean {
        public int TimeToNotifyCharge;
        public int TimeToNotifyBalanceExhausted;

        public int getTimeToNotifyCharge() {
            return TimeToNotifyCharge;
        }

        /**
         * The parameter shadows the field of the same name, so the this. qualifier is what makes
         * the assignment reach the field; without it the line would assign the parameter to itself
         * and leave the field at 0. The same holds for every setter in this file.
         */
        public void setTimeToNotifyCharge(int TimeToNotifyCharge) {
            this.TimeToNotifyCharge = TimeToNotifyCharge;
        }

        public int getTimeToNotifyBalanceExhausted() {
            return TimeToNotifyBalanceExhausted;
        }

        public void setTimeToNotifyBalanceExhausted(int TimeToNotifyBalanceExhausted) {
            this.TimeToNotifyBalanceExhausted = TimeToNotifyBalanceExhausted;
        }

        @Override
        public String toString() {
            return "PgsCfgBean{" +
                    "TimeToNotifyCharge=" + TimeToNotifyCharge +
                    ", TimeToNotifyBalanceExhausted=" + TimeToNotifyBalanceExhausted +
                    '}';
        }
    }

    /**
     * Mixes int and float values; every float here shares the precision limit noted on balance, so
     * derived amounts computed from rate, intervals, tax and connectFee can pick up rounding
     * error.
     */
    public static class FeeBean {
        public int sipProtection;
        public int CLIRate;
        public float rate;
        public float firstInterval;
        public float tax;
        public float connectFee;
        public float subInterval;

        public int getSipProtection() {
            return sipProtection;
        }

        public void setSipProtection(int sipProtection) {
            this.sipProtection = sipProtection;
        }

        /**
         * Because the first two letters after get are uppercase, java.beans keeps the property
         * name as CLIRate rather than lowering the first letter.
         */
        public int getCLIRate() {
            return CLIRate;
        }

        public void setCLIRate(int CLIRate) {
            this.CLIRate = CLIRate;
        }

        public float getRate() {
            return rate;
        }

        public void setRate(float rate) {
            this.rate = rate;
        }

        public float getFirstInterval() {
            return firstInterval;
        }

        public void setFirstInterval(float firstInterval) {
            this.firstInterval = firstInterval;
        }

        public float getTax() {
            return tax;
        }

        public void setTax(float tax) {
            this.tax = tax;
        }

        public float getConnectFee() {
            return connectFee;
        }

        public void setConnectFee(float connectFee) {
            this.connectFee = connectFee;
        }

        public float getSubInterval() {
            return subInterval;
        }

        public void setSubInterval(float subInterval) {
            this.subInterval = subInterval;
        }

        @Override
        public String toString() {
            return "FeeBean{" +
                    "sipProtection=" + sipProtection +
                    ", CLIRate=" + CLIRate +
                    ", rate=" + rate +
                    ", firstInterval=" + firstInterval +
                    ", tax=" + tax +
                    ", connectFee=" + connectFee +
                    ", subInterval=" + subInterval +
                    '}';
        }
    }

    /**
     * Number parts are kept as Strings, so leading zeros and a leading plus sign survive, as in
     * "0044", which an int or long field would drop. ownerId is the only numeric field and
     * defaults to 0L.
     */
    public static class PrivateNumBean {
        public long ownerId;
        public String countryCode;
        public String fullNumber;
        public String filterSetting;

        public long getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(long ownerId) {
            this.ownerId = ownerId;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getFullNumber() {
            return fullNumber;
        }

        public void setFullNumber(String fullNumber) {
            this.fullNumber = fullNumber;
        }

        public String getFilterSetting() {
            return filterSetting;
        }

        public void setFilterSetting(String filterSetting) {
            this.filterSetting = filterSetting;
        }

        @Override
        public String toString() {
            return "PrivateNumBean{" +
                    "ownerId=" + ownerId +
                    ", countryCode='" + countryCode + '\'' +
                    ", fullNumber='" + fullNumber + '\'' +
                    ", filterSetting='" + filterSetting + '\'' +
                    '}';
        }
    }

    /**
     * Each entry of the top-level list is one of these; its providers list is null until set and,
     * like PGS above, is returned by reference without copying.
     */
    public static class PGSBean {
        public int BGP;
        public String cr;
        public String networkId;
        public String name;
        public String isp;
        public long agentId;
        public int load;
        public String st;
        public int cid;
        public String ct;
        public String cc;
        public List<ProvidersBean> providers;

        /**
         * Three uppercase letters in a row, so java.beans names this property BGP unchanged.
         */
        public int getBGP() {
            return BGP;
        }

        public void setBGP(int BGP) {
            this.BGP = BGP;
        }

        public String getCr() {
            return cr;
        }

        public void setCr(String cr) {
            this.cr = cr;
        }

        public String getNetworkId() {
            return networkId;
        }

        public void setNetworkId(String networkId) {
            this.networkId = networkId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsp() {
            return isp;
        }

        public void setIsp(String isp) {
            this.isp = isp;
        }

        public long getAgentId() {
            return agentId;
        }

        public void setAgentId(long agentId) {
            this.agentId = agentId;
        }

        public int getLoad() {
            return load;
        }

        public void setLoad(int load) {
            this.load = load;
        }

        public String getSt() {
            return st;
        }

        public void setSt(String st) {
            this.st = st;
        }

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public String getCt() {
            return ct;
        }

        public void setCt(String ct) {
            this.ct = ct;
        }

        public String getCc() {
            return cc;
        }

        public void setCc(String cc) {
            this.cc = cc;
        }

        public List<ProvidersBean> getProviders() {
            return providers;
        }

        public void setProviders(List<ProvidersBean> providers) {
            this.providers = providers;
        }

        @Override
        public String toString() {
            return "PGSBean{" +
                    "BGP=" + BGP +
                    ", cr='" + cr + '\'' +
                    ", networkId='" + networkId + '\'' +
                    ", name='" + name + '\'' +
                    ", isp='" + isp + '\'' +
                    ", agentId=" + agentId +
                    ", load=" + load +
                    ", st='" + st + '\'' +
                    ", cid=" + cid +
                    ", ct='" + ct + '\'' +
                    ", cc='" + cc + '\'' +
                    ", providers=" + providers +
                    '}';
        }

        /**
         * Static nested class inside PGSBean, so it is created as new
         * PstnCallResponse.PGSBean.ProvidersBean() without any enclosing PGSBean or
         * PstnCallResponse instance.
         */
        public static class ProvidersBean {
            public long id;
            public String sipsvr;
            public String cr;
            /**
             * Null until set; the nested number bean is only reachable through this field, so
             * callers must check it before reading any of its parts.
             */
            public PhoneNumBean phoneNum;
            public String prefix;
            public int codec;
            public String st;
            public String ct;
            public String cc;
            /**
             * Returned by reference from getMediaSvrs and null until assigned, matching the other
             * list fields in this file.
             */
            public List<MediaSvrsBean> mediaSvrs;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getSipsvr() {
                return sipsvr;
            }

            public void setSipsvr(String sipsvr) {
                this.sipsvr = sipsvr;
            }

            public String getCr() {
                return cr;
            }

            public void setCr(String cr) {
                this.cr = cr;
            }

            public PhoneNumBean getPhoneNum() {
                return phoneNum;
            }

            public void setPhoneNum(PhoneNumBean phoneNum) {
                this.phoneNum = phoneNum;
            }

            public String getPrefix() {
                return prefix;
            }

            public void setPrefix(String prefix) {
                this.prefix = prefix;
            }

            public int getCodec() {
                return codec;
            }

            public void setCodec(int codec) {
                this.codec = codec;
            }

            public String getSt() {
                return st;
            }

            public void setSt(String st) {
                this.st = st;
            }

            public String getCt() {
                return ct;
            }

            public void setCt(String ct) {
                this.ct = ct;
            }

            public String getCc() {
                return cc;
            }

            public void setCc(String cc) {
                this.cc = cc;
            }

            public List<MediaSvrsBean> getMediaSvrs() {
                return mediaSvrs;
            }

            public void setMediaSvrs(List<MediaSvrsBean> mediaSvrs) {
                this.mediaSvrs = mediaSvrs;
            }

            @Override
            public String toString() {
                // Prints phoneNum and mediaSvrs through their own toString methods, so the output
                // nests down to the innermost beans; a null list prints as null, not as [].
                return "ProvidersBean{" +
                        "id=" + id +
                        ", sipsvr='" + sipsvr + '\'' +
                        ", cr='" + cr + '\'' +
                        ", phoneNum=" + phoneNum +
                        ", prefix='" + prefix + '\'' +
                        ", codec=" + codec +
                        ", st='" + st + '\'' +
                        ", ct='" + ct + '\'' +
                        ", cc='" + cc + '\'' +
                        ", mediaSvrs=" + mediaSvrs +
                        '}';
            }

            /**
             * Phone number parts held as Strings, with one int type code and a boolean; the class
             * does not check that fullNumber agrees with countryCode, destCode or remainNum.
             */
            public static class PhoneNumBean {
                public String remainNum;
                public String fullNumber;
                public int phoneType;
                public String countryCode;
                /**
                 * A boolean primitive, so it defaults to false and cannot express absent; unset
                 * and explicitly false read the same.
                 */
                public boolean international;
                public String destCode;

                public String getRemainNum() {
                    return remainNum;
                }

                public void setRemainNum(String remainNum) {
                    this.remainNum = remainNum;
                }

                public String getFullNumber() {
                    return fullNumber;
                }

                public void setFullNumber(String fullNumber) {
                    this.fullNumber = fullNumber;
                }

                public int getPhoneType() {
                    return phoneType;
                }

                public void setPhoneType(int phoneType) {
                    this.phoneType = phoneType;
                }

                public String getCountryCode() {
                    return countryCode;
                }

                public void setCountryCode(String countryCode) {
                    this.countryCode = countryCode;
                }

                /**
                 * Uses the is prefix that java.beans accepts for boolean primitives, so the
                 * property is international; this accessor form applies only to this boolean
                 * field.
                 */
                public boolean isInternational() {
                    return international;
                }

                public void setInternational(boolean international) {
                    this.international = international;
                }

                public String getDestCode() {
                    return destCode;
                }

                public void setDestCode(String destCode) {
                    this.destCode = destCode;
                }

                @Override
                public String toString() {
                    return "PhoneNumBean{" +
                            "remainNum='" + remainNum + '\'' +
                            ", fullNumber='" + fullNumber + '\'' +
                            ", phoneType=" + phoneType +
                            ", countryCode='" + countryCode + '\'' +
                            ", international=" + international +
                            ", destCode='" + destCode + '\'' +
                            '}';
                }
            }

            /**
             * Two int values and a String, all set independently; nothing here relates quality to
             * prob or keeps either within a range.
             */
            public static class MediaSvrsBean {
                public int quality;
                public int prob;
                public String cc;

                public int getQuality() {
                    return quality;
                }

                public void setQuality(int quality) {
                    this.quality = quality;
                }

                public int getProb() {
                    return prob;
                }

                public void setProb(int prob) {
                    this.prob = prob;
                }

                public String getCc() {
                    return cc;
                }

                public void setCc(String cc) {
                    this.cc = cc;
                }

                @Override
                public String toString() {
                    // Same quoting pattern as the other beans: the String field is wrapped in
                    // single quotes, while the two ints print as bare numbers, so 0 appears for
                    // unset values.
                    return "MediaSvrsBean{" +
                            "quality=" + quality +
                            ", prob=" + prob +
                            ", cc='" + cc + '\'' +
                            '}';
                }
            }
        }
    }
}
