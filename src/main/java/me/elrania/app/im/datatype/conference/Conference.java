/*
 * Holds one conference's creator, timing, dial-in details and three kinds of attendees, and
 * converts it to and from JSON. getJson writes the scalar fields plus an "attendees" object with
 * three arrays; parseJson reads the same layout back into the fields. Each attendee is an object
 * with two string fields, except email attendees, which are bare strings in their array.
 */
package me.elrania.app.im.datatype.conference;

import app.resources.StringIds;

import java.io.Serializable;
import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conference implements Serializable {
    /**
     * Attendee lists start empty; parseJson adds to whatever they already hold rather than
     * replacing them.
     */
    public ArrayList<ElraniaUser> elraniaUsers = new ArrayList<>();
    public ArrayList<PhoneUser> phoneUsers = new ArrayList<>();
    public ArrayList<EmailUser> emailUsers = new ArrayList<>();

    public String outline;

    public String creatorId;
    public String creatorName;

    public String conferenceId;
    public long planTime;//计划的开始时间
    public long startTime;//会议室实际的开始时间
    public long endTime;
    public String theme;
    public String bridgeId;
    public String dialInNumber;

    public int status;
    /**
     * parseJson fills this by casting an int down to short, so out-of-range values wrap, e.g.
     * 40000 becomes -25536.
     */
    public short remind;
    public long createTime;
    public int version;


    /**
     * 返回会议室信息的json，出错时返回空字符串
     */
    public String getJson() {
        // Any JSONException drops the partly built object and leaves json as "", so callers get an
        // empty string rather than partial output.
        JSONObject jsonObject = new JSONObject();
        String json = "";
        try {
            //创建者信息
            jsonObject.put("creatorId", this.creatorId);
            jsonObject.put("creatorName", this.creatorName);

            //基本的会议室信息
            jsonObject.put("conferenceId", this.conferenceId);
            jsonObject.put("planTime", this.planTime);
            jsonObject.put("status", this.status);
            jsonObject.put("createTime", this.createTime);
            jsonObject.put("startTime", this.startTime);
            jsonObject.put("endTime", this.endTime);
            jsonObject.put("theme", this.theme);
            jsonObject.put("version", this.version);
            jsonObject.put("bridgeId", this.bridgeId);
            jsonObject.put("dialInNumber", this.dialInNumber);
            jsonObject.put("remind", this.remind);
            jsonObject.put("outline", this.outline);

            //组装attendees的信息
            JSONObject attendees = new JSONObject();

            // The three arrays are always written, even when empty, so the reader finds every key
            // under "attendees".
            JSONArray elraniaUserArray = new JSONArray();
            JSONArray phoneUserArray = new JSONArray();
            JSONArray emailUserArray = new JSONArray();

            //elrania users
            for (int i = 0; i < this.elraniaUsers.size(); i++) {
                ElraniaUser tmp = this.elraniaUsers.get(i);
                JSONObject dtUser = new JSONObject();
                dtUser.put("userId", tmp.userId);
                dtUser.put("userName", tmp.userName);
                elraniaUserArray.put(dtUser);
            }

            // phone user
            for (int i = 0; i < this.phoneUsers.size(); i++) {
                PhoneUser phone = this.phoneUsers.get(i);
                JSONObject phoneUser = new JSONObject();
                phoneUser.put("phoneNumber", phone.phoneNumber);
                phoneUser.put("countryCode", phone.countryCode);
                phoneUserArray.put(phoneUser);
            }

            //email user
            for (int i = 0; i < this.emailUsers.size(); i++) {
                EmailUser email = this.emailUsers.get(i);
                // Only the address is written, as a plain string, matching parseJson's getString
                // read of this array.
                emailUserArray.put(email.email);
            }

            //attendes放入内容
            attendees.put("elraniaUser", elraniaUserArray);
            attendees.put("phoneUser", phoneUserArray);
            attendees.put("emailUser", emailUserArray);


            jsonObject.put("attendees", attendees);
            json = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 解析会议信息json
     */
    public void parseJson(String content) {
        try {
            // An unparsable content string throws here, before any field is touched, so the object
            // keeps its previous state.
            JSONObject object = new JSONObject(content);
            // optString and the optLong and optInt reads below give "" or 0 for missing keys
            // instead of throwing.
            this.conferenceId = object.optString("conferenceId");
            this.bridgeId = object.optString("bridgeId");
            this.dialInNumber = object.optString("dialInNumber");
            this.planTime = object.optLong("planTime");
            this.startTime = object.optLong("startTime");
            this.endTime = object.optLong("endTime");
            this.status = object.optInt("status");

            this.theme = object.optString("theme");
            // A missing or empty theme is replaced with the app's localized conference-call
            // string, so theme is never left empty after a successful read.
            if (theme.isEmpty()) {
                this.theme = DTApplication.getInstance().getString(StringIds.conference_call);
            }

            this.outline = object.optString("outline");

            // optLong accepts a number or a numeric string, so the string written by getJson reads
            // back; a missing or non-numeric id becomes "0".
            this.creatorId = String.valueOf(object.optLong("creatorId"));
            this.creatorName = object.optString("creatorName");
            this.remind = (short) object.optInt("remind");
            this.version = object.optInt("version");


            // A missing attendees object ends the parse here; a missing attendee array is skipped.
            JSONObject jsAttend = object.getJSONObject("attendees");

            // elrania user
            JSONArray elraniaUsers = jsAttend.optJSONArray("elraniaUser");
            for (int i = 0; elraniaUsers != null && i < elraniaUsers.length(); i++) {
                JSONObject elraniaUserJson = elraniaUsers.optJSONObject(i);

                ElraniaUser elraniaUser = new ElraniaUser();
                elraniaUser.userName = elraniaUserJson.optString("userName");
                elraniaUser.userId = elraniaUserJson.optString("userId");
                this.elraniaUsers.add(elraniaUser);
            }

            // phone user
            JSONArray phoneUsers = jsAttend.optJSONArray("phoneUser");
            for (int i = 0; phoneUsers != null && i < phoneUsers.length(); i++) {
                // getJSONObject throws if an entry is not an object; the catch then stops the
                // parse, keeping the fields and attendees already read.
                JSONObject elraniaUserJson = phoneUsers.getJSONObject(i);
                PhoneUser phoneUser = new PhoneUser();
                phoneUser.phoneNumber = elraniaUserJson.optString("phoneNumber");
                phoneUser.countryCode = elraniaUserJson.optString("countryCode");
                this.phoneUsers.add(phoneUser);
            }

            // email user
            JSONArray emailUsers = jsAttend.optJSONArray("emailUser");
            for (int i = 0; emailUsers != null && i < emailUsers.length(); i++) {
                String email = emailUsers.getString(i);
                EmailUser user = new EmailUser();
                user.email = email;
                this.emailUsers.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
