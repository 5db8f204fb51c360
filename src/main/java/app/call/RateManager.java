/*
 * Fetches and caches call, callback and SMS rates: callers read the local RateDatabase first, and
 * when nothing is stored or RateConfig reports the data expired, a DTQueryRateInfoCmd is sent
 * through TpClient. Number queries use command tag 0 and register a RateQueryCallback in
 * callbackMap, while country queries use tag 1 and register a RateQueryListener in
 * countryCallbackMap, each under a cookie from one shared counter. onQueryRateInfoResponse must
 * receive each server reply: it clears outdated versions, stores every returned list, then
 * resolves the waiting callback or listener by tag and cookie.
 */
package app.call;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.AppInfo;
import app.galderia.GaldeRiaNumberManager;
import app.util.CountryCodes;
import app.util.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.datatype.DTQueryRateInfoResponse;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTQueryRateInfoCmd;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.RateInfoGaldeRiaNumber;
import me.syvovik.app.im.datatype.RateInfoTargetPhoneNumber;
import me.elrania.app.im.datatype.RatePhoneInfoItem;
import me.syvovik.app.im.log.TZLog;

public class RateManager {
    private static final String TAG = "DTRateManager";
    /**
     * Name of the current database file, opened with schema version 1 in initialize.
     */
    private static final String DT_RATE_INFO_DB = "dt_rate_info.db";
    /**
     * Name of an older database file that removeOldRateDb deletes from the app's database
     * directory if it is still present.
     */
    private static final String DT_RATE_INFO_OLD_DB = "pstn_call_rate.db";

    /**
     * Set by initialize, which the constructor calls, so it is non-null on any constructed
     * instance; every cache read and write in this class goes through it.
     */
    public RateDatabase rateDb = null;
    /**
     * Static counter shared by both callback maps and by all instances; it starts at 0 and moves
     * on only when a callback or listener is registered, so each registration gets its own cookie,
     * e.g. a number query taking cookie 4 leaves 5 for the next country query.
     */
    public static int nextCookie;
    /**
     * Pending number-rate callbacks keyed by cookie, filled by tag-0 queries and emptied per
     * cookie in onQueryRateInfoResponse or by removeCallback.
     */
    public HashMap<Integer, RateQueryCallback> callbackMap = new HashMap<Integer, RateQueryCallback>();
    /**
     * Pending country-rate listeners keyed by cookie, filled by tag-1 queries and emptied in
     * onQueryRateInfoResponse or by removeCountryRateCallback.
     */
    public HashMap<Integer, RateQueryListener> countryCallbackMap = new HashMap<Integer, RateQueryListener>();
    /**
     * When set to a number whose country code resolves, getCallerCountryCode uses that code ahead
     * of the private number and the system country.
     */
    public static String callerPhoneNumber;

    /**
     * Opens the rate database, then queues deletion of the old file on a background task so
     * construction does not wait on file I/O.
     */
    public void initialize() {
        TZLog.d("DTRateManager", "initializing DTRateManager");
        rateDb = new RateDatabase(DTApplication.getInstance(), DT_RATE_INFO_DB, null, 1);
        removeOldRateDb();
    }

    /**
     * Static setting read by every later query through getCallerCountryCode; passing null or an
     * empty string brings back the private-number and system fallbacks.
     */
    public static void setCallerPhoneNumber(String phoneNumber){
        callerPhoneNumber = phoneNumber;
    }

    /**
     * Holder idiom: the JVM creates instance when this nested class is first initialized, which
     * happens on the first getInstance call rather than when RateManager itself loads.
     */
    public static final class RateManagerHolder{
        public static final RateManager instance = new RateManager();
        public static RateManager getInstance(){
            return instance;
        }
    }

    /**
     * The constructor is public, so new RateManager() gives an instance apart from the singleton,
     * with its own database helper and callback maps, while nextCookie stays shared.
     */
    public RateManager() {
        initialize();
    }

    public static RateManager getInstance() {
        return RateManagerHolder.getInstance();
    }

    /**
     * Send the country rate query request to the server
     */
    public final void queryCountryRateInfoFromServer(String countryCode, String isoCode, final RateQueryListener listener) {
        // The SMS source ISO code is taken from the primary private number, or from the system ISO
        // code when there is none.
        GaldeRiaItemOfMine privateNumberItem = GaldeRiaNumberManager.getInstance().
                getPrimaryNumber();
        final String fromIsoCC = getPrivateIsoCode(privateNumberItem);
        RateInfoGaldeRiaNumber galdeRiaNumber = null;
        if (privateNumberItem != null) {
            galdeRiaNumber = new RateInfoGaldeRiaNumber();
            galdeRiaNumber.mAreaCode = privateNumberItem.getAreaCode();
            galdeRiaNumber.mCountryCode = privateNumberItem.getCountryCode();
            // The same provider-id default appears in both phone-number query methods, so a change
            // here should be matched there.
            if (privateNumberItem.providerId == 0) {
                TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer provider id is 0 use default");
                galdeRiaNumber.mProviderId = 2000;
                galdeRiaNumber.mPackageServiceId = "DT01001";
            } else {
                galdeRiaNumber.mPackageServiceId = privateNumberItem.
                        getPackageServiceId();
                galdeRiaNumber.mProviderId = privateNumberItem.providerId;
            }
            galdeRiaNumber.mPrivateNumber = privateNumberItem.getPhoneNumber();
        }
        DTQueryRateInfoCmd queryRateInfoCmd = new DTQueryRateInfoCmd();
        queryRateInfoCmd.setCommandTag(1);
        String fromCC = getCallerCountryCode();
        // Integer.parseInt here and Integer.valueOf below throw NumberFormatException for
        // non-numeric codes; queryCountryRateInfoSafely catches such throws.
        queryRateInfoCmd.mCallFromCC = Integer.parseInt(fromCC);
        // A null or empty isoCode falls back to the ISO code looked up from the dialing country
        // code.
        if (isoCode != null && !("").equals(isoCode)) {
            queryRateInfoCmd.mToISOCC = isoCode;
        } else {
            queryRateInfoCmd.mToISOCC = CountryCodes.getIsoForCode(countryCode);
        }
        queryRateInfoCmd.mToCCode = Integer.valueOf(countryCode);
        queryRateInfoCmd.mSmsFromISOCC = fromIsoCC;
        // getInternetCallPgId returns 0 for every input, so mPGId is 0 here.
        queryRateInfoCmd.mPGId = getInternetCallPgId(fromCC, countryCode);

        //callback number
        String callBackNumber = CallUtil.getCallbackNumber();
        // The callback fields are filled only when a callback number exists and its country code
        // resolves to a non-empty string; otherwise they keep the command's default values.
        if ((null != callBackNumber) && !("").equals(callBackNumber)) {
            String callbackCC = DtUtil.getCountryCodeByPhoneNumber(callBackNumber);
            if (!("").equals(callbackCC)) {
                int callbackCCValue = Integer.parseInt(callbackCC);
                queryRateInfoCmd.mCallbackCC = callbackCCValue;
                queryRateInfoCmd.mCallbackPhoneNumber = callBackNumber;
            }
        }

        // Without a listener no cookie is set or stored; the reply to this command still updates
        // the database.
        if (listener != null) {
            queryRateInfoCmd.setCommandCookie(nextCookie);
            countryCallbackMap.put(nextCookie, listener);
            nextCookie++;
        }
        queryRateInfoCmd.mRateLevelId = 0;
        // mClientUserType is 2 when AppInfo reports a newer id and 1 otherwise, while mRateLevelId
        // is always sent as 0.
        if (AppInfo.getInstance().hasNewerElraniaId()) {
            queryRateInfoCmd.mClientUserType = 2;
        } else {
            queryRateInfoCmd.mClientUserType = 1;
        }

        TZLog.i(TAG, "queryCountryRateInfoFromServer " + queryRateInfoCmd.toString());
        if (queryRateInfoCmd.mTargetPhoneNumberList != null) {
            TZLog.i(TAG, "queryCountryRateInfoFromServer queryNumbers = " +
                    Arrays.toString(queryRateInfoCmd.mTargetPhoneNumberList.toArray()));
        }
        if (queryRateInfoCmd.mGaldeRiaNumber != null) {
            TZLog.i(TAG, "queryCountryRateInfoFromServer private phone number = " +
                    queryRateInfoCmd.mGaldeRiaNumber.toString());
        }

        queryRateInfoCmd.mGaldeRiaNumber = galdeRiaNumber;
        TZLog.i(TAG, "queryCountryRateInfoFromServer clientIsNewElraniaUser = " + queryRateInfoCmd.mClientUserType);
        TZLog.i(TAG, "query data is ----> " + queryRateInfoCmd.toString());
        // The reply comes back later through onQueryRateInfoResponse with command tag 1.
        TpClient.getInstance().queryRateInfo(queryRateInfoCmd);
    }

    /**
     * Reads cached international plans for the country of phoneNumber: digits to dialing code,
     * dialing code to ISO code, then a database lookup by ISO code; nothing is fetched from the
     * server.
     */
    public ArrayList<InternationalPlan> getInternationalPlans(String phoneNumber) {
        String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
        String isoCode = CountryCodes.getIsoForCode(countryCode);
        return rateDb.loadInterPlans(isoCode);
    }

    /**
     * Queries the SMS rate from a hop number to targetNumber by wrapping the hop number and
     * provider type in a temporary GaldeRiaItemOfMine, which queryRateInfoByPhoneNumber sends as
     * the private number in place of the primary one.
     */
    public void querySmsRateWithHopNumber(String hopPhoneNumber, int hopNumberProviderType, String targetNumber, RateQueryCallback callback) {
        TZLog.i(TAG, "queryPhoneNumberSmsRateWithHopNumber hopNumber = " +
                "hopNumber =  hopNumberProviderType = " + hopNumberProviderType + " targetNumber = " + targetNumber);

        GaldeRiaItemOfMine galdeRiaItemOfMine = new GaldeRiaItemOfMine();
        galdeRiaItemOfMine.phoneNumber = hopPhoneNumber;
        galdeRiaItemOfMine.providerId = hopNumberProviderType;

        queryRateInfoByPhoneNumber(targetNumber, null, callback, galdeRiaItemOfMine);

    }

    /**
     * Send the rate info query request to the server
     * @param wholePhoneNumber phone numbers to query
     */
    public void queryRateInfoByPhoneNumber(String wholePhoneNumber, final String isoCode, RateQueryCallback callback, GaldeRiaItemOfMine privateNumberItem) {
        // Each early return, and any Throwable caught below, ends the call without invoking
        // callback; the callback is registered only after all validation and parsing have
        // succeeded.
        try {
            if (wholePhoneNumber == null) {
                TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is null");
                DebugLogger.logFlag(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoule not be null", false);
                return;
            }

            // Strips every non-digit, e.g. "+1 (415) 555-0100" becomes "14155550100"; input made
            // only of separators becomes empty and is rejected below.
            wholePhoneNumber = wholePhoneNumber.replaceAll("[^\\d]*", "");//filter non digitial character
            if ("".equals(wholePhoneNumber)) {
                TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is empty");
                DebugLogger.logFlag(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoult not be mepty", false);
                return;
            }

            if (!DtUtil.isPureDigital(wholePhoneNumber)) {
                TZLog.e(TAG, "whole phone number is not pure digital");
                DebugLogger.logFlag(" whole phone number is not pure digital", false);
                return;
            }

            // No request is built while the connection is not logged in, and the callback is not
            // told.
            if (!AppConnectionManager.getInstance().isLogined()) {
                TZLog.i(TAG, "queryRateInfoFromServer app is not logined");
                return;
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber = " + wholePhoneNumber);

            //get country code
            String countryCode = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            // An empty country code means the number's prefix did not resolve, so no query is
            // sent.
            if (("").equals(countryCode)) {
                TZLog.e(TAG, "queryRateInfoFromServer wholePhoneNumber not support " + wholePhoneNumber);
                return;
            }

            //construct call rate info command
            ArrayList<RateInfoTargetPhoneNumber> queryNumbers = new ArrayList<RateInfoTargetPhoneNumber>();

            String callbackCcode = null;
            //add target phone number
            String callBackNumber = CallUtil.getCallbackNumber();
            // The first target is always the type-2 internet call entry for the dialed number;
            // onQueryRateInfoResponse later picks type 2 or type 5 from the reply according to the
            // callback's flag.
            RateInfoTargetPhoneNumber queryTarget = new RateInfoTargetPhoneNumber();
            queryTarget.mCallType = 2; //internet call
            queryTarget.mCountryCode = Integer.parseInt(countryCode);
            queryTarget.mPhoneNumber = wholePhoneNumber;
            queryTarget.mPGId = getPgId(wholePhoneNumber);
            queryNumbers.add(queryTarget);

            // A second, type-5 target for the same dialed number is added only when a callback
            // number exists and its country code resolves.
            if ((null != callBackNumber) && !("").equals(callBackNumber)) {
                TZLog.d(TAG, " add callback phone number " + callBackNumber);
                queryTarget = new RateInfoTargetPhoneNumber();
                queryTarget.mCallType = 5; //callback call
                queryTarget.mCountryCode = queryNumbers.get(0).mCountryCode;
                queryTarget.mPhoneNumber = wholePhoneNumber;
                callbackCcode = DtUtil.getCountryCodeByPhoneNumber(callBackNumber);
                if (!("").equals(callbackCcode)) {
                    // Parsing and re-printing drops leading zeros from the callback code, e.g.
                    // "044" becomes "44", before it reaches getInternetCallPgId; a non-numeric
                    // code throws and the catch ends the query.
                    queryTarget.mPGId = getInternetCallPgId("" + Integer.parseInt(callbackCcode), countryCode);
                    queryNumbers.add(queryTarget);
                }
            }

            // getCallerCountryCode never returns null, so parsing fails only if its value is not
            // numeric.
            String fromCC = getCallerCountryCode();
            int fromCCInt = Integer.parseInt(fromCC);

            RateInfoGaldeRiaNumber galdeRiaNumber = null;

            // A null privateNumberItem falls back to the primary private number; if that is also
            // absent, no private number is sent and the SMS source ISO code becomes the system ISO
            // code.
            if (privateNumberItem == null) {
                TZLog.i(TAG, " passed in privateNumberItem is null try to use primary phone number is exist");
                privateNumberItem = GaldeRiaNumberManager.getInstance().
                        getPrimaryNumber();
            }
            if (privateNumberItem != null) {
                galdeRiaNumber = new RateInfoGaldeRiaNumber();
                galdeRiaNumber.mAreaCode = privateNumberItem.getAreaCode();
                galdeRiaNumber.mCountryCode = privateNumberItem.getCountryCode();
                galdeRiaNumber.mPrivateNumber = privateNumberItem.getPhoneNumber();
                if (privateNumberItem.providerId == 0) {
                    TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer provider id is 0 use default");
                    galdeRiaNumber.mProviderId = 2000;
                    galdeRiaNumber.mPackageServiceId = "DT01001";
                } else {
                    galdeRiaNumber.mPackageServiceId = privateNumberItem.
                            getPackageServiceId();
                    galdeRiaNumber.mProviderId = privateNumberItem.providerId;
                }
            }

            String toISOCC = null;
            // A non-empty isoCode is used as given; null or empty falls back to the lookup from
            // the dialing code.
            if (isoCode != null && isoCode.length() != 0) {
                toISOCC = isoCode;
            } else {
                toISOCC = CountryCodes.getIsoForCode(countryCode);
            }
            // Uses the item after the primary-number fallback, so the SMS source ISO code matches
            // the private number that is sent.
            String fromISOCC = getPrivateIsoCode(privateNumberItem);
            int toCCode = Integer.parseInt(countryCode);
            int callbackCCInt = 0;
            // callbackCCInt stays 0 when no callback number was given or its code did not resolve,
            // and then mCallbackPhoneNumber is left null so the two fields agree.
            if (callbackCcode == null || ("").equals(callbackCcode)) {
                callbackCCInt = 0;
            } else {
                callbackCCInt = Integer.parseInt(callbackCcode);
            }

            String callbackPhoneNumber = null;
            if (callBackNumber != null && !("").equals(callBackNumber) && (callbackCCInt!= 0)) {
                callbackPhoneNumber = callBackNumber;
            }

            DTQueryRateInfoCmd queryRateInfoCmd = new DTQueryRateInfoCmd();
            // Tag 0 sends the reply to callbackMap in onQueryRateInfoResponse.
            queryRateInfoCmd.setCommandTag(0);
            queryRateInfoCmd.mTargetPhoneNumberList = queryNumbers;
            queryRateInfoCmd.mGaldeRiaNumber = galdeRiaNumber;
            queryRateInfoCmd.mCallFromCC = fromCCInt;
            queryRateInfoCmd.mToISOCC = toISOCC;
            // Both the command and the first target carry the pgId from getPgId, which always
            // returns 0.
            queryRateInfoCmd.mPGId = getPgId(wholePhoneNumber);
            queryRateInfoCmd.mSmsFromISOCC = fromISOCC;
            queryRateInfoCmd.mCallbackPhoneNumber = callbackPhoneNumber;
            queryRateInfoCmd.mCallbackCC = callbackCCInt;
            queryRateInfoCmd.mToCCode = toCCode;

            // The cookie is stored before sending so the reply can find this callback; with a null
            // callback the reply only updates the database.
            if (callback != null) {
                queryRateInfoCmd.setCommandCookie(nextCookie);
                callbackMap.put(nextCookie, callback);
                nextCookie++;
            }
            queryRateInfoCmd.mRateLevelId = 0;
            if (AppInfo.getInstance().hasNewerElraniaId()) {
                queryRateInfoCmd.mClientUserType = 2;
            } else {
                queryRateInfoCmd.mClientUserType = 1;
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer " + queryRateInfoCmd.toString());
            if (queryRateInfoCmd.mTargetPhoneNumberList != null) {
                TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer queryNumbers = " +
                        Arrays.toString(queryRateInfoCmd.mTargetPhoneNumberList.toArray()));
            }

            if (queryRateInfoCmd.mGaldeRiaNumber != null) {
                TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer private phone number = " +
                        queryRateInfoCmd.mGaldeRiaNumber.toString());
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer clientIsNewElraniaUser = " + queryRateInfoCmd.mClientUserType);

            TpClient.getInstance().queryRateInfo(queryRateInfoCmd);
        }  catch (Throwable e) {

        }
    }

    /**
     * Send the rate info query request to the server
     * @param wholePhoneNumber phone numbers to query
     */
    public void queryRateInfoWithCaller(String caller, String wholePhoneNumber, final String isoCode, RateQueryCallback callback, GaldeRiaItemOfMine privateNumberItem) {
        // Same flow as queryRateInfoByPhoneNumber, except that the pgIds come from
        // getPgIdOfNumbers and the source country code is read from caller instead of
        // getCallerCountryCode.
        try {
            if (wholePhoneNumber == null) {
                TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is null");
                DebugLogger.logFlag(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoule not be null", false);
                return;
            }

            wholePhoneNumber = wholePhoneNumber.replaceAll("[^\\d]*", "");//filter non digitial character
            if ("".equals(wholePhoneNumber)) {
                TZLog.e(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber is empty");
                DebugLogger.logFlag(" queryRateInfoByPhoneNumberFromServer wholePhoneNumber shoult not be mepty", false);
                return;
            }

            if (!DtUtil.isPureDigital(wholePhoneNumber)) {
                TZLog.e(TAG, "whole phone number is not pure digital");
                DebugLogger.logFlag(" whole phone number is not pure digital", false);
                return;
            }

            if (!AppConnectionManager.getInstance().isLogined()) {
                TZLog.i(TAG, "queryRateInfoFromServer app is not logined");
                return;
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer wholePhoneNumber = " + wholePhoneNumber);

            //get country code
            String countryCode = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
            if (("").equals(countryCode)) {
                TZLog.e(TAG, "queryRateInfoFromServer wholePhoneNumber not support " + wholePhoneNumber);
                return;
            }

            //construct call rate info command
            ArrayList<RateInfoTargetPhoneNumber> queryNumbers = new ArrayList<RateInfoTargetPhoneNumber>();

            //add target phone number
            String callBackNumber = CallUtil.getCallbackNumber();
            RateInfoTargetPhoneNumber queryTarget = new RateInfoTargetPhoneNumber();
            queryTarget.mCallType = 2; //internet call
            queryTarget.mCountryCode = Integer.parseInt(countryCode);
            queryTarget.mPhoneNumber = wholePhoneNumber;
            queryTarget.mPGId = getPgIdOfNumbers(caller,wholePhoneNumber);
            queryNumbers.add(queryTarget);

            String callbackCcode = null;
            if ((null != callBackNumber) && !("").equals(callBackNumber)) {
                TZLog.d(TAG, " add callback phone number " + callBackNumber);
                queryTarget = new RateInfoTargetPhoneNumber();
                queryTarget.mCallType = 5; //callback call
                queryTarget.mCountryCode = queryNumbers.get(0).mCountryCode;
                queryTarget.mPhoneNumber = wholePhoneNumber;
                callbackCcode = DtUtil.getCountryCodeByPhoneNumber(callBackNumber);

                if (!("").equals(callbackCcode)) {
                    queryTarget.mPGId = getInternetCallPgId("" + Integer.parseInt(callbackCcode), countryCode);
                    queryNumbers.add(queryTarget);
                }
            }

            // If caller has no resolvable country code, parseInt throws on the empty string and
            // the catch below ends the query silently, before any callback is registered.
            int fromCCInt = Integer.parseInt(DtUtil.getCountryCodeByPhoneNumber(caller));

            RateInfoGaldeRiaNumber galdeRiaNumber = null;

            if (privateNumberItem == null) {
                TZLog.i(TAG, " passed in privateNumberItem is null try to use primary phone number is exist");
                privateNumberItem = GaldeRiaNumberManager.getInstance().
                        getPrimaryNumber();
            }
            if (privateNumberItem != null) {
                galdeRiaNumber = new RateInfoGaldeRiaNumber();
                galdeRiaNumber.mAreaCode = privateNumberItem.getAreaCode();
                galdeRiaNumber.mCountryCode = privateNumberItem.getCountryCode();
                galdeRiaNumber.mPrivateNumber = privateNumberItem.getPhoneNumber();
                if (privateNumberItem.providerId == 0) {
                    TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer provider id is 0 use default");
                    galdeRiaNumber.mProviderId = 2000;
                    galdeRiaNumber.mPackageServiceId = "DT01001";
                } else {
                    galdeRiaNumber.mPackageServiceId = privateNumberItem.
                            getPackageServiceId();
                    galdeRiaNumber.mProviderId = privateNumberItem.providerId;
                }
            }

            String toISOCC = null;
            if (isoCode != null && isoCode.length() != 0) {
                toISOCC = isoCode;
            } else {
                toISOCC = CountryCodes.getIsoForCode(countryCode);
            }
            String fromISOCC = getPrivateIsoCode(privateNumberItem);
            int toCCode = Integer.parseInt(countryCode);
            int callbackCCInt = 0;
            if (callbackCcode == null || ("").equals(callbackCcode)) {
                callbackCCInt = 0;
            } else {
                callbackCCInt = Integer.parseInt(callbackCcode);
            }

            String callbackPhoneNumber = null;
            if (callBackNumber != null && !("").equals(callBackNumber) && (callbackCCInt!= 0)) {
                callbackPhoneNumber = callBackNumber;
            }

            DTQueryRateInfoCmd queryRateInfoCmd = new DTQueryRateInfoCmd();
            queryRateInfoCmd.setCommandTag(0);
            queryRateInfoCmd.mTargetPhoneNumberList = queryNumbers;
            queryRateInfoCmd.mGaldeRiaNumber = galdeRiaNumber;
            queryRateInfoCmd.mCallFromCC = fromCCInt;
            queryRateInfoCmd.mToISOCC = toISOCC;
            queryRateInfoCmd.mPGId = getPgIdOfNumbers(caller,wholePhoneNumber);
            queryRateInfoCmd.mSmsFromISOCC = fromISOCC;
            queryRateInfoCmd.mCallbackPhoneNumber = callbackPhoneNumber;
            queryRateInfoCmd.mCallbackCC = callbackCCInt;
            queryRateInfoCmd.mToCCode = toCCode;

            if (callback != null) {
                queryRateInfoCmd.setCommandCookie(nextCookie);
                callbackMap.put(nextCookie, callback);
                nextCookie++;
            }
            queryRateInfoCmd.mRateLevelId = 0;
            if (AppInfo.getInstance().hasNewerElraniaId()) {
                queryRateInfoCmd.mClientUserType = 2;
            } else {
                queryRateInfoCmd.mClientUserType = 1;
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer " + queryRateInfoCmd.toString());
            if (queryRateInfoCmd.mTargetPhoneNumberList != null) {
                TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer queryNumbers = " +
                        Arrays.toString(queryRateInfoCmd.mTargetPhoneNumberList.toArray()));
            }

            if (queryRateInfoCmd.mGaldeRiaNumber != null) {
                TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer private phone number = " +
                        queryRateInfoCmd.mGaldeRiaNumber.toString());
            }

            TZLog.i(TAG, "queryRateInfoByPhoneNumberFromServer clientIsNewElraniaUser = " + queryRateInfoCmd.mClientUserType);

            TpClient.getInstance().queryRateInfo(queryRateInfoCmd);
        }  catch (Throwable e) {

        }
    }

    /**
     * Returns the cached SMS rate from galdeRiaNumber to targetPhoneNumber, or null, and may also
     * start a server query that reports through the same callback.
     */
    public CallRateInfo querySmsRateWithCallback(String galdeRiaNumber, String targetPhoneNumber, RateQueryCallback callback) {
        // findMineByNumber may give null, in which case the server query falls back to the primary
        // private number.
        GaldeRiaItemOfMine galdeRiaItemOfMine = GaldeRiaNumberManager.getInstance().
                findMineByNumber(galdeRiaNumber);
        CallRateInfo rateRecord = getLocalSmsRate(galdeRiaNumber, targetPhoneNumber);
        // With a cached record the callback fires at once, and if RateConfig reports expired data
        // it can fire again when the refresh reply arrives, so callbacks must handle repeated
        // calls.
        if (rateRecord != null) {
            if (callback != null) {
                callback.onRateResult(rateRecord);
            }
            if (RateConfig.getInstance().isExpired()) {
                TZLog.i(TAG, "querySmsRateOfPhoneNumberWithCallback force query to check call rate version");
                queryRateInfoByPhoneNumber(targetPhoneNumber, null, callback, galdeRiaItemOfMine);
            }
        } else {
            TZLog.i(TAG, "querySmsRateOfPhoneNumberWithCallback not found call rate of private phone number " + galdeRiaNumber + " targetNumber = " + targetPhoneNumber + " in local ");
            // Nothing cached: the caller gets null now and the callback later receives the
            // server's answer, or null on error.
            queryRateInfoByPhoneNumber(targetPhoneNumber, null, callback, galdeRiaItemOfMine);
        }

        return rateRecord;
    }

    public CallRateInfo querySmsRateForPrimaryNumber(String targetPhoneNumber, RateQueryCallback callback) {
        GaldeRiaItemOfMine galdeRiaItemOfMine = GaldeRiaNumberManager.getInstance().
                getPrimaryNumber();
        // Fallback number string used as the local lookup key when there is no primary number.
        String galdeRiaNumber = "140800000000";
        if (galdeRiaItemOfMine != null) {
            galdeRiaNumber = galdeRiaItemOfMine.getPhoneNumber();
        }

        return  querySmsRateWithCallback(galdeRiaNumber, targetPhoneNumber, callback);
    }

    /**
     * Sends a country rate query to the server, ignoring any error thrown while building it.
     */
    public void queryCountryRateInfoSafely(final String isoCC, final String zeroISOCC, final RateQueryListener listener) {
        // isoCC is passed as the dialing countryCode and zeroISOCC as the ISO code, so isoCC must
        // be a numeric dialing code for the query to be sent.
        try {
            queryCountryRateInfoFromServer(isoCC, zeroISOCC, listener);
        } catch (Throwable e) {

        }
    }

    /**
     * Reads country rates from the local database only, on an AsyncTask; the listener is called on
     * the main thread with whatever the database holds, possibly empty lists.
     */
    public void queryCallCountryRateAsync(String toCC, String toISOCC, boolean callback, RateQueryListener listener) {
        final String callbackNumber = CallUtil.getCallbackNumber();
        String callbackCC = null;
        // The callback source country comes from the callback number when one is set, otherwise
        // from the system country code.
        if ((null != callbackNumber) && !("").equals(callbackNumber)) {
            callbackCC = DtUtil.getCountryCodeByPhoneNumber(callbackNumber);
        } else {
            callbackCC = String.valueOf(DTSystemContext.getCountryCode());
        }
        String callerCC = getCallerCountryCode();
        final int internetCallPgId = getInternetCallPgId(callerCC, toCC);
        // The callback pgId reuses the internet-call pgId, which getInternetCallPgId makes 0.
        int callbackPgId = internetCallPgId;
        GaldeRiaNumberManager privPhoneMgr = GaldeRiaNumberManager.getInstance();
        GaldeRiaItemOfMine privateItem = privPhoneMgr.getPrimaryNumber();
        String smsFromIsoCC = getPrivateIsoCode(privateItem);
        TZLog.i(TAG, "queryCallCountryRateAsync  smsFromIsoCC = " + smsFromIsoCC + " toCC = " + toCC + " toIsoCC = " + toISOCC + " internetCallPgid = " + internetCallPgId+ " isCallback = " + callback);
        new RateQueryTask(callbackCC, callerCC, smsFromIsoCC, toCC, toISOCC, internetCallPgId, callbackPgId, listener).execute();
    }

    /**
     * Non-static inner class, so doInBackground can use the enclosing manager's rateDb; the result
     * fields start as empty lists and are replaced in doInBackground.
     */
    public class RateQueryTask extends AsyncTask<Void, Void, Void>{
        public String callbackCountryCode;
        public String callerCountryCode;
        public String toCountryCode;
        public String fromIsoCode;
        public String toIsoCode;
        public RateQueryListener listener;
        public ArrayList<CarrierRateInfo> internetRates = new ArrayList<CarrierRateInfo>();
        public ArrayList<CarrierRate> smsRateList = new ArrayList<CarrierRate>();
        public ArrayList<CarrierRateInfo> callbackRates = new ArrayList<CarrierRateInfo>();
        public ArrayList<InternationalPlan> plans = new ArrayList<InternationalPlan>();
        public int internetPgId;
        public int callbackPgId;

        public RateQueryTask(String callbackCountryCode, String callerCountryCode, String fromIsoCode, String toCountryCode, String toIsoCode, int internetPgId, int callbackPgId, RateQueryListener listener){
            this.callbackCountryCode = callbackCountryCode;
            this.callerCountryCode = callerCountryCode;
            this.fromIsoCode = fromIsoCode;
            this.toCountryCode = toCountryCode;
            this.toIsoCode = toIsoCode;
            this.internetPgId = internetPgId;
            this.callbackPgId = callbackPgId;
            this.listener = listener;
        }

        @Override
        public Void doInBackground(Void... params){
            TZLog.i(TAG, "QueryCountryCallRateAsynTask fromCC = " + callerCountryCode + " toCC = " + toCountryCode + " fromIsoCC = " + fromIsoCode + " toIsoCC = " + toIsoCode + " mInternetCallPgId = " + internetPgId + " callbackPgId = " + callbackPgId + "callbackCC = " + callbackCountryCode);
            // Internet and callback lists pass through mergeCallRateLists, so VIP rates show up as
            // the second rate of matching general entries rather than as separate rows.
            internetRates = mergeCallRateLists(rateDb.loadCallCountryRates(toCountryCode, toIsoCode, internetPgId+""));
            callbackRates = mergeCallRateLists(rateDb.loadCallbackCallCountryRates(callbackCountryCode, toCountryCode, toIsoCode, callbackPgId));
            // Integer.valueOf throws NumberFormatException if toCountryCode is not numeric, so
            // toCC must be a plain dialing code.
            smsRateList = rateDb.loadSmsCountryRates(fromIsoCode, Integer.valueOf(toCountryCode), toIsoCode);
            plans = rateDb.loadInterPlans(toIsoCode);
            return null;
        }

        @Override
        public void onPostExecute(Void result){
            if(listener != null){
                listener.onRatesLoaded(internetRates, callbackRates, smsRateList, plans);
            }
        }
    }

    /**
     * Removes the first entry whose value is this exact object (identity, not equals); if the same
     * callback was registered under several cookies, the others remain.
     */
    public void removeCallback(RateQueryCallback callback) {
        Integer foundKey = null;
        for(Iterator<Map.Entry<Integer, RateQueryCallback>> it = callbackMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, RateQueryCallback> entry = it.next();
            RateQueryCallback value = entry.getValue();
            if (value == callback) {
                foundKey = entry.getKey();
                break;
            }
        }
        if (foundKey != null) {
            TZLog.i(TAG, "removeCallback found the callback remove it");
            callbackMap.remove(foundKey);
        }
    }

    /**
     * Deletes the old database file on a background thread; any exception is caught and dropped,
     * and the result of delete is not examined.
     */
    public void removeOldRateDb(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            public Void doInBackground(Void... params) {
                try {
                    File dbFile = DTApplication.getInstance().getDatabasePath(DT_RATE_INFO_OLD_DB);
                    if(dbFile.exists()){
                        TZLog.i(TAG, "removeOldRateDB " );
                        dbFile.delete();
                    }
                }catch (Exception e){

                }
                return null;
            }
        }.execute();
    }

    /**
     * Same identity search as removeCallback, over countryCallbackMap.
     */
    public void removeCountryRateCallback(RateQueryListener listener) {
        Integer foundKey = null;
        for(Iterator<Map.Entry<Integer, RateQueryListener>> it = countryCallbackMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, RateQueryListener> entry = it.next();
            RateQueryListener value = entry.getValue();
            if (value == listener) {
                foundKey = entry.getKey();
                break;
            }
        }
        if (foundKey != null) {
            TZLog.i(TAG, "removeQueryCountryRateCallback found the callback remove it");
            countryCallbackMap.remove(foundKey);
        }
    }

    /**
     * Resolves the caller's dialing code in order: the number set through setCallerPhoneNumber,
     * then the usable private number, then the system country, e.g. a caller number resolving to
     * "44" wins over a private number with code 1.
     */
    public static String getCallerCountryCode() {
        String callerCountryCode = null;

        if (null != callerPhoneNumber && !callerPhoneNumber.isEmpty()) {
            callerCountryCode = DtUtil.getCountryCodeByPhoneNumber(callerPhoneNumber);
        }

        if (null != callerCountryCode && !callerCountryCode.isEmpty()) {
            return callerCountryCode;
        }

        GaldeRiaItemOfMine primaryNumber = GaldeRiaNumberManager.getInstance().
                getUsableNumber();
        if (primaryNumber != null) {
            int countryID = primaryNumber.getCountryCode();
            String fromCompare = String.valueOf(countryID);
            TZLog.d(TAG, "getCallerFromCountryCode private phone number fromCountryCode = " +
                    fromCompare);
            return fromCompare;
        } else {
            String fromCompare = String.valueOf(DTSystemContext.getCountryCode());
            TZLog.d(TAG, "getCallerFromCountryCode fromCountryCode = " + fromCompare);
            return fromCompare;
        }
    }

    /**
     * Maps a private number to its SMS source ISO code: a null item gives the system ISO code,
     * three package service ids map to fixed codes, and any other item is looked up from its
     * numeric country code.
     */
    public static String getPrivateIsoCode(GaldeRiaItemOfMine privateItem){
        if(privateItem == null){
            return DTSystemContext.getISOCode();
        }
        // StringUtils.equals accepts null, so an item without a package service id falls through
        // to the country-code lookup.
        if (org.apache.commons.lang.StringUtils.equals("DT01001", privateItem.getPackageServiceId())) {
            return "US";
        } else if(org.apache.commons.lang.StringUtils.equals("DT02002", privateItem.getPackageServiceId())) {
            return "CA";
        } else if(org.apache.commons.lang.StringUtils.equals("DT02001", privateItem.getPackageServiceId())) {
            return "GB";
        } else {
            return CountryCodes.getIsoForCode("" + privateItem.getCountryCode());
        }
    }

    /**
     * 通过单独请求获得该电话号码的通话费率
     * @param phoneNumber 电话号码
     * @return 电话号码对应的通话费率
     */
    public CallRateInfo queryCallRateByNumberWithCallback(String phoneNumber, RateQueryCallback callback) {
        // Local lookup first, then the same cache-then-refresh pattern as
        // querySmsRateWithCallback, leaving the private number to the primary-number fallback.
        CallRateInfo result = getCallRateOfPhoneNumber(phoneNumber);
        if (result != null) {
            if (callback != null) {
                callback.onRateResult(result);
            }

            //force check call rate data version
            if (RateConfig.getInstance().isExpired()) {
                TZLog.i(TAG, "queryCallRateOfPhoneNumberWithCallback force query to check call rate version");
                queryRateInfoByPhoneNumber(phoneNumber, null, callback, null);
            }
        } else {
            TZLog.d(TAG, "queryCallRateOfPhoneNumberWithCallback not found call rate of phone number " + phoneNumber + "in local ");
            queryRateInfoByPhoneNumber(phoneNumber, null, callback, null);
        }
        return result;
    }

    // 返回internetCall的费率信息
    public CallRateInfo queryCallRateWithCallback(String caller, String phoneNumber, RateQueryCallback callback) {
        // Looks up the cache with the caller-specific pgId and refreshes through
        // queryRateInfoWithCaller, so the server sees the caller's country.
        CallRateInfo result = getCallRateFromCaller(caller,phoneNumber);
        if (result != null) {
            if (callback != null) {
                callback.onRateResult(result);
            }

            //force check call rate data version
            if (RateConfig.getInstance().isExpired()) {
                TZLog.i(TAG, "queryCallRateOfPhoneNumberWithCallback force query to check call rate version");
                queryRateInfoWithCaller(caller, phoneNumber, null, callback, null);
            }
        } else {
            TZLog.d(TAG, "queryCallRateOfPhoneNumberWithCallback not found call rate of phone number from "
                    + caller + " to " + phoneNumber + "in local ");
            queryRateInfoWithCaller(caller, phoneNumber, null, callback, null);
        }
        return result;
    }

    /**
     * 同过单独请求获得该电话号码的回拨费率
     * @param phoneNumber 电话号码
     * @return 回拨费率
     */
    public CallRateInfo queryCallbackCallRateWithCallback(String phoneNumber, RateQueryCallback callback) {
        // The refresh is the ordinary number query, which adds a type-5 target only when a
        // callback number is set; the reply yields the type-5 rate only if this callback's flag is
        // true.
        CallRateInfo result = getCallbackCallRate(phoneNumber);
        if (result != null) {
            if (callback != null) {
                callback.onRateResult(result);
            }

            //force check call rate data version
            if (RateConfig.getInstance().isExpired()) {
                TZLog.i(TAG, "queryCallbackCallRateOfPhoneNumberWithCallback force query to check call rate version");
                queryRateInfoByPhoneNumber(phoneNumber, null, callback, null);
            }

            return result;
        }

        TZLog.d(TAG, "queryCallbackCallRateOfPhoneNumberWithCallback not found call rate of phone number "
                + phoneNumber + "in local ");
        queryRateInfoByPhoneNumber(phoneNumber, null, callback, null);
        return result;
    }

    /**
     * All three pgId helpers return 0 for every input, so every pgId used in this class's lookups
     * and commands is 0.
     */
    public static int getPgId(String phoneNumber) { return 0; }

    public static int getPgIdOfNumbers(String caller,String called){ return 0;}

    public static int getInternetCallPgId(String callerCC,String calledCC){
        return 0;
    }

    /**
     * Clears local data only when the server version is strictly newer, e.g. local call version 3
     * and server version 5 clears call rates with version 5, while equal versions keep the data;
     * call and SMS versions are compared separately.
     */
    public void checkRateInfoVersion(int callRateVersion, int smsRateVersion) {
        TZLog.i(TAG, "checkRateInfoVersion server version callVersion = " + callRateVersion + " smsVersion = " + smsRateVersion);
        int localCallVersion = RateConfig.getInstance().getCallRateVersion();
        int localSmsVersion = RateConfig.getInstance().getSmsRateVersion();
        TZLog.i(TAG, "checkRateInfoVersion local version callVersion = " + localCallVersion + " smsVersion = " + localSmsVersion);
        if(localCallVersion < callRateVersion){
            clearCallRateData(callRateVersion);
        }
        if (localSmsVersion < smsRateVersion) {
            clearSmsRateData(smsRateVersion);
        }
    }

    public void clearCallRateData(int callRateVersion) {
        TZLog.i(TAG, "clearCallRateData version = " + callRateVersion);
        rateDb.clearCallRateData(callRateVersion);
    }

    public void clearSmsRateData(int smsRateVersion) {
        TZLog.i(TAG, "clear sms rate data version = " + smsRateVersion);
        rateDb.clearSmsRateData(smsRateVersion);
    }

    /**
     * Removes the cached SMS rate for the hop and target pair; nothing is stored.
     */
    public void storeRatePair(String hopNumber, String targetPhoneNumber) {
        rateDb.removeSmsRate(hopNumber, targetPhoneNumber);
    }

    /**
     * get local call info
     */
    public CallRateInfo getCallRateOfPhoneNumber(String phoneNumber) {
        // Tries getCallNumRate first and falls back to loadInternetCallRate, both keyed by number
        // and pgId; null means neither source had a rate.
        TZLog.d(TAG, "getCallRateOfPhoneNumber phoneNumber = " + phoneNumber);
        int pgId = getPgId(phoneNumber);
        CallRateInfo carrierRate = rateDb.getCallNumRate(phoneNumber, pgId);
        if (carrierRate == null) {
            carrierRate = rateDb.loadInternetCallRate(phoneNumber, pgId);
        }

        return carrierRate;
    }

    public CallRateInfo getCallRateFromCaller(String caller,String called) {
        // Same two-step lookup as getCallRateOfPhoneNumber, with the pgId from getPgIdOfNumbers;
        // caller has no other effect.
        TZLog.d(TAG, "getCallRateOfPhoneNumber phoneNumber = " + called);
        int pgId = getPgIdOfNumbers(caller,called);
        CallRateInfo carrierRate = rateDb.getCallNumRate(called, pgId);
        if (carrierRate == null) {
            carrierRate = rateDb.loadInternetCallRate(called, pgId);
        }

        return carrierRate;
    }

    // 只返回回拨的费率信息
    public CallRateInfo getCallbackCallRate(String phoneNumber) {
        // The source country is taken from the callback number and the destination from
        // phoneNumber; both lookups are keyed by the callback number, the dialed number and the
        // pgId.
        String callBackNumber = CallUtil.getCallbackNumber();
        String toCC =  DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
        String fromCC = DtUtil.getCountryCodeByPhoneNumber(callBackNumber);
        int pgId = getInternetCallPgId(fromCC,toCC);

        TZLog.d(TAG, "getCallRateOfPhoneNumber phoneNumber = " + phoneNumber +
                " callbackNumber " + callBackNumber + " pgId = " + pgId);

        CallRateInfo carrierRate = rateDb.getCallbackNumRate(callBackNumber, phoneNumber, pgId);
        if (carrierRate == null) {
            carrierRate = rateDb.loadCallbackRate(callBackNumber, phoneNumber, pgId);
        }

        return carrierRate;
    }

    /**
     * Returns the first item of type 5 when callback is true, or of type 2 otherwise, matching the
     * types the number queries assign; an empty list or no match gives null.
     */
    public final RatePhoneInfoItem findRatePhoneItem(ArrayList<RatePhoneInfoItem> rateList, boolean callback) {
        RatePhoneInfoItem foundItem = null;
        for(RatePhoneInfoItem item : rateList) {
            if (callback) {
                if (item.mCallType == 5) {
                    foundItem = item;
                    break;
                }
            } else {
                if (item.mCallType == 2) {
                    foundItem = item;
                    break;
                }
            }
        }
        return foundItem;
    }

    /**
     * get sms rate of phone number from local data
     */
    public CallRateInfo getLocalSmsRate(String galdeRiaNumber, String phoneNumber) {
        // getSmsRate is tried before loadSmsRate, and either may return null.
        CallRateInfo carrierRate = rateDb.getSmsRate(galdeRiaNumber, phoneNumber);
        if (carrierRate == null) {
            carrierRate = rateDb.loadSmsRate(galdeRiaNumber, phoneNumber);
        }

        return carrierRate;
    }

    //get sms rate of phone number for primary number from local data
    public CallRateInfo getPrimarySmsRate(String phoneNumber) {
        GaldeRiaItemOfMine primaryNumber = GaldeRiaNumberManager.getInstance().
                getPrimaryNumber();
        // Same fallback number string as querySmsRateForPrimaryNumber when there is no primary
        // number.
        String galdeRiaNumber = "140800000000";
        if (primaryNumber != null) {
            galdeRiaNumber = primaryNumber.getPhoneNumber();
        }
        return getLocalSmsRate(galdeRiaNumber, phoneNumber);
    }

    // 将同一级别的电话号码的费率合并，具体表现为输出循环之后的ArrayList
    public final ArrayList<CarrierRateInfo> mergeCallRateLists(ArrayList<CarrierRateInfo> records){
        ArrayList<CarrierRateInfo> defaultList = new ArrayList<CarrierRateInfo>(); // store general rate
        ArrayList<CarrierRateInfo> vipList = new ArrayList<CarrierRateInfo>(); // store vip rate
        ArrayList<CarrierRateInfo> strList = new ArrayList<CarrierRateInfo>(); // store merge rate

        // Entries with a level id other than 1, 1001 or 0 are dropped; level-0 entries are copied
        // to the result first and are never merged.
        for(CarrierRateInfo rate: records){
            if(rate.getRateLevelId() == 1){
                defaultList.add(rate);
            }else if(rate.getRateLevelId() == 1001){
                vipList.add(rate);
            }else if(rate.getRateLevelId() == 0){
                strList.add(rate);
            }
        }

        // With only one of the two levels present, the result is the level-0 entries followed by
        // that level's entries, e.g. two general rates and no VIP give the level-0 rows, then
        // general1, then general2.
        if(vipList.size() == 0){
            strList.addAll(defaultList);
            return strList;
        }
        if(defaultList.size() == 0){
            strList.addAll(vipList);
            return strList;
        }

        // both VIP and general rates exist
        for(int i=0 ; i<defaultList.size(); i++){

            // Each general rate is checked against the VIP rates in order: a different phone type
            // adds it once, while the same type with equal carriers (or both empty) sets its
            // second rate, e.g. general 0.02 and VIP 0.01 give one entry with rate 0.02 and second
            // rate 0.01.
            for(CarrierRateInfo item : vipList){
                if(defaultList.get(i).getPhoneType() != item.getPhoneType()){
                    if(!strList.contains(defaultList.get(i))){
                        strList.add(defaultList.get(i));
                    }
                }else if( (!TextUtils.isEmpty(defaultList.get(i).getCarrier()) && !TextUtils.isEmpty(item.getCarrier()) && defaultList.get(i).getCarrier().equals(item.getCarrier()))
                            ||     (TextUtils.isEmpty(defaultList.get(i).getCarrier()) && TextUtils.isEmpty(item.getCarrier()))
                ){
                    // contains and indexOf use equals, so when an earlier VIP comparison already
                    // added this general rate, the second rate is set on the entry found in the
                    // result.
                    if(strList.contains(defaultList.get(i))){
                        strList.get(strList.indexOf(defaultList.get(i))).setRateSecond(item.getRate());
                    }else{
                        // setRateSecond changes the record passed in, so callers see their input
                        // objects modified.
                        defaultList.get(i).setRateSecond(item.getRate());
                        strList.add(defaultList.get(i));
                    }
                    // Only the first matching VIP rate is used.
                    break;
                }else if(!strList.contains(defaultList.get(i))){
                    // A VIP rate of the same phone type but another carrier also adds the general
                    // rate unchanged, at most once.
                    strList.add(defaultList.get(i));
                }
            }
        }
        // In the mixed case each general rate appears exactly once, and VIP rates appear only as
        // second rates.
        return strList;
    }

    /**
     * Must be called with each server reply; the database is updated before any callback runs, so
     * a callback that reads the cache sees the new data.
     */
    public void onQueryRateInfoResponse(DTQueryRateInfoResponse response) {
        TZLog.i("Telos", "onQueryRateInfoResponse" + " cookie = " +response.getCommandCookie() +
                " commandTag = " + response.getCommandTag() + " smsVersion = " + response.mSmsRateVersion + " callRateVersion = " + response.mCallRateVersion +
                " callFromCC = " + response.mCallFrom + " smsFromIso  = " + response.mSmsFromISOCC + " toCC = " + response.mToCCode + " toIso = " + response.mToISOCC
                + " pgId = " + response.mPGId + " callbackCC = " + response.mCallbackCC + " callbackNumber = " +
                response.mCallbackPhoneNumber);
        if (response.mCountryRateList != null) {
            TZLog.i("Telos", "onQueryRateInfoResponse callCountryRate list = " + Arrays.toString(response.mCountryRateList.toArray()));
        }
        if (response.mCountryCallbackRateList != null) {
            TZLog.i("Telos", "onQueryRateInfoResponse callbackCountryRate list = " + Arrays.toString(response.mCountryCallbackRateList.toArray()));
        }
        if (response.mCountrySMSRateList != null) {
            TZLog.i("Telos", "onQueryRateInfoResponse sms country rate lsit = " + Arrays.toString(response.mCountrySMSRateList.toArray()));
        }
        if (response.mNumberRateList != null) {
            TZLog.i("Telos", "onQueryRateInfoResponse phone number rate = " + Arrays.toString(response.mNumberRateList.toArray()));
        }

        if (response.mInternationalPlanList != null) {
            TZLog.d("Telos", "onQueryRateInfoResponse inter plan list = " + Arrays.toString(response.mInternationalPlanList.toArray()));
        }

        // The version check runs before the inserts, so outdated rows are cleared and the new rows
        // remain.
        if (response.getErrCode() == 0){
            checkRateInfoVersion(response.mCallRateVersion, response.mSmsRateVersion);
            // Records the successful query in RateConfig, whose isExpired the cache-then-refresh
            // methods check.
            RateConfig.getInstance().markQueried();
            //update database
            ArrayList<CarrierRateInfo> callCr = rateDb.addCallCountryRates(response);
            ArrayList<CarrierRateInfo> callbackCr = rateDb.addCallbackCallCountryRates(response);
            ArrayList<CarrierRate> smsCr = rateDb.addSmsCountryRates(response);
            //save international plans
            rateDb.insertInternationalPlans(response);
            rateDb.insertSmsPhoneRates(response);
            rateDb.insertCallRates(response);

            //notify request flows
            if (response.getCommandTag() == 0) {
                int cookie = response.getCommandCookie();
                RateQueryCallback callback = callbackMap.get(cookie);
                if (callback != null) {
                    CallRateInfo record = null;
                    RatePhoneInfoItem recordItem = null;
                    // Picks the entry matching the callback's flag after
                    // RateDatabase.applyLevelRates; when none matches, the callback still receives
                    // null.
                    if (response.mNumberRateList.size() > 0) {
                        if (callback.getCallbackFlag()) {
                            recordItem = findRatePhoneItem(RateDatabase.applyLevelRates(response.mNumberRateList), true);
                        } else {
                            recordItem = findRatePhoneItem(RateDatabase.applyLevelRates(response.mNumberRateList), false);
                        }
                    }
                    if (recordItem != null) {
                        // Builds the returned rate from the chosen item plus the reply's caller
                        // country and pgId.
                        record = new CallRateInfo();
                        record.setCountryCode(recordItem.mCountryCode);
                        record.setPhoneType(recordItem.mCallType);
                        record.setRate(recordItem.mCallRate);
                        record.setConnectFee(recordItem.mConnectFee);
                        record.setFrom(response.mCallFrom);
                        record.setPgId(response.mPGId);
                        record.setSmsRate(recordItem.mSmsRate);
                        record.setRateLevelId(recordItem.mRateLevelId);
                        record.setRatePerSecond(recordItem.mCallRate_s);
                    }
                    // The callback is called once and then its cookie is removed, so a later reply
                    // with the same cookie finds nothing.
                    callback.onRateResult(record);
                    callbackMap.remove(cookie);
                }
            } else if (response.getCommandTag() == 1) {
                int cookie = response.getCommandCookie();
                RateQueryListener listener = countryCallbackMap.get(cookie);
                if (listener != null) {
                    // Listeners get merged call and callback lists, the SMS list as stored and the
                    // reply's plan list.
                    listener.onRatesLoaded(mergeCallRateLists(callCr), mergeCallRateLists(callbackCr), smsCr, response.mInternationalPlanList);
                } else {
                    TZLog.e(TAG, "onQueryRateInfoResponse can't find callback of callbackId ");
                }
                // The cookie is removed even when no listener was found.
                countryCallbackMap.remove(cookie);
            }
        } else {
            TZLog.e(TAG, "Failed to query rate info, code: " + response.getErrCode() +
                    ", reason: " + response.getReason());

            // response internet call rate and callback rate
            if (response.getCommandTag() == 0) {
                int cookie = response.getCommandCookie();
                RateQueryCallback callback = callbackMap.get(cookie);
                if (callback != null) {
                    callback.onRateResult(null);
                }

                callbackMap.remove(cookie);
            } else if (response.getCommandTag() == 1) { //notify query list
                int cookie = response.getCommandCookie();
                RateQueryListener listener = countryCallbackMap.get(cookie);
                if (listener != null) {
                    listener.onRatesLoaded(null, null, null, null);
                } else {
                    TZLog.e(TAG, "onQueryRateInfoResponse can't find callback of callbackId ");
                }
                countryCallbackMap.remove(cookie);
            }
        }
    }

    /**
     * Receives country-level results, either from RateQueryTask's database read or from a tag-1
     * reply; on a failed reply all four arguments are null.
     */
    public interface RateQueryListener {
        void onRatesLoaded(ArrayList<CarrierRateInfo> internetRates, ArrayList<CarrierRateInfo> callbackRates, ArrayList<CarrierRate> smsRates, ArrayList<InternationalPlan> plans);
    }

    /**
     * onQueryRateInfoResponse reads callbackFlag to choose the rate type; it defaults to false, so
     * the internet rate is chosen unless it is set.
     */
    public abstract static class RateQueryCallback {
        // true when the callback rate is wanted instead of the internet call rate
        public boolean callbackFlag;

        public boolean getCallbackFlag() {
            return callbackFlag;
        }

        public void setCallbackFlag(boolean callbackFlag) {
            this.callbackFlag = callbackFlag;
        }

        /**
         * Called with null when no matching item came back or the query failed, and possibly twice
         * by the cache-then-refresh methods.
         */
        public abstract void onRateResult(CallRateInfo rateInfo);
    }
}
