/*
 * Decodes a conference-list reply into a DTConferenceCallListResponse whose localCache holds each
 * conference as its JSON text; onRestCallResponse then passes that same object to TpClient. The
 * error branch copies Result, ErrCode and Reason. A JSONException is printed and leaves any later
 * fields unset.
 */
package app.restcall;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.tp.TpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceListResponseDecoder extends RestCallDecoder {

    public ConferenceListResponseDecoder(String apiName, int commandTag) {
        super(apiName, commandTag);
        mRestCallResponse = new DTConferenceCallListResponse();
    }

    @Override
    public void decodeResponseData( JSONObject jsonObject) {
        DTConferenceCallListResponse DTConferenceCallListResponse = (DTConferenceCallListResponse)mRestCallResponse;
        try {
            if (DTConferenceCallListResponse.getErrCode() == 0) {
                int result = jsonObject.getInt("Result");
                DTConferenceCallListResponse.setResult(result);

                // conferenceList is required; when it is absent, localCache is never assigned.
                JSONArray conferenceList = jsonObject.getJSONArray("conferenceList");
                List<String> list = new ArrayList<String>();
                if (conferenceList.length() > 0) {
                    for (int i = 0; i < conferenceList.length(); i++) {
                        JSONObject conference = conferenceList.getJSONObject(i);
                        // Entries are kept as serialized JSON strings rather than being parsed
                        // into fields.
                        if(conference!=null && !conference.toString().isEmpty()) {
                            list.add(conference.toString());
                        }
                    }
                }
                // The list is copied into an exactly sized array, so an empty conferenceList
                // yields a zero-length array rather than null.
                String[] conferences = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    conferences[i] = list.get(i);
                }
                DTConferenceCallListResponse.localCache = conferences;
            } else {
                int result = jsonObject.getInt("Result");
                int errorCode = jsonObject.getInt("ErrCode");
                String reason = jsonObject.getString("Reason");
                DTConferenceCallListResponse.setResult(result);
                DTConferenceCallListResponse.setErrorCode(errorCode);
                DTConferenceCallListResponse.setReason(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestCallResponse() {
        TpClient.getInstance().onQueryConferenceCallList((DTConferenceCallListResponse) mRestCallResponse);
    }
}
