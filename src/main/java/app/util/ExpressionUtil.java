/*
 * Replaces text that matches a pattern with inline image spans. buildExpressionText turns each
 * match into a drawable resource id by reading the DrawableRes field of the same name, and records
 * start, end and id. Only then does it hand each record to addImageSpan, which decodes a bitmap or
 * reuses a cached one and attaches it.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.analytics.AnalyticsLogger;
import app.imagecache.BitmapCache;
import app.resources.DrawableRes;

public class ExpressionUtil {
	
	public static void addImageSpan(Context context, SpannableString spannableString, int start, int end, int resId) 
			throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {
		// Zero means no resource, so the text is left unchanged.
		if (resId == 0)
			return;
		
		int width = 18; 
		int height = 18;
		Bitmap bitmap = BitmapCache.cache.get(resId);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			BitmapCache.cache.put(resId, bitmap);
		}
		
		if(bitmap!=null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			// Bounds are 18 by 18 units scaled by CallConfig.ratio and shifted down by 2.5 units:
			// with a ratio of 2 they are (0, 5, 36, 41).
			bitmapDrawable.setBounds(0, (int)(2.5*CallConfig.ratio), (int)(width*CallConfig.ratio), (int)((height+2.5)*CallConfig.ratio));
			ImageSpan span = new ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BASELINE);
			// A failing setSpan is logged to analytics and swallowed, so one bad range does not
			// stop the caller's loop.
			try {
				spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				AnalyticsLogger.getInstance().logBooleanEvent("ExpressionUtil...spannableString.setSpan...IndexOutOfBoundsException", false);
			} catch (Exception e) {
				e.printStackTrace();
				AnalyticsLogger.getInstance().logBooleanEvent("ExpressionUtil...spannableString.setSpan...Exception", false);
			}
		}
	}
	
	public static SpannableString buildExpressionText(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		try {
			ArrayList<String> arrayList = new ArrayList<String>();
			Matcher matcher = pattern.matcher(spannableString);
			// Spans are added only after every match resolves, so a match with no field of that
			// exact, case-sensitive name ends the scan and leaves the text with no spans.
			while(matcher.find()) {
				// the matched text is the name of the drawable resource field
				int resId = Integer.parseInt(DrawableRes.class.getDeclaredField(matcher.group()).get(null).toString());
				int end = matcher.start()+matcher.group().length();
				arrayList.add(matcher.start()+"#"+end+"#"+resId);
			}
			
			int size = arrayList.size();
			for(int i=0;i<size;i++) {
				String[] strings = arrayList.get(i).split("#");
				addImageSpan(context, spannableString, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]), Integer.parseInt(strings[2]));
			}
		} catch(Exception e) {
			e.getMessage();
		}
		return spannableString;
	}

}
