/*
 * Turns push messages, both offline DTMessage and DtWebMessage, into BossPushInfo records by
 * decoding their JSON content, and caches each record in a map keyed by its source message. The
 * display path is getMessageDisplay, then getBossPushInfo, then parseOfflineMessage, then
 * parseBossPushJson; after that, getDisplayText calls buildClickableText to put a clickable span
 * over the <inapplink> section. Tapping that span runs PushLinkSpan, which opens a screen chosen
 * by the push's action code. Other entry points show a promotion dialog, or compare versions and
 * show an update dialog whose confirm button leads to the store through openAppStore.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import app.dialog2.BossPushAdvanceDialog;
import app.dialog2.UpdateAppDialog;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StyleRes;
import app.telos.galderia.GaldeRiaHelper;
import app.util.KeyboardUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.secretary.WebMessageInfo;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossPushManager {

    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance; creation is
     * locked on GaldeRiaNumberManager's class object.
     */
    public static volatile BossPushManager instance;
    /**
     * Parsed records keyed by offline message; only non-null parse results are stored, so a
     * message that fails to parse is parsed again on every lookup.
     */
    public HashMap<DTMessage, BossPushInfo> pushInfoByMessage = new HashMap<>();
    /**
     * Same cache for web messages, filled by getBossPushInfoByWebMessage.
     */
    public HashMap<DtWebMessage, BossPushInfo> pushInfoByWebMessage = new HashMap<>();

    public static BossPushManager getInstance() {
        if (instance == null) {
            synchronized (GaldeRiaNumberManager.class) {
                if (null == instance) {
                    instance = new BossPushManager();
                }
            }
        }
        return instance;
    }

    // Returns the text between <inapplink> and </inapplink>, or "" if there is none.
    public final String extractInAppLink(String source) {
        String content = "";
        boolean containInApplink = source.contains("<inapplink>") && source.contains("</inapplink>");
        if (containInApplink) {
            // 11 is the length of "<inapplink>", so startIndex points just past the opening tag.
            // For "Get <inapplink>credits</inapplink> now" the opening tag is at 4, start is 15
            // and the closing tag is at 22, which gives "credits".
            int startIndex = source.indexOf("<inapplink>") + 11;
            int endIndex = source.indexOf("</inapplink>");
            // Uses the first occurrence of each tag; a closing tag placed before or directly after
            // the opening tag leaves the result "".
            if (endIndex > startIndex) {
                content = source.substring(startIndex, endIndex);
            }
        }
        return content;
    }

    /**
     * Returns either a SpannableString or a String, as produced by getDisplayText.
     */
    public Object getMessageDisplay(DTMessage message) {
        BossPushInfo pushInfo = getBossPushInfo(message);

        return getDisplayText(pushInfo);
    }

    /**
     * Picks the text by schemaType. Type 1 gives the display text with its tags stripped, made
     * clickable when a link section exists; type 3 gives longDescription and type 4 gives
     * shortDescription. A null record, any other type, or a null field yields "".
     */
    public Object getDisplayText(BossPushInfo tmpBossPushInfo) {
        Object resultDisplay = "";
        if (tmpBossPushInfo != null) {
            if (tmpBossPushInfo.schemaType == 1) {
                String display = tmpBossPushInfo.display;
                if (display != null) {
                    // replaceAll takes a regex, but these tags hold no regex metacharacters, so
                    // they are removed literally.
                    String newDisplay = display.replaceAll("<inapplink>", "");
                    newDisplay = newDisplay.replaceAll("</inapplink>", "");

                    ClickableSpan clickableSpan = new PushLinkSpan(tmpBossPushInfo.action);
                    // Gets the original display, not newDisplay, because span offsets are computed
                    // from where the tags sit. A null result, meaning no non-empty link section,
                    // falls back to the plain stripped text.
                    SpannableString spanMessage = buildClickableText(clickableSpan, display);
                    if (spanMessage != null) {
                        resultDisplay = spanMessage;
                    } else {
                        resultDisplay = newDisplay;
                    }
                }
            } else if (tmpBossPushInfo.schemaType == 3) {
                if (tmpBossPushInfo.longDescription != null) {
                    resultDisplay = tmpBossPushInfo.longDescription;
                }
            } else if (tmpBossPushInfo.schemaType == 4) {
                if (tmpBossPushInfo.shortDescription != null) {
                    resultDisplay = tmpBossPushInfo.shortDescription;
                }
            }
        }
        
        return resultDisplay;
    }

    /**
     * Cache-first lookup; HashMap matches keys through DTMessage's equals and hashCode, and a miss
     * parses the message content.
     */
    public BossPushInfo getBossPushInfo(DTMessage message) {
        BossPushInfo pushInfo = null;
        if (pushInfoByMessage.containsKey(message)) {
            pushInfo = pushInfoByMessage.get(message);
        } else {
            pushInfo = parseOfflineMessage(message);
            if (pushInfo != null) {
                pushInfoByMessage.put(message, pushInfo);
            }
        }
        return pushInfo;
    }

    /**
     * Same cache-then-parse pattern as getBossPushInfo, for web messages.
     */
    public BossPushInfo getBossPushInfoByWebMessage(DtWebMessage dtWebMessage) {
        BossPushInfo pushInfo = null;
        TZLog.d("BossPushManager", "getBossPushInfoByDtWebMessage");
        if(pushInfoByWebMessage.containsKey(dtWebMessage)) {
            TZLog.d("BossPushManager", "getBossPushInfoByDtWebMessage, dtWebMsgmaps contains");
            pushInfo = pushInfoByWebMessage.get(dtWebMessage);
        } else {
            TZLog.d("BossPushManager", "getBossPushInfoByDtWebMessage, dtWebMsgmaps not contains");
            pushInfo = parseWebMessage(dtWebMessage);
            if (pushInfo != null) {
                pushInfoByWebMessage.put(dtWebMessage, pushInfo);
            }
        }

        return pushInfo;
    }
    
    /**
     * The raw content is first decoded into title, meta and JSON content by
     * UtilSecretary.decodeWebOfflineMsg; a failed decode yields null before any JSON parsing.
     */
    public final BossPushInfo parseOfflineMessage(DTMessage message) {
        String headInfoStr = message.getContent();
        WebMessageInfo messageInfo;
        messageInfo = UtilSecretary.decodeWebOfflineMsg(headInfoStr);
        if (messageInfo == null) {
            return null;
        }
        String msgTitle = messageInfo.getMsgTitle();
        String msgMeta = messageInfo.getMsgMeta();
        String msgContent = messageInfo.getMsgContent();
        BossPushInfo pushInfo = parseBossPushJson(msgTitle, msgMeta, msgContent);

        return pushInfo;
    }

    /**
     * Web messages already carry title, meta and content as fields, so they go straight to the
     * shared JSON parser.
     */
    public final BossPushInfo parseWebMessage(DtWebMessage dtWebMessage) {
        TZLog.d("BossPushManager", "getBossPushInfoFromDtWebMessage, dtWebMessage type:" + dtWebMessage.msgType);
        String msgTitle = dtWebMessage.msgTitle;
        String msgMeta = dtWebMessage.msgMeta;
        String msgContent = dtWebMessage.msgContent;
        BossPushInfo pushInfo = parseBossPushJson(msgTitle, msgMeta, msgContent);

        return pushInfo;
    }

    /**
     * msgContent must be a JSON object holding "pushContent", "schemaType" and "body". Returns
     * null for null or empty content, for malformed JSON, and for type 3 without a body or its
     * required coupon fields. Any other type still yields a record carrying only the title, meta,
     * pushContent and schemaType.
     */
    public final BossPushInfo parseBossPushJson(String msgTitle, String msgMeta, String msgContent) {
        TZLog.d("BossPushManager", "getBossPushInfoFromJson, msgTitle:" + msgTitle + "; msgMeta:" + msgMeta);
        if (msgContent == null || msgContent.isEmpty()) {
            return null;
        }
        TZLog.d("BossPushManager", "getBossPushInfoFromJson, msgContent:" + msgContent);

        BossPushInfo messageInfo = new BossPushInfo();

        messageInfo.msgTitle = msgTitle;
        messageInfo.msgMeta = msgMeta;

        JSONObject headerObj = null;
        JSONObject bodyObj = null;
        try {
            headerObj = new JSONObject(msgContent);
            String pushContent = headerObj.optString("pushContent");
            TZLog.d("BossPushManager", "getBossPushInfoFromJson, pushContent:" + pushContent);
            messageInfo.pushContent = pushContent;

            // optInt yields 0 when the key is missing, so such content matches no branch and
            // returns the bare record.
            int schemaType = headerObj.optInt("schemaType");
            messageInfo.schemaType = schemaType;
            bodyObj = headerObj.optJSONObject("body");
            // Type 1 reads the display text and its link action; with no "inapplink" object,
            // action and adType keep the record's initial values.
            if (schemaType == 1) {
                if (bodyObj != null) {
                    String display = bodyObj.optString("display");

                    JSONObject inAppLinkObj = bodyObj.optJSONObject("inapplink");
                    if (inAppLinkObj != null) {
                        int action = inAppLinkObj.optInt("action");
                        int adType = inAppLinkObj.optInt("adtype");
                        messageInfo.action = action;
                        messageInfo.adType = adType;
                    }
                    messageInfo.display = display;
                }
            } else if (schemaType == 3) {
                // Type 3 is the only branch that rejects a missing body outright; types 4 and 5
                // merely skip their fields.
                if (bodyObj == null) {
                    return null;
                }
                String bonusProductList = bodyObj.optString("bonusProductList");
                long expire = bodyObj.optLong("expire");
                String shortDescription = bodyObj.optString("shortDescription");
                int shortDesctmpWidth = bodyObj.optInt("shortDescWidth");
                int shortDescheight = bodyObj.optInt("shortDescheight");

                String longDescription = bodyObj.optString("longDescription");
                int longDesctmpWidth = bodyObj.optInt("longDescWidth");
                int longDescheight = bodyObj.optInt("longDescheight");
                String detailedDescriptionURL = bodyObj.optString("detailedDescriptionURL");

                messageInfo.bonusProductList = bonusProductList;
                messageInfo.expire = expire;
                messageInfo.shortDescription = shortDescription;
                messageInfo.shortDescWidth = shortDesctmpWidth;
                messageInfo.shortDescheight = shortDescheight;
                messageInfo.longDescription = longDescription;
                messageInfo.longDescWidth = longDesctmpWidth;
                messageInfo.longDescheight = longDescheight;
                messageInfo.detailedDescriptionURL = detailedDescriptionURL;

                // getJSONObject, unlike the opt calls, throws JSONException when "coupon" is
                // missing, and the catch below turns that into a null result. The same holds for
                // "content" and "creditsBonus".
                JSONObject couponObj = bodyObj.getJSONObject("coupon");
                long couponId = couponObj.optLong("couponId");
                int couponType = couponObj.optInt("type");
                int couponDiscount = couponObj.optInt("discount");
                int couponPriority = couponObj.optInt("priority");
                long couponLifetime = couponObj.optLong("lifeTime");
                String couponSchema = couponObj.optString("schema");
                messageInfo.couponId = couponId;
                messageInfo.type = couponType;
                messageInfo.discount = couponDiscount;
                messageInfo.priority = couponPriority;
                messageInfo.lifeTime = couponLifetime;
                messageInfo.schema = couponSchema;

                JSONObject contentObj = couponObj.getJSONObject("content");
                JSONArray creditsBonusArray = contentObj.getJSONArray("creditsBonus");
                // A present but empty creditsBonus array leaves messageInfo.creditsBonus unset
                // rather than setting an empty list.
                if (creditsBonusArray != null && creditsBonusArray.length() > 0) {
                    ArrayList<BossPushInfo.CreditsBonusInfo> creditsBonusInfoList = new ArrayList<>();
                    for (int i = 0; i < creditsBonusArray.length(); i++) {
                        BossPushInfo.CreditsBonusInfo creditsBonusInfo = new BossPushInfo.CreditsBonusInfo();

                        JSONObject creditsObj = creditsBonusArray.optJSONObject(i);
                        String productId = creditsObj.optString("productId");
                        int bonus = creditsObj.optInt("bonus");

                        creditsBonusInfo.productId = productId;
                        creditsBonusInfo.bonus = bonus;

                        creditsBonusInfoList.add(creditsBonusInfo);
                    }

                    messageInfo.creditsBonus = creditsBonusInfoList;
                }

                String actionName = bodyObj.optString("actionName");
                int showStyle = bodyObj.optInt("showStyle");
                JSONObject inAppLinkObj = bodyObj.optJSONObject("inapplink");
                // Without an "inapplink" object, the action keeps whatever value the new record
                // already holds.
                int action = inAppLinkObj != null ? inAppLinkObj.optInt("action") : messageInfo.action;
                String title = bodyObj.optString("title");

                messageInfo.actionName = actionName;
                messageInfo.showStyle = showStyle;
                messageInfo.action = action;
                messageInfo.title = title;
            } else if (schemaType == 4 && bodyObj != null) {
                // Type 4 sends expire as a date-time string converted by TimeUtils.parseDateTime,
                // whereas type 3 reads it as a plain number.
                String expire = bodyObj.optString("expire");
                long expireTime = TimeUtils.parseDateTime(expire);
                String shortDescription = bodyObj.optString("shortDescription");
                int shortDesctmpWidth = bodyObj.optInt("shortDescWidth");
                int shortDescheight = bodyObj.optInt("shortDescheight");
                int showType = bodyObj.optInt("showType");
                int showStyle = bodyObj.optInt("showStyle");
                JSONObject inAppLinkObj = bodyObj.optJSONObject("inapplink");
                if (inAppLinkObj != null) {
                    messageInfo.action = inAppLinkObj.optInt("action");
                }
                String title = bodyObj.optString("title");

                messageInfo.expire = expireTime;
                messageInfo.shortDescription = shortDescription;
                messageInfo.shortDescWidth = shortDesctmpWidth;
                messageInfo.shortDescheight = shortDescheight;
                messageInfo.showType = showType;
                messageInfo.showStyle = showStyle;
                messageInfo.title = title;
            } else if (schemaType == 5 && bodyObj != null) {
                String title = bodyObj.optString("title");
                String summary = bodyObj.optString("summary");
                int channel = bodyObj.optInt("channel");
                String url = bodyObj.optString("url");

                messageInfo.title = title;
                messageInfo.summary = summary;
                messageInfo.channel = channel;
                messageInfo.url = url;
            }

            // Reached for every successfully parsed schemaType, including ones that have no
            // branch.
            return messageInfo;
        } catch (JSONException e) {
            // Parse failures are only printed and end with the null return below.
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Span offsets are measured on the stripped text. The opening tag's index in the source equals
     * where the link text starts once tags are removed, because no tag precedes it. For "Get
     * <inapplink>credits</inapplink> now", the result is "Get credits now" with a span over 4 to
     * 11, which is "credits".
     */
    public final SpannableString buildClickableText(ClickableSpan clickableSpan, String source) {
        String inAppLinkContent = extractInAppLink(source);
        String newSource = source.replaceAll("<inapplink>", "");
        newSource = newSource.replaceAll("</inapplink>", "");

        if (!inAppLinkContent.isEmpty()) {
            int startIndex = source.indexOf("<inapplink>");
            int endIndex = startIndex + inAppLinkContent.length();

            SpannableString spanContent = new SpannableString(newSource);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            spanContent.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spanContent;
        }

        return null;
    }

    // Opens the in-app target chosen by the push's action code.
    public class PushLinkSpan extends ClickableSpan {

        /**
         * Action code taken from the push's "inapplink" object; only 36, 42, 5 and 4 do anything
         * on click.
         */
        public int action;

        public PushLinkSpan(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            // Only case 5 builds an intent to start at the end; the other cases open their target
            // directly.
            Intent intent = null;
            DTActivity ctx = DTApplication.getInstance().getDtActivity();
            // The span does nothing unless the application reports a current DTActivity.
            if (ctx == null) {
                return;
            }
            switch (this.action) {
                case 36: {
                    GaldeRiaHelper.openSecretaryWatchInTask(ctx, 12, null, true);
                }
                break;
                case 42: {
                    openAppStore();
                }
                break;
                case 5: {
                    intent = GaldeRiaHelper.createSecretaryWatchIntent(ctx, 1, null);
                }
                break;
                case 4: {
                    GaldeRiaHelper.openSecretaryWatchInTask(ctx, -1, "secretary_watch_vedio", false);
                }
                break;
                default:
                    break;
            }
            if (intent != null) {
                ctx.startActivity(intent);
            }
        }
    }

    public void openAppStore() {
        try {
            String url = "market://details?id=" + DTApplication.getInstance().getPackageName();
            Uri uri = Uri.parse(url);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            String rateUrl = AppChannelConfig.getRateUrl();
            if (rateUrl != null && !rateUrl.isEmpty()) {
                Uri uriRate = Uri.parse(AppChannelConfig.getRateUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uriRate));
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {

        }
    }

    /**
     * The title resource id and the URL travel to WebViewActivity as extras under the keys "Title"
     * and "URL".
     */
    public void openWebView(Activity ctx, int titleResId, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", titleResId);
        bundle.putString("URL", url);
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    /**
     * Holds the last promotion dialog so that a new one replaces it instead of stacking on top.
     */
    public BossPushAdvanceDialog updateDialog = null;

    public void showPromotionDialog(BossPushInfo pushInfo) {
        // Shows only for showStyle 4 while the app is in the foreground with a current activity;
        // otherwise the call does nothing.
        if (pushInfo.showStyle == 4 && !DTApplication.getInstance().isInBackground() && DTApplication.getInstance().getDtActivity() != null) {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = new BossPushAdvanceDialog(DTApplication.getInstance().getDtActivity(), StyleRes.dialog_new, pushInfo);
            updateDialog.showDialog();
        }
    }

    /**
     * msgMeta must be JSON with "vc", the offered version code, and "vn", its name. getString
     * makes "vn" required, and a missing value ends in the catch. The dialog appears only when vc
     * exceeds the installed code and the display text is non-empty. For example, vc 120 against an
     * installed 118 shows it, while 118 does not.
     */
    public void handleAppUpdate(BossPushInfo pushInfo) {
        TZLog.d("BossPushManager", "handleUpdateApp");
        if (pushInfo == null) {
            return;
        }
        String msgMeta = pushInfo.msgMeta;
        TZLog.d("BossPushManager", "handleUpdateApp, msgMeta：" + msgMeta);
        if (msgMeta == null || msgMeta.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonMeta = new JSONObject(msgMeta);
            // A missing "vc" reads as 0, which is not newer than any positive installed version
            // code.
            int versionCode = jsonMeta.optInt("vc");
            String versionName = jsonMeta.getString("vn");
            int currentVersionCode = KeyboardUtil.getVersionCode();

            TZLog.d("BossPushManager", "handleUpdateApp, versionCode：" + versionCode + "; currentVersionCode:" + currentVersionCode);
            if (versionCode > currentVersionCode) {
                Object displayText = getDisplayText(pushInfo);
                String upgradeTips = "";
                // getDisplayText returns a SpannableString or a String; spans are flattened to
                // plain text for the dialog, and the cast covers the "" default.
                if (displayText != null && displayText instanceof SpannableString) {
                    upgradeTips = displayText.toString();
                } else {
                    upgradeTips = (String) displayText;
                }
                if (!"".equals(upgradeTips)) {
                    showUpdateDialog(DtUtil.getAppVersionName(), versionName, upgradeTips);
                }
            }
        } catch (JSONException e) {
            TZLog.d("BossPushManager", "handleUpdateApp, JsonException e:" + e.toString());
            e.printStackTrace();
        }
    }
    /**
     * Does nothing without a current activity. Cancel only dismisses the dialog; confirm dismisses
     * it and then opens the store.
     */
    public void showUpdateDialog(String currentVersionName,String versionName,String changelog){
        final DTActivity activity = DTApplication.getInstance().getDtActivity();
        if(activity == null){
            return;
        }
        final UpdateAppDialog updateAppDialog = new UpdateAppDialog(activity, StyleRes.dialog_new, currentVersionName, versionName, changelog);
        updateAppDialog.show();
        updateAppDialog.getCancelButton().setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                updateAppDialog.dismiss();
            }
        });
        updateAppDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateAppDialog.dismiss();
                openAppStore();
            }
        });
    }
}
