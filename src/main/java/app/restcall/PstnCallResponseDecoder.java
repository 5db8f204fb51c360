/*
 * Decodes the PSTN call-apply reply into a DTPstnCallRequestResponse and forwards it to TpClient.
 * decodeResponseData reads the top-level scalars, then passes each nested block to a parse helper:
 * fee, PGS config, antispam, private number and the PGS list. The PGS list parse goes down into
 * each PGS's SIP providers and their phone numbers. Every read uses the opt accessors, so missing
 * keys give defaults (0, false, empty string, NaN for doubles) rather than exceptions. An absent
 * block leaves its fields untouched.
 */
package app.restcall;

import java.util.ArrayList;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.PGSInfo;
import me.syvovik.app.im.datatype.PstnPhoneNumber;
import me.syvovik.app.im.datatype.SipProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class PstnCallResponseDecoder extends RestCallDecoder {
	public PstnCallResponseDecoder(String cmdUrl, int cmdTag) {
		super(cmdUrl, cmdTag);
		mRestCallResponse = new DTPstnCallRequestResponse();
	}

	/**
	 * The wait and penalty times are copied only when an antispam object is present; absent keys
	 * inside it become 0.
	 */
	public final void parseAntispam(DTPstnCallRequestResponse resp,
			JSONObject response) {
		JSONObject antispamJson = response.optJSONObject("antispam");
		if (antispamJson != null) {
			resp.antisapmWaitTime = antispamJson.optInt("waitTime");
			resp.antispamBlockTime = antispamJson.optInt("penaltyTime");
		}
	}

	public final void parsePgsConfig(DTPstnCallRequestResponse resp,
			JSONObject response) {
		JSONObject pgsCfgJson = response.optJSONObject("pgsCfg");
		if (pgsCfgJson != null) {
			resp.pgsCfgTimeToNotifyBalanceExhausted = pgsCfgJson
					.optInt("TimeToNotifyBalanceExhausted");
			resp.pgsCfgTimeToNotifyCharge = pgsCfgJson
					.optInt("TimeToNotifyCharge");
		}
	}

	/**
	 * Returns null for a null input, so callers can skip array entries that are not objects. BGP
	 * counts as true only when its value is exactly 1.
	 */
	public final PGSInfo parsePgsInfo(JSONObject pgsJson) {
		PGSInfo pgs = null;
		if (pgsJson != null) {
			pgs = new PGSInfo();
			pgs.agentId = pgsJson.optString("agentId");
			pgs.cloudZoneId = pgsJson.optInt("cid");
			pgs.load = pgsJson.optInt("load");
			pgs.isBgpNetwork = (pgsJson.optInt("BGP") == 1) ? true : false;
			pgs.isp = pgsJson.optString("isp");
			pgs.networkId = pgsJson.optString("networkId");
			pgs.continent = pgsJson.optString("ct");
			pgs.continentRegion = pgsJson.optString("cr");
			pgs.countryCode = pgsJson.optString("cc");
			pgs.state = pgsJson.optString("st");
			parseSipProviders(pgs, pgsJson);
		}
		return pgs;
	}

	@Override
	public void decodeResponseData(JSONObject response) {
		// Nothing is parsed on a nonzero error code, so the response reaches TpClient with its
		// fields as first constructed.
		if (mRestCallResponse.getErrCode() == 0) {
			DTPstnCallRequestResponse resp = (DTPstnCallRequestResponse) mRestCallResponse;
			resp.transactionId = response.optLong("transactionId");
			// optDouble gives NaN when balance is missing, and the NaN survives the float cast.
			resp.balance = (float) response.optDouble("balance");
			resp.securityToken = response.optString("secToken");
			resp.smsRateVer = response.optInt("smsRateVer");
			resp.callRateVer = response.optInt("callRateVer");
			resp.usingFreeCall = response.optInt("usingFreeCall");
			parseFee(resp, response);
			parsePgsConfig(resp, response);
			parseAntispam(resp, response);
			parsePrivateNum(resp, response);
			parsePgsList(resp, response);
		}
	}

	public final void parsePgsList(DTPstnCallRequestResponse resp,
			JSONObject response) {
		// An absent PGS array leaves pgsList unset, while a present one replaces it. Entries that
		// are not objects are dropped, so [obj, 5, obj] yields two PGSInfo items.
		JSONArray pgsJsonArray = response.optJSONArray("PGS");
		if (pgsJsonArray != null) {
			ArrayList<PGSInfo> pgsList = new ArrayList<PGSInfo>();
			for (int i = 0; i < pgsJsonArray.length(); i++) {
				JSONObject pgsJson = pgsJsonArray.optJSONObject(i);
				PGSInfo pgsInfo = parsePgsInfo(pgsJson);
				if (pgsInfo != null) {
					pgsList.add(pgsInfo);
				}
			}
			resp.pgsList = pgsList;
		}
	}

	public final void parsePhoneNumber(SipProvider sipProvider, JSONObject spPhoneNum) {
		if (spPhoneNum != null) {
			PstnPhoneNumber phonenum = new PstnPhoneNumber();
			phonenum.countryCode = spPhoneNum.optString("countryCode");
			phonenum.destCode = spPhoneNum.optString("destCode");
			phonenum.remainNum = spPhoneNum.optString("remainNum");
			phonenum.fullNumber = spPhoneNum.optString("fullNumber");
			phonenum.international = spPhoneNum.optBoolean("international");
			phonenum.phoneType = spPhoneNum.optInt("phoneType");
			sipProvider.phoneNumber = phonenum;
		}
	}

	/**
	 * Same pattern as parsePgsList. An absent providers array leaves sipProviderList unset, and
	 * entries that are not objects are skipped.
	 */
	public final void parseSipProviders(PGSInfo pgs, JSONObject pgsJson) {
		JSONArray spJsonArray = pgsJson.optJSONArray("providers");
		if (spJsonArray != null) {
			ArrayList<SipProvider> spList = new ArrayList<SipProvider>();
			for (int i = 0; i < spJsonArray.length(); i++) {
				JSONObject spJson = spJsonArray.optJSONObject(i);
				SipProvider sip = parseSipProvider(spJson);
				if (sip != null) {
					spList.add(sip);
				}
			}
			pgs.sipProviderList = spList;
		}
	}

	public final SipProvider parseSipProvider(JSONObject spJson) {
		SipProvider sip = null;
		if (spJson != null) {
			sip = new SipProvider();
			sip.sipId = spJson.optLong("id");
			sip.sipServerAddress = spJson.optString("sipsvr");
			sip.phonePrefix = spJson.optString("prefix");
			sip.continent = spJson.optString("ct");
			sip.continentRegion = spJson.optString("cr");
			sip.countryCode = spJson.optString("cc");
			sip.state = spJson.optString("st");
			sip.codec = spJson.optInt("codec");
			// phoneNumber is set only when phoneNum is an object; otherwise it keeps its initial
			// value.
			parsePhoneNumber(sip, spJson.optJSONObject("phoneNum"));
		}
		return sip;
	}

	/**
	 * Each missing fee field becomes NaN after the float cast, rather than 0.
	 */
	public final void parseFee(DTPstnCallRequestResponse resp, JSONObject response) {
		JSONObject feeObject = response.optJSONObject("fee");
		if (feeObject != null) {
			resp.targetCallConnectFee = (float) feeObject
					.optDouble("connectFee");
			resp.targetCallFirstInterval = (float) feeObject
					.optDouble("firstInterval");
			resp.targetCallRate = (float) feeObject.optDouble("rate");
			resp.targetCallSubInterval = (float) feeObject
					.optDouble("subInterval");
			resp.targetCallTax = (float) feeObject.optDouble("tax");
		}
	}

	public final void parsePrivateNum(DTPstnCallRequestResponse resp,
			JSONObject response) {
		JSONObject privateNumObject = response.optJSONObject("privateNum");
		if (privateNumObject != null) {
			resp.ownerUserId = privateNumObject.optLong("ownerId");
			resp.countryCode = privateNumObject.optString("countryCode");

			resp.fullNumber = privateNumObject.optString("fullNumber");
			// filterSetting is kept as the raw JSON text of the object and is not parsed further.
			JSONObject fsobJect = privateNumObject.optJSONObject("filterSetting");
			if(fsobJect != null){
				resp.filterSetting = fsobJect.toString();
			}
		}
	}

	@Override
	public void onRestCallResponse() {
		TpClient.getInstance().onApplyPstnCallResponse(
				(DTPstnCallRequestResponse) mRestCallResponse);
	}

}
