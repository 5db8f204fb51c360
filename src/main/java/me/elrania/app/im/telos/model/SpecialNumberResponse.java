/*
 * Holds four int counters (count, specalNumber, laterAction, freeChance), a long TrackCode and a
 * list of PhoneListBean records, on top of the result fields inherited from TelosBaseResponse.
 * Fields are public, and the getters and setters read and write them directly, so both paths share
 * one state. Unset ints are 0 and phoneList is null until assigned. toString prints Result and
 * every added field, rendering each list entry through PhoneListBean.toString.
 */
package me.elrania.app.im.telos.model;

import java.util.List;

public class SpecialNumberResponse extends TelosBaseResponse{
    /**
     * Declared before the fields it reads, which Java allows. ErrCode, Reason and commandCookie
     * from the base class are not printed.
     */
    @Override
    public String toString() {
        return "SpecialNumberResponse{" +
                "Result=" + Result +
                ", count=" + count +
                ", specalNumber=" + specalNumber +
                ", laterAction=" + laterAction +
                ", freeChance=" + freeChance +
                ", TrackCode=" + TrackCode +
                ", phoneList=" + phoneList +
                '}';
    }

    /**
     * Stored independently of phoneList; nothing here keeps count equal to phoneList.size().
     */
    public int count;
    public int specalNumber;
    public List<PhoneListBean> phoneList;
    public int laterAction;
    public int freeChance;
    /**
     * Separate from RateInfoResponse.TrackCode, since the base class declares none. setTrackCode
     * assigns it directly because its parameter differs only in case.
     */
    public long TrackCode;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSpecalNumber() {
        return specalNumber;
    }

    public void setSpecalNumber(int specalNumber) {
        this.specalNumber = specalNumber;
    }

    public List<PhoneListBean> getPhoneList() {
        return phoneList;
    }

    public void setPhoneList(List<PhoneListBean> phoneList) {
        this.phoneList = phoneList;
    }

    public int getLaterAction() {
        return laterAction;
    }

    public void setLaterAction(int laterAction) {
        this.laterAction = laterAction;
    }

    public int getFreeChance() {
        return freeChance;
    }

    public void setFreeChance(int freeChance) {
        this.freeChance = freeChance;
    }

    public long getTrackCode() {
        return TrackCode;
    }

    public void setTrackCode(long trackCode) {
        TrackCode = trackCode;
    }


    /**
     * Describes one number with place details (cityName, stateName, areaCode, countryCode, isoCC)
     * plus providerId, type and packageServiceId. areaCode and countryCode are ints, so leading
     * zeros cannot be kept.
     */
    public static class PhoneListBean {
        public String packageServiceId;
        public String cityName;
        public int areaCode;
        public String phoneNumber;
        public int countryCode;
        public String stateName;
        public String isoCC;
        public int providerId;
        public int type;

        public String getPackageServiceId() {
            return packageServiceId;
        }

        public void setPackageServiceId(String packageServiceId) {
            this.packageServiceId = packageServiceId;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public int getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(int areaCode) {
            this.areaCode = areaCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public int getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public String getStateName() {
            return stateName;
        }

        public void setStateName(String stateName) {
            this.stateName = stateName;
        }

        public String getIsoCC() {
            return isoCC;
        }

        public void setIsoCC(String isoCC) {
            this.isoCC = isoCC;
        }

        public int getProviderId() {
            return providerId;
        }

        public void setProviderId(int providerId) {
            this.providerId = providerId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Prints all nine fields, but in a different order from the declarations; the string
         * fields are quoted, so null shows as 'null'.
         */
        @Override
        public String toString() {
            return "PhoneListBean{" +
                    "packageServiceId='" + packageServiceId + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    ", areaCode=" + areaCode +
                    ", stateName='" + stateName + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", countryCode=" + countryCode +
                    ", isoCC='" + isoCC + '\'' +
                    ", providerId=" + providerId +
                    ", type=" + type +
                    '}';
        }
    }
}
