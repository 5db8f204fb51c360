/*
 * Turns a conference-detail reply into the DTConferenceCallDetailResponse that the constructor
 * creates and onRestCallResponse passes to TpClient after decodeResponseData has filled it. On
 * success the raw JSON is kept as a cache string, scalar fields are read leniently, and three
 * attendee lists are appended from the attendees object. On error only Result, ErrCode and Reason
 * are copied. A JSONException ends decoding where it occurs and is only printed, so fields read
 * before it keep their new values and later ones stay as they were.
 */
package app.restcall;

import me.elrania.app.im.datatype.DTConferenceCallDetailResponse;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceDetailResponseDecoder extends RestCallDecoder {

    public ConferenceDetailResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTConferenceCallDetailResponse();
    }

    @Override
    public void decodeResponseData( JSONObject jsonObject) {
        DTConferenceCallDetailResponse DTConferenceCallDetailResponse = (DTConferenceCallDetailResponse)mRestCallResponse;
        try {
            if (DTConferenceCallDetailResponse.getErrCode() == 0) {
                // The whole reply text is cached before Result is read, so it is stored even when
                // Result is missing and everything after it is skipped.
                DTConferenceCallDetailResponse.localCache = jsonObject.toString();
                int result = jsonObject.getInt("Result");
                DTConferenceCallDetailResponse.setResult(result);

                // The opt readers never throw: an absent key yields an empty string for text and 0
                // for numbers, so none of these fields can stop decoding.
                DTConferenceCallDetailResponse.conferenceId = jsonObject.optString("conferenceId");
                DTConferenceCallDetailResponse.bridgeId = jsonObject.optString("bridgeId");
                DTConferenceCallDetailResponse.dialInNumber = jsonObject.optString("dialInNumber");
                DTConferenceCallDetailResponse.planTime = jsonObject.optLong("planTime");
                DTConferenceCallDetailResponse.startTime = jsonObject.optLong("startTime");
                DTConferenceCallDetailResponse.endTime = jsonObject.optLong("endTime");
                DTConferenceCallDetailResponse.status = jsonObject.optInt("status");
                DTConferenceCallDetailResponse.theme = jsonObject.optString("theme");
                DTConferenceCallDetailResponse.outline = jsonObject.optString("outline");
                DTConferenceCallDetailResponse.creatorId = jsonObject.optLong("creatorId");
                DTConferenceCallDetailResponse.creatorName = jsonObject.optString("creatorName");
                DTConferenceCallDetailResponse.platformType = jsonObject.optInt("platformType");
                DTConferenceCallDetailResponse.remind = jsonObject.optInt("remind");
                DTConferenceCallDetailResponse.version = jsonObject.optInt("version");
                // attendees is required; without it the exception skips all three attendee lists.
                JSONObject attendeesJson = jsonObject.getJSONObject("attendees");
                JSONArray elraniaUsers = attendeesJson.optJSONArray("elraniaUser");
                // elraniaUser is optional, and the null check in the loop condition makes a
                // missing array add no users. Users are appended to the existing list rather than
                // replacing it.
                for (int i = 0; elraniaUsers != null && i < elraniaUsers.length(); i++) {
                    JSONObject dUser = elraniaUsers.optJSONObject(i);
                    ElraniaUser elraniaUser = new ElraniaUser();
                    elraniaUser.userName = dUser.optString("userName");
                    elraniaUser.userId = dUser.optString("userId");
                    DTConferenceCallDetailResponse.elraniaUsers.add(elraniaUser);
                }
                // Unlike the other two lists, phoneUser is required. If it is absent, the
                // exception stops decoding here, so emailUser entries are never added even when
                // present.
                JSONArray pUsers = attendeesJson.getJSONArray("phoneUser");
                for (int i = 0; i < pUsers.length(); i++) {

                    JSONObject phoneUserJson = pUsers.optJSONObject(i);
                    PhoneUser phoneUser = new PhoneUser();
                    phoneUser.phoneNumber = phoneUserJson.optString("phoneNumber");
                    phoneUser.countryCode = phoneUserJson.optString("countryCode");
                    DTConferenceCallDetailResponse.phoneUsers.add(phoneUser);
                }
                // emailUser holds plain values, and each is wrapped in its own EmailUser.
                // optString turns a non-string entry into text, e.g. 5 becomes "5".
                JSONArray emails = attendeesJson.optJSONArray("emailUser");
                for (int i = 0; emails != null && i < emails.length(); i++) {
                    String email = emails.optString(i);
                    EmailUser emailUser = new EmailUser();
                    emailUser.email = email;
                    DTConferenceCallDetailResponse.emailUsers.add(emailUser);
                }
            } else {
                // Error replies must carry all three keys. They are read before any setter, so one
                // missing key leaves the response unchanged.
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                DTConferenceCallDetailResponse.setResult(result);
                DTConferenceCallDetailResponse.setErrorCode(errorCode);
                DTConferenceCallDetailResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onQueryConferenceCallDetail((DTConferenceCallDetailResponse) mRestCallResponse);

    }
}
