/*
 * Shows message search results and colors the first case-insensitive match of the keyword in each
 * message's text. Items are held as plain objects, and only DTMessage entries are bound. Each bind
 * sets the sender name, avatar, time and a single-line preview. setStrHighLight finds the keyword,
 * lets trimToFit cut the start of the text so the match fits the width from computeAvailableWidth,
 * then searches again in the cut text before coloring it. setKeyword must run before any row is
 * bound, since the matching code reads keyword.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppResources;
import app.util.MessageTools;
import app.util.CallConfig;
import app.callhistory.db.CallHistoryDb;
import app.core.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageSearchAdapter extends BaseAdapter{

	public Context context;
	public String keyword;
	
	/**
	 * Holds objects of any type; getView binds only DTMessage entries.
	 */
	public ArrayList<Object> items = new ArrayList();
	
	/**
	 * A null list leaves the adapter empty.
	 */
	public MessageSearchAdapter(Context context, List items){
		new ArrayList<>();
		new ArrayList<>();
		this.context = context;
		if(items == null)
			return;
		
		addItems(items);
	}
	
	/**
	 * Appends after the existing items; nothing here tells the list view to refresh.
	 */
	public void addItems(List items){
		this.items.addAll(items);
	}
	
	public void clearItems(){
		items.clear();
	}
	
	public final int indexOfKeyword(String content) {
		// Lowercasing with Locale.US matches the way setKeyword stores the keyword, so the search
		// ignores case; the result is the first match index, or -1.
		String lowerContent = content.toLowerCase(Locale.US);
		return lowerContent.indexOf(this.keyword);
	}
	
	// Cuts the start of the text so that the part up to endPos fits into maxWidth
	public final String trimToFit(TextView textView, String content, int maxWidth, int endPos)
	  {
	    // Works with an average character width rather than measuring each character, so the cut
	    // position is approximate.
	    TextPaint paint = textView.getPaint();
	    String head = content.substring(0, endPos);
	    Rect bounds = new Rect();
	    paint.getTextBounds(content, 0, content.length(), bounds);
	    int textWidth = bounds.width();
	    int length = content.length();
	    // The average width is the full text width divided by the character count: 1000 px over
	    // 100 characters gives 10.
	    int charWidth = textWidth / length;
	    int headLength = head.length();
	    // If the text up to endPos fits at average width, the whole content is returned uncut.
	    if (charWidth * headLength <= maxWidth)
	      return content;
	    // About half the width is kept before endPos: maxWidth 300 and width 10 give 15
	    // characters, so with length 100 and endPos 80, remaining is 5 and start is 65.
	    int halfChars = maxWidth / 2 / charWidth;
	    int remaining = length - (headLength + halfChars);
	    // A negative remaining means the window runs past the end: with length 100, endPos 95 and
	    // 15 half-characters, remaining is -10 and offset is 2, so start is 95 - 15 - 10 - 2 = 68.
	    if (remaining < 0)
	    {
	      int offset = (length - headLength) / 2;
	      int start = headLength - halfChars + remaining - offset;
	      String part = content.substring(start, endPos);
	      Rect partBounds = new Rect();
	      paint.getTextBounds(part, 0, part.length(), partBounds);
	      // When less than two average characters of width would be left, two more characters are
	      // dropped from the front.
	      if (maxWidth - partBounds.width() < charWidth * 2)
	        start += 2;
	      return content.substring(start);
	    }
	    int start = headLength - halfChars;
	    String part = content.substring(start, endPos);
	    Rect partBounds = new Rect();
	    paint.getTextBounds(part, 0, part.length(), partBounds);
	    if (maxWidth - partBounds.width() < charWidth * 2)
	      start += 2;
	    return content.substring(start);
	  }
	
	
	 public final void bindSender(DTMessage message, MessageSearchViewHolder viewHolder) {

	        String senderName = "";
	        
	        // A message counts as the user's own when it matches the current user number and
	        // access token, and it then shows the localized "me" text.
	        if (message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
	            senderName = DTApplication.getInstance().getString(AppResources.StringIds.me);
	        } else {
	        		senderName = MessageTools.getMessageSenderName(message);
	        }
	        
	        viewHolder.nameView.setText(senderName);
	    }
	 
	 
	 public final void loadAvatar(DTMessage message, MessageSearchViewHolder viewHolder) {

	        HeadImgMgr.getInstance().loadMessageSenderImage(message, viewHolder.photoView);
	        
	    }
	 
	 public final void bindMessage(DTMessage message, MessageSearchViewHolder viewHolder){
		 
		 // Color, weight and single-line mode are reset on each bind because rows are recycled.
		 viewHolder.textView.setSingleLine();
		 viewHolder.nameView.setTextColor(viewHolder.nameView.getResources().getColor(AppResources.ColorRes.black));
		 viewHolder.nameView.getPaint().setFakeBoldText(false);
		 
		 bindSender(message, viewHolder);
		 loadAvatar(message, viewHolder);
		 
		 // The preview width takes the photo and a 35 dp margin into account, with no extra view.
		 setStrHighLight(viewHolder.textView, message.getContent(), computeAvailableWidth(viewHolder.photoView, null, 35));
		 viewHolder.timeView.setText(CallHistoryDb.formatCallDate(message.getMsgTimestamp()));
	 }
	 
	 // Width left for the message text after the photo, the extra view and the margin (in dp)
	 public final int computeAvailableWidth(ImageView imageView, View extraView, int marginDp)
	  {
	    // Each dp value is turned into pixels by density with +0.5 for rounding: at density 2, the
	    // photo uses 80 + 40 = 120 px and a 35 dp margin adds 70, for 190.
	    float density = imageView.getResources().getDisplayMetrics().density;
	    int usedWidth = 0;
	    if (imageView != null)
	      usedWidth = (int)(40.0F * density + 0.5) + (int)(20.0F * density + 0.5);
	    if (extraView != null)
	    {
	      extraView.measure(0, 0);
	      usedWidth += extraView.getMeasuredWidth();
	    }
	    int totalWidth = usedWidth + (int)(density * marginDp + 0.5);
	    // The used width is subtracted from CallConfig.mode.
	    return CallConfig.mode - totalWidth;
	  }
	 
	 public final void setStrHighLight(TextView textView, String content, int availableWidth) {
	        TZLog.d("MessageSearchListAdapter", "setStrHighLight content = " + content + ", strMatched = " + this.keyword);
	        // An empty keyword shows the text unchanged and uncut.
	        if ("".equals(this.keyword)) {
	            textView.setText(content);
	            return;
	        }
	        int keywordStartPos = indexOfKeyword(content);
	        if (keywordStartPos < 0) {
	            textView.setText(content);
	            return;
	        }
	      
	        int keywordEndPos = keywordStartPos + this.keyword.length();
	        if (keywordEndPos < 0) {
	        	textView.setText(content);
	            return;
	        }
	        
	        // The cut keeps the end of the match in view, so only the text in front of it is
	        // removed.
	        String strResult =  trimToFit(textView, content, availableWidth, keywordEndPos);
	        
	        // Searches again because cutting shifts the offsets; if the match was cut away or runs
	        // past the end, the text is shown without color.
	        keywordStartPos = indexOfKeyword(strResult);
	        keywordEndPos = keywordStartPos + this.keyword.length();
	        if ( (keywordStartPos == -1) || (keywordEndPos > strResult.length())) {
	            textView.setText(strResult);
	            return;
	        }
	        SpannableStringBuilder style = new SpannableStringBuilder(strResult);
	        // The color covers only the first match in the cut text.
	        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(AppResources.ColorRes.blue_deep)), keywordStartPos, keywordEndPos, 17);
	        textView.setText(style);
	    }
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageSearchViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.message_search_list_item, null);
			viewHolder = new MessageSearchViewHolder();
			viewHolder.photoView = (ImageView)convertView.findViewById(AppResources.IdRes.messages_first_listitem_headphoto);
			viewHolder.nameView = (TextView)convertView.findViewById(AppResources.IdRes.messages_first_listitem_name);
			viewHolder.statusView = (TextView)convertView.findViewById(AppResources.IdRes.messages_first_listitem_status);
			viewHolder.timeView = (TextView)convertView.findViewById(AppResources.IdRes.messages_first_listitem_time);
			viewHolder.textView = (TextView)convertView.findViewById(AppResources.IdRes.messages_first_listitem_text);
			viewHolder.timeLayout = convertView.findViewById(AppResources.IdRes.messages_first_listitem_time_layout);
			viewHolder.dividerTop = (LinearLayout) convertView.findViewById(AppResources.IdRes.v_divider_top_ll);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageSearchViewHolder)convertView.getTag();
		}
		
		Object searchInfo = items.get(position);
		// Items that are not DTMessage are not bound, so the row keeps whatever it showed before.
		if(searchInfo != null && searchInfo instanceof DTMessage){
			DTMessage messageInfo = (DTMessage)searchInfo;
			bindMessage(messageInfo, viewHolder);
		}
		
		return convertView;
	}

	public void setKeyword(String keyword)
	  {
	    // Stored in lowercase so it can be compared with lowercased content; a null keyword throws
	    // here.
	    this.keyword = keyword.toLowerCase(Locale.US);
	  }
	/**
	 * Caches one result row's child views for reuse through the row's tag.
	 */
	public static class MessageSearchViewHolder{
		 public View timeLayout;
		 public LinearLayout dividerTop;
		 public ImageView photoView;
		 public TextView nameView;
		 public TextView statusView;
		 public TextView textView;
		 public TextView timeView;
	}
}
