/*
 * Converts a phone-number record's call-blocking settings and port-out details between a
 * GaldeRiaItemOfMine and org.json objects, and builds small request payloads. The parse methods
 * write fields straight into the item the caller passes in. The build methods read the item and
 * return a new JSONObject. Both number lists travel as AES-encrypted strings: parsing decrypts
 * each entry with AesCoder and its key, building encrypts each entry the same way, and an entry
 * that fails or comes out empty is dropped. buildNotifySettingJson nests the output of
 * buildNotifyFilterSettingJson, and toActionJson wraps any payload in a type/args pair.
 */
package app.galderia;

import java.util.ArrayList;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaldeRiaJson {
  public static String TAG = "GaldeRiaJsonAction";

  /**
   * Fills item from a JSON string. A missing scalar key falls back to the org.json default (0 for
   * the ints, false for the boolean), so an absent key still overwrites the item's earlier value.
   * Malformed JSON is caught at the bottom and only logged, so fields assigned before the failing
   * step stay set.
   */
  public static void parseFilterSetting(String filterSetting, GaldeRiaItemOfMine item){
    try {
      JSONObject filterSettingJson = new JSONObject(filterSetting);
      TZLog.i(TAG, "fromJsonObjectForFilterSetting filterSetting:"+filterSetting+", number:"+item.getPhoneNumber());
      item.useBlock = filterSettingJson.optInt("useBlock");
      item.callBlockHandle = filterSettingJson.optInt("callBlockHandle");
      item.callBlockSetting = filterSettingJson.optInt("callBlockSetting");
      item.allowReceiveSMS = filterSettingJson.optBoolean("allowReceiveSMS");
      // This is a substring test on the raw text, not a check of the parsed keys. For example,
      // "{\"useBlock\":1}" sets useBlock to 1 and returns here, leaving both lists on item
      // unchanged.
      if (!filterSetting.contains("blockNumberList")) {
        return;
      }
      // The numbers in both lists arrive AES-encrypted
      JSONArray blockNumberListJson = filterSettingJson.getJSONArray("blockNumberList");
      ArrayList<String> blockNumberList = new ArrayList<>();
      for (int i = 0; i < blockNumberListJson.length(); i++) {
        String encryptedNumber = blockNumberListJson.getString(i);
        // The value starts empty so that a null or failed decryption leaves it empty and the
        // isEmpty check skips it. One bad entry therefore drops only itself, not the rest of the
        // list.
        String decryptedNumber = "";
        try {
          byte[] decrypted = AesCoder.decrypt(encryptedNumber, AesCoder.key);
          if (decrypted != null) {
            decryptedNumber = new String(decrypted);
          }
        } catch (Exception exception) {
          TZLog.e(TAG, "fromJsonObjectForFilterSetting, Exception:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(exception));
        }
        if (!org.apache.commons.lang.StringUtils.isEmpty(decryptedNumber)) {
          blockNumberList.add(decryptedNumber);
        }
      }
      // The list replaces whatever item held before; it is not merged with it.
      item.blockNumberList = blockNumberList;

      // getJSONArray throws JSONException when this key is absent. Control then jumps to the outer
      // catch, after blockNumberList has already been assigned.
      JSONArray blockAllWhiteListJson = filterSettingJson.getJSONArray("blockAllWhiteList");
      ArrayList<String> blockAllWhiteList = new ArrayList<>();
      for (int i = 0; i < blockAllWhiteListJson.length(); i++) {
        String encryptedNumber = blockAllWhiteListJson.getString(i);
        String decryptedNumber = "";
        try {
          byte[] decrypted = AesCoder.decrypt(encryptedNumber, AesCoder.key);
          if (decrypted != null) {
            decryptedNumber = new String(decrypted);
          }
        } catch (Exception exception) {
          TZLog.e(TAG, "fromJsonObjectForFilterSetting, Exception:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(exception));
        }
        if (!org.apache.commons.lang.StringUtils.isEmpty(decryptedNumber)) {
          blockAllWhiteList.add(decryptedNumber);
        }
      }
      item.blockAllWhiteList = blockAllWhiteList;

      TZLog.d(TAG, "fromJsonObjectForFilterSetting, blockAllWhiteList:"+blockAllWhiteList);
    } catch (JSONException jsonException) {
      TZLog.e(TAG, "fromJsonObjectForFilterSetting excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(jsonException));
      jsonException.printStackTrace();
    }
  }

  /**
   * Builds the filter settings for the notify payload. It writes the same keys as
   * toFilterSettingJson except useNoDisturb. A null list leaves its key out entirely, while an
   * empty list produces an empty array.
   */
  public static JSONObject buildNotifyFilterSettingJson(GaldeRiaItemOfMine item) {
    JSONObject json = new JSONObject();
    try {
      json.put("useBlock", item.useBlock);
      json.put("callBlockHandle", item.getCallBlockHandle());
      json.put("callBlockSetting", item.getCallBlockSetting());
      json.put("allowReceiveSMS", item.allowReceiveSMS);
      ArrayList<String> blockList = item.getBlockNumberList();
      if (blockList != null) {
        JSONArray list = new JSONArray();
        for (String str : blockList) {
          // Starting empty means a thrown encryption error drops the entry. The null check also
          // covers encrypt returning null.
          String result = "";
          try {
            result = AesCoder.encrypt(str.getBytes(), AesCoder.key);
            TZLog.d(TAG, "newJsonObjectForNotifyGaldeRiaNumberSettingChangedToPgs..."
                + "result "+result+"; str="+str);
          } catch (Exception e) {
            TZLog.e(TAG, "newJsonObjectForNotifyGaldeRiaNumberSettingChangedToPgs..."
                + "aes Exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
          }
          if (result != null && !result.isEmpty()) {
            list.put(result);
          }
        }
        json.put("blockNumberList", list);
      }

      ArrayList<String> blockAllWhiteList = item.getBlockAllWhiteList();
      if (blockAllWhiteList != null) {
        JSONArray list = new JSONArray();
        for (String str : blockAllWhiteList) {
          String result = "";
          try {
            // Unlike the block list above, a failed encryption here is dropped without a log
            // entry.
            result = AesCoder.encrypt(str.getBytes(), AesCoder.key);
          } catch (Exception e) {
          }
          if (result != null && !result.isEmpty()) {
            list.put(result);
          }
        }
        json.put("blockAllWhiteList", list);
      }
    } catch (JSONException e) {
      TZLog.e(TAG, "newJsonObjectForNotifyGaldeRiaNumberSettingChangedToPgs excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    } catch (Exception e) {
      TZLog.e(TAG, "newJsonObjectForNotifyGaldeRiaNumberSettingChangedToPgs excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return json;
  }


  /**
   * Copies the port-out fields. Missing keys give "" for the strings and 0 for portoutExpireTime.
   * Invalid JSON throws in the constructor before any assignment, so item is left unchanged and
   * nothing is logged.
   */
  public static void parsePortoutInfo(String portoutInfo, GaldeRiaItemOfMine item) {
    try {
      JSONObject json = new JSONObject(portoutInfo);
      TZLog.i(TAG, "setPortoutInfoFromJson number:" + item.getPhoneNumber());
      item.subscriberName = json.optString("subscriberName");
      item.zipCode = json.optString("zipCode");
      item.accountNumber = json.optString("accountNumber");
      item.pin = json.optString("pin");
      item.portoutExpireTime = json.optLong("portoutExpireTime");
    } catch (JSONException e) {
    }
  }

  /**
   * The parameter names differ from the keys: countryId goes under "countryCode", areaId under
   * "areaCode" and gift under "payFlag". In org.json, putting a null value removes the key, so a
   * null number or deviceId is simply absent from the result.
   */
  public static JSONObject buildPhoneNumberJson(String number, int countryId, int areaId, int gift, int type, String deviceId) {
    JSONObject json = new JSONObject();
    try {
      json.put("phoneNumber", number);
      json.put("countryCode", countryId);
      json.put("areaCode", areaId);
      json.put("payFlag", gift);
      json.put("type", type);
      json.put("deviceId", deviceId);
    } catch (JSONException e) {
      TZLog.e(TAG, "toJsonObject, excepton:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Wraps a payload with its action code. For example, toActionJson(3, x) yields
   * {"type":3,"args":x}.
   */
  public static JSONObject toActionJson(int action, JSONObject args) {
    JSONObject json = new JSONObject();
    try {
      json.put("type", action);
      json.put("args", args);
    } catch (JSONException e) {
      TZLog.e(TAG, "toJsonObjectForAction, excepton:" + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Writes the full filter settings, including useNoDisturb as 1 or 0 from the boolean
   * doNotDisturbFlag. Each list getter is called twice, once for the null test and once for the
   * loop. Only JSONException is caught here.
   */
  public static JSONObject toFilterSettingJson(GaldeRiaItemOfMine item) {
    JSONObject json = new JSONObject();
    try {
      json.put("useBlock", item.useBlock);
      json.put("callBlockSetting", item.getCallBlockSetting());
      json.put("callBlockHandle", item.getCallBlockHandle());
      json.put("allowReceiveSMS", item.allowReceiveSMS);
      json.put("useNoDisturb", item.doNotDisturbFlag?1:0);
      if (item.getBlockNumberList() != null) {
        JSONArray list = new JSONArray();
        for (String str : item.getBlockNumberList()) {
          String result = "";
          try {
            result = AesCoder.encrypt(str.getBytes(), AesCoder.key);
          } catch (Exception e) {
            TZLog.e(TAG, "toJsonObjectForFilterSetting...aes Exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
          }
          if (result != null && !result.isEmpty()) {
            list.put(result);
          }
        }
        json.put("blockNumberList", list);
      }
      if (item.getBlockAllWhiteList() != null) {
        JSONArray list = new JSONArray();
        for (String str : item.getBlockAllWhiteList()) {
          String result = "";
          try {
            result = AesCoder.encrypt(str.getBytes(), AesCoder.key);
          } catch (Exception e) {
            TZLog.e(TAG, "toJsonObjectForFilterSetting...aes Exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
          }
          if (result != null && !result.isEmpty()) {
            list.put(result);
          }
        }
        json.put("blockAllWhiteList", list);
      }
    } catch (JSONException e) {
      TZLog.e(TAG, "toJsonObjectForFilterSetting excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return json;
  }

  /**
   * Builds the top-level notify payload: the number goes under "Number", with a capital N, beside
   * "filterSetting". Because buildNotifyFilterSettingJson catches its own errors, the nested
   * object may be partial even when this method succeeds.
   */
  public static JSONObject buildNotifySettingJson(String number, GaldeRiaItemOfMine item) {
    JSONObject json = new JSONObject();
    try {
      json.put("Number", number);
      json.put("filterSetting", buildNotifyFilterSettingJson(item));
    } catch (JSONException e) {
      TZLog.e(TAG, "toJsonObjectForNotifyGaldeRiaNumberSettingChangedToPgs excepton = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
      e.printStackTrace();
    }
    return json;
  }

}
