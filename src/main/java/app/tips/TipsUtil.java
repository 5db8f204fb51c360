/*
 * Tracks how many credits the user has earned and spent, stores the totals through PopularizeTips,
 * and drops one-off tip messages into fixed conversations. The single instance loads the stored
 * totals and tip state when it is created. statisticsEarnCredits and statisticsConsumeCredits add
 * to the totals, save them, and send the earn-credits tip once both totals reach their thresholds.
 * buildTipMessage turns each tip into a DTMessage with JSON content, sendTipMessage hands it to
 * ConversationManager.handleMessage, and parseTipInfo reads that JSON back into a TipInfo.
 */
package app.tips;

import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.util.PopularizeTips;

import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TipsUtil {
	private static final String TAG = "ElraniaTipsUtil";

	/**
	 * Running totals, saved to PopularizeTips after each addition and reloaded at construction, so
	 * they survive restarts.
	 */
	public float earnCount = 0f;
	public float consumeCount = 0f;

	/**
	 * While the value is 0, setTipState may change it. Once it is nonzero, it stays fixed for the
	 * life of the instance.
	 */
	public int tipState = 0;

	private TipsUtil(){
		loadStatistics();
	}

	private static final class InstanceHolder{
		public static final TipsUtil instance = new TipsUtil();
		public static TipsUtil getInstance(){
			return instance;
		}
	}

	public static TipsUtil getInstance(){
		return InstanceHolder.getInstance();
	}

	/**
	 * Sends the use tip only while the stored flag is 0, then sets the flag to 1, so it goes out
	 * once per stored state.
	 */
	public void showFirstTip(){
		if (PopularizeTips.getLocalUseElraniaTipUsed() == 0) {
			// "how to use elrania" tip
			sendTipMessage(1048606);

			PopularizeTips.setLocalUseElraniaTipUsed(1);
		}
	}

	public void loadStatistics(){
		earnCount = PopularizeTips.getEarnedCreditsCount();
		consumeCount = PopularizeTips.getConsumedCreditsCount();
		tipState = PopularizeTips.getFirstRequest15CreditsStatus();
		TZLog.i(TAG, "init staticsEarnCreditsCount:" + earnCount + " staticsConsumeCreditsCount:" + consumeCount);
	}

	/**
	 * Uses the same inclusive thresholds as the statistics methods: at least 30 earned and at
	 * least 20 consumed.
	 */
	public boolean isTipConditionMet(){
		return earnCount >= 30.0f && consumeCount >= 20.0f;
	}

	/**
	 * Writes through to storage only while the state is still 0. For example, setTipState(2)
	 * followed by setTipState(3) leaves the state at 2.
	 */
	public void setTipState(int state){
		if(tipState == 0){
			tipState = state;
			PopularizeTips.setFirstRequest15CreditsStatus(state);
		}
	}

	public int getTipState(){
		return tipState;
	}

	/**
	 * Negative amounts are ignored. Zero is accepted and still saves the total and rechecks the
	 * thresholds.
	 */
	public void statisticsEarnCredits(float count){
		if(count < 0)
			return;

		TZLog.i(TAG, "statisticsEarnCreditsCount() count:" + count + " staticsEarnCreditsCount:" + earnCount);

		this.earnCount += count;
		PopularizeTips.setEarnedCreditsCount(earnCount);

		// For example, with 25 earned and 20 consumed, adding 5 makes 30 and sends the tip. The
		// flag is set before sending, so any later call from either method skips it.
		if (this.earnCount >= 30.0f && this.consumeCount >= 20.0f && PopularizeTips.getLocalEarnCreditsTipUsed() == 0) {
			PopularizeTips.setLocalEarnCreditsTipUsed(1);

			// "how to earn elrania credits" tip
			sendTipMessage(1048607);
		}
	}

	/**
	 * User consumed elrania credits.
	 */
	public void statisticsConsumeCredits(float count){
		// Works like statisticsEarnCredits with the roles swapped and shares the same used flag,
		// so the tip goes out once, whichever total reaches its threshold last.
		if(count < 0)
			return;

		TZLog.i(TAG, "statisticsEarnCreditsCount() count:" + count + " staticsConsumeCreditsCount:" + consumeCount);
		this.consumeCount += count;
		PopularizeTips.setConsumedCreditsCount(consumeCount);
		if (this.consumeCount >= 20.0f && this.earnCount >= 30.0f && PopularizeTips.getLocalEarnCreditsTipUsed() == 0) {
			PopularizeTips.setLocalEarnCreditsTipUsed(1);

			sendTipMessage(1048607);
		}
	}

	public boolean isTipMessage(DTMessage message){
		if(message == null){
			return false;
		}
		return isTipType(message.getMsgType());
	}

	public boolean isTipType(int msgType){
		return msgType == 1048606
				|| msgType == 1048607;
	}

	public void sendTipMessage(int msgType){
		DTMessage message = buildTipMessage(msgType);
		ConversationManager.getInstance().handleMessage(message);
	}

	/**
	 * For either known tip type, returns the conversation's last message when one exists, so a
	 * repeated send reuses it instead of building a new one. Otherwise it builds a message for
	 * conversation 20001 (type 9) or 20000 (type 8) and sets it as that conversation's last
	 * message. The message content holds key strings such as how_to_use_elrania_tips_title, not
	 * display text. Any other msgType gets a blank DTMessage with no fields set.
	 */
	public DTMessage buildTipMessage(int msgType){
		DTMessage message = new DTMessage();

		String conversationId = "";
		int conversationType = 0;
		BossPushInfo pushInfo = new BossPushInfo();
		if (msgType == 1048606) {
			conversationType  = 9;
			conversationId = "20001";

			Conversation conversation = ConversationManager.getInstance().getConversationById("20001");
			if(conversation != null){
				DTMessage cachedMsg = conversation.getLastMessage();
				if(cachedMsg != null){
					return cachedMsg;
				}
			}

			pushInfo.title = "how_to_use_elrania_tips_title";
			pushInfo.summary = "how_to_use_elrania_tips_description";
			pushInfo.url = "how_to_use_elrania_tips_url";

		} else if (msgType == 1048607) {
			conversationType = 8;
			conversationId = "20000";

			Conversation conversation = ConversationManager.getInstance().getConversationById("20000");
			if(conversation != null){
				DTMessage cachedMsg = conversation.getLastMessage();
				if(cachedMsg != null){
					return cachedMsg;
				}
			}

			pushInfo.title = "how_to_earn_digntone_credits_tips_title";
			pushInfo.summary = "how_to_earn_digntone_credits_tips_description";
			pushInfo.url = "how_to_earn_digntone_credits_tips_url";
		}

		// Reached only for an unknown msgType, since both known types set an id.
		if (conversationId.isEmpty()) {
			return message;
		}

		Conversation conversation = ConversationManager.getInstance().getConversationOrLoad(conversationId);
		message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		message.setMsgTimestamp(System.currentTimeMillis());
		message.setMsgType(msgType);
		// The sender id is the user number with "1" appended, so 12345 becomes 123451.
		message.setSenderId(AppInfo.getInstance().getUserNumber() + "1");
		message.setContent(toContentJson(pushInfo));
		message.setConversationType(conversationType);
		message.setConversationUserId(conversationId);
		message.setConversationId(conversationId);
		message.setMsgState(11);
		message.setIsRead(0);

		// Setting the conversation's last message is what lets the cached-message check above find
		// this message on the next call.
		conversation.setConversationType(conversationType);
		conversation.setLastMessage(message);
		return message;
	}

	/**
	 * JSONObject.put with a null value leaves that key out. If a JSONException occurs, the method
	 * returns an empty string.
	 */
	public String toContentJson(BossPushInfo pushInfo){
		String title = pushInfo.title;
		String description = pushInfo.summary;
		String url = pushInfo.url;
		String content = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("title", title);
			jsonObject.put("description", description);
			jsonObject.put("url", url);
			content = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Null content gives a TipInfo whose fields are all null, and invalid JSON is caught with the
	 * same result. A key missing from valid JSON becomes an empty string through optString.
	 */
	public TipInfo parseTipInfo(String content){
		TipInfo tipInfo = new TipInfo();
		if(content == null){
			return tipInfo;
		}

		try {
			JSONObject jsonObject = new JSONObject(content);
			tipInfo.title = jsonObject.optString("title");
			tipInfo.description = jsonObject.optString("description");
			tipInfo.url = jsonObject.optString("url");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return tipInfo;
	}
}
