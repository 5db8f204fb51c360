package me.elrania.app.im.datatype;

import java.util.List;

import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTConferenceCallCreateCmd extends DTRestCallBase {
    public String thmem;
    public String outLine;
    /** seconds */
    public long planTime;
    public short remind;
    public String language;
    /** JSON made by toJsonRep */
    public String attendees;
    public int platformType;
    public String fromCountryCode;
    public int confVersion;

    /**
     * The attendees in the form the server and Conference use: {"elraniaUser": [{userId, userName}],
     * "phoneUser": [{phoneNumber, countryCode}], "emailUser": [email, ...]}. A null list is sent
     * empty.
     */
    public static String toJsonRep(List<ElraniaUser> elraniaUsers, List<PhoneUser> phoneUsers, List<EmailUser> emailUsers) {
        JSONObject attendees = new JSONObject();
        try {
            JSONArray elraniaUserArray = new JSONArray();
            if (elraniaUsers != null) {
                for (ElraniaUser user : elraniaUsers) {
                    JSONObject json = new JSONObject();
                    json.put("userId", user.userId);
                    json.put("userName", user.userName);
                    elraniaUserArray.put(json);
                }
            }
            JSONArray phoneUserArray = new JSONArray();
            if (phoneUsers != null) {
                for (PhoneUser user : phoneUsers) {
                    JSONObject json = new JSONObject();
                    json.put("phoneNumber", user.phoneNumber);
                    json.put("countryCode", user.countryCode);
                    phoneUserArray.put(json);
                }
            }
            JSONArray emailUserArray = new JSONArray();
            if (emailUsers != null) {
                for (EmailUser user : emailUsers) {
                    emailUserArray.put(user.email);
                }
            }
            attendees.put("elraniaUser", elraniaUserArray);
            attendees.put("phoneUser", phoneUserArray);
            attendees.put("emailUser", emailUserArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attendees.toString();
    }
}
