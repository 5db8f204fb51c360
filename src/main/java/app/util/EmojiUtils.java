/*
 * Converts between emoji in message text and four-character emoji names matching
 * e[0-9]{2}[a-z0-9], using the parallel lookup arrays in BitmapCache. Incoming text has its text
 * codes and aliases replaced by names, and two-char emoji found in emojiCodes replaced by the name
 * at the same index, before ExpressionUtil turns names into image spans. restoreEmojiText goes the
 * other way, and ellipsizeEmojiText trims such text to a TextView's width, counting each name as
 * one fixed-width image.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.TextView;

import app.imagecache.BitmapCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.util.DtUtil;
import org.apache.commons.lang.StringUtils;

public class EmojiUtils {

	/**
	 * Returns null when ExpressionUtil throws one of the three caught exceptions, so callers must
	 * handle a null span.
	 */
	public static SpannableString buildEmojiSpannable(Context context, String text) {	
		text = convertText(BitmapCache.textCodes, BitmapCache.emojiNames, text);
		text = convertText(BitmapCache.textAliases, BitmapCache.emojiNames,	text);
		String finalText = "";
		char[] mChars = text.toCharArray(); 
		int charLen = mChars.length;
		// A pair starting with either checked high char is looked up by its second char alone, so
		// the same low char after either high char gives the same name; unknown pairs are copied
		// unchanged, and a high char at the very end is copied as a single char.
		for (int index = 0; index < charLen; index++) {
			char character = mChars[index];
			if(character == '\ud83d') {//深度理解android语言系统里面，emoji用两个char类型来表示的
				if (index+1 < charLen) {
					char lowSurrogate = mChars[index+1];
					System.out.println("finde  " + (int)lowSurrogate);
					int emojiIndex = indexOfEmojiCode((int)lowSurrogate);
					if (emojiIndex==-1) {
						finalText += text.substring(index, index + 2);
					} else {
						finalText += BitmapCache.emojiNames[emojiIndex];
					}
					index++;
					continue;
				}
			}
			if(character == '\ud83c') {
				if (index+1 < charLen) {
					char lowSurrogate = mChars[index+1];
					System.out.println("finde  " + (int)lowSurrogate);
					int emojiIndex = indexOfEmojiCode((int)lowSurrogate);
					if (emojiIndex==-1) {
						finalText += text.substring(index, index + 2);
					} else {
						finalText += BitmapCache.emojiNames[emojiIndex];
					}
					index++;
					continue;
				}
			}
			finalText += text.substring(index, index + 1);
		}
		SpannableString strSpannable = null;
		try {
			strSpannable = ExpressionUtil.buildExpressionText(context, finalText, "e[0-9]{2}[a-z0-9]");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return strSpannable;
	}
	
	/**
	 * Same conversion as buildEmojiSpannable, but returns the plain string with names and builds
	 * no spans.
	 */
	public static String convertEmojiCodes(Context context, String text) {
		text = convertText(BitmapCache.textCodes, BitmapCache.emojiNames, text);
		text = convertText(BitmapCache.textAliases, BitmapCache.emojiNames,	text);
		String finalText = "";
		char[] mChars = text.toCharArray(); 
		int charLen = mChars.length;
		for (int index = 0; index < charLen; index++) {
			char character = mChars[index];
			if(character == '\ud83d') {//深度理解android语言系统里面，emoji用两个char类型来表示的
				if (index+1 < charLen) {
					char lowSurrogate = mChars[index+1];
					System.out.println("finde  " + (int)lowSurrogate);
					int emojiIndex = indexOfEmojiCode((int)lowSurrogate);
					if (emojiIndex==-1) {
						finalText += text.substring(index, index + 2);
					} else {
						finalText += BitmapCache.emojiNames[emojiIndex];
					}
					index++;
					continue;
				}
			}
			if(character == '\ud83c') {
				if (index+1 < charLen) {
					char lowSurrogate = mChars[index+1];
					System.out.println("finde  " + (int)lowSurrogate);
					int emojiIndex = indexOfEmojiCode((int)lowSurrogate);
					if (emojiIndex==-1) {
						finalText += text.substring(index, index + 2);
					} else {
						finalText += BitmapCache.emojiNames[emojiIndex];
					}
					index++;
					continue;
				}
			}
			finalText += text.substring(index, index + 1);
		}
		return finalText;
	}

	/**
	 * Decodes on a cache miss and stores the result under the resource id, so later calls for that
	 * id reuse the bitmap.
	 */
	public static Bitmap getCachedBitmap(int resId, Context context) {
		Bitmap bitmap = BitmapCache.cache.get(resId);
		if (null == bitmap) {
			bitmap = decodeRawBitmap(resId, context);
			BitmapCache.cache.put(resId, bitmap);
		}
		return bitmap;
	}

	public static Bitmap decodeRawBitmap(int resId, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean containsEmojiCode(String text) {
		String regEx = "e[0-9]{2}[a-z0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(text);
		return m.find();
	}
	
	/**
	 * Linear scan returning the first matching index or -1; indexOfEmojiCode works the same way
	 * over emojiCodes.
	 */
	public static int indexOfEmojiName(String emojiName) {
		int size = BitmapCache.emojiNames.length;
		for (int i = 0; i < size; i++) {
			if (emojiName.equals(BitmapCache.emojiNames[i])) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfEmojiCode(int emojiCode) {
		int size = BitmapCache.emojiCodes.length;
		for (int i = 0; i < size; i++) {
			if (emojiCode == BitmapCache.emojiCodes[i]) {
				return i;
			}
		}
		return -1;
	}
	
	public static void ellipsizeEmojiText(Context context, SpannableString spannableString, TextView view) {
		// The measured width is the budget, so this must run after layout; with a width of 0 the
		// first char already overflows.
		int dip2 = view.getMeasuredWidth();
		String text = spannableString.toString();
		if (text == null || text.isEmpty()) {
			view.setText(spannableString);
			return;
		}
		String emojiRegex = "e[0-9]{2}[a-z0-9]";
		Pattern p = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE);
		// each emoji code is measured as a single placeholder char
		String maskedText = p.matcher(text).replaceAll(String.valueOf('\u423F'));
		float textWidth = 0;
		int textMaxIndex = 0;
		int emojiTotalChar = 0;
		boolean needRemove = false;
		for (textMaxIndex = 0; textMaxIndex < maskedText.length(); textMaxIndex++) {
			char character = maskedText.charAt(textMaxIndex);
			if (character == '\u423F') {
				emojiTotalChar++;
				textWidth += CallConfig.ratio*18f;
			} else {
				textWidth += DtUtil.getStringWidth(""+character, view.getTextSize());
			}
			
			// On overflow, textMaxIndex steps back to the last char that fits; if the overflowing
			// char is an emoji, it is dropped, and when it sticks out by more than ratio*9f, one
			// more char is dropped, counted if it is also an emoji.
			if (textWidth > dip2) {
				textMaxIndex--;
				char curChar = maskedText.charAt(textMaxIndex+1);
				if (curChar == '\u423F') {
					needRemove = true;
					emojiTotalChar--;
					float remainWidth = textWidth-dip2-CallConfig.ratio*18f;
					if (remainWidth <= 0 && remainWidth > -CallConfig.ratio*9f) {
						if (textMaxIndex >= 0 && maskedText.charAt(textMaxIndex) == '\u423F') {
							emojiTotalChar--;
						}
						textMaxIndex--;
					}
				}
				break;
			}
		}
		// an emoji code is 4 chars in the original text but 1 in the masked one
		if (textMaxIndex > 0 && needRemove) {
			// Example: "abe01a" masks to "ab" plus one placeholder; if the placeholder overflows
			// slightly, textMaxIndex is 1 and emojiTotalChar 0, so realIndex is 2 and the view
			// shows "ab...".
			int realIndex=textMaxIndex+1+emojiTotalChar*3;
			text = text.substring(0, realIndex) + "...";
			view.setEllipsize(null);
			view.setText(buildEmojiSpannable(context, text));
		} else if (textWidth > dip2) {
			int realIndex=textMaxIndex+1+emojiTotalChar*3;
			if (realIndex>=0) {
				String tmpText = text.substring(realIndex);
				text = text.substring(0, realIndex);
				tmpText = p.matcher(tmpText).replaceAll("");
				view.setEllipsize(TextUtils.TruncateAt.END);
				view.setText(buildEmojiSpannable(context, text+tmpText));
			}
		} else {
			view.setEllipsize(TextUtils.TruncateAt.END);
			view.setText(spannableString);
		}
	}

	public static String restoreEmojiText(String[] emojiNames, int[] emojiCodes, String content, boolean isFlowEmojiCode) {
		String oldChar="e[0-9]{2}[a-z0-9]";
		// The marker has the same length as a name, so indexes in maskedContent match content and
		// each name is cut from the original at the marker's position.
		String maskedContent=content.replaceAll(oldChar, "*%^*");
		ArrayList<String> emojis = new ArrayList<String>();
		int pos = 0;
		// Scanning from the end and inserting at index 0 leaves emojis in left-to-right order.
		while (pos!=-1) {
			pos = maskedContent.lastIndexOf("*%^*");
			if (pos==-1) {
				break;
			}
			emojis.add(0, content.substring(pos, pos+4));
			maskedContent = maskedContent.substring(0, pos);
		}
		for (int j = 0; j < emojis.size(); j++) {
			String emojiStr = emojis.get(j);
			int emojiPos = indexOfEmojiName(emojiStr);
			if (emojiPos!=-1) {
				// Entries with code -1 become their textCodes string; names not found stay
				// unchanged.
				if (BitmapCache.emojiCodes[emojiPos]==-1) {
					emojis.set(j, BitmapCache.textCodes[emojiPos]);
				} else {
					// These listed indexes take the first high char, all others the second.
					if (emojiPos==53||emojiPos==65||emojiPos==66||emojiPos==67||emojiPos==68
							||emojiPos==56||emojiPos == 61||emojiPos==59) {
						char[] ch = new char[2];
						ch[0] = '\ud83c';
						ch[1] = (char) BitmapCache.emojiCodes[emojiPos];
						emojis.set(j, new String(ch));
					} else{
						char[] ch = new char[2];
						ch[0] = '\ud83d';
						ch[1] = (char) BitmapCache.emojiCodes[emojiPos];
						emojis.set(j, new String(ch));
					}
				}
			}
		}
		// Each name becomes one marker char, and the markers are filled in order from the list,
		// with a leading space when isFlowEmojiCode is true.
		content = content.replaceAll(oldChar, "\u721c");
		int size = emojis.size();
		if (isFlowEmojiCode) {
			for (int k = 0; k < size; k++) {
				content = content.replaceFirst("\u721c", " "+emojis.get(k));
			}
		} else {
			for (int k = 0; k < size; k++) {
				content = content.replaceFirst("\u721c", emojis.get(k));
			}
		}
		return content;
	}

	/**
	 * replaceEach swaps every search string for its same-index replacement in one pass, so
	 * replaced text is not rescanned; the arrays must have equal length, and a null text comes
	 * back null.
	 */
	public static String convertText(String[] defaultCodes,
			String[] defaultAliases, String text) {
		return StringUtils.replaceEach(text, defaultCodes, defaultAliases);
	}
	
}
