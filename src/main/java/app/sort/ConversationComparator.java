/*
 * Orders conversations newest first by an effective time: the last message's timestamp, raised to
 * the reserved long when extra is set, minus two days for a selected group.
 */
package app.sort;

import app.conversation.Conversation;
import app.util.TimeUtils;

import java.util.Comparator;
import java.util.Date;

public class ConversationComparator implements Comparator<Conversation>{

	@Override
	public int compare(Conversation conversationLhs, Conversation conversationRhs) {
		
		long lastTimeLhs = 0;
		long lastTimeRhs = 0;
		
		
		if (conversationLhs.getLastMessage() != null) {
			lastTimeLhs = conversationLhs.getLastMessage().getMsgTimestamp();
		}else {
			lastTimeLhs = 0;
		}
		
		// Takes the larger of the message time and the reserved long. With no last message the
		// reserved long alone counts, e.g. 0 vs 5000 gives 5000.
		if (conversationLhs.getExtra() != null ) {
			lastTimeLhs = lastTimeLhs < conversationLhs.getReservedLong() ? conversationLhs.getReservedLong() : lastTimeLhs;
		}
		
		if (conversationRhs.getLastMessage() != null) {
			lastTimeRhs = conversationRhs.getLastMessage().getMsgTimestamp();
		}else {
			lastTimeRhs = 0;
		}
		
		if (conversationRhs.getExtra() != null ) {
			lastTimeRhs = lastTimeRhs < conversationRhs.getReservedLong() ? conversationRhs.getReservedLong() : lastTimeRhs;
		}
		
		//handle the selected group chat specially, move its time back by two days
		if (conversationLhs.isSelected() && conversationLhs.isGroup()) {
			// Two days is 172,800,000 ms, within int range, so the product does not overflow
			// before the subtraction.
			lastTimeLhs = lastTimeLhs - 2*24*3600*1000;
		}
		
		if (conversationRhs.isSelected() && conversationRhs.isGroup()) {
			lastTimeRhs = lastTimeRhs - 2*24*3600*1000;
		}

		Date dateLhs = TimeUtils.toDate(lastTimeLhs);
		Date dateRhs = TimeUtils.toDate(lastTimeRhs);

		// Newest first. Equal times give 0.
		if (dateLhs.before(dateRhs)) {
			return 1;
		}
		if (dateLhs.after(dateRhs)) {
			return -1;
		}
		return 0;
	}

}
