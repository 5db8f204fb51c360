/*
 * Converts text to toneless pinyin with pinyin4j. getFirstLetter yields one character and
 * getPinyin a whole lowercase string; the two Chinese checks test for characters in the range
 * U+4E00 to U+9FA5. For a Chinese character only PinyinHelper's first reading is used, other
 * characters pass through unchanged, and '#' is returned for empty input or a failed conversion.
 */
package app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.syvovik.app.im.log.TZLog;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import app.analytics.AnalyticsLogger;

public class PinyinUtil {
	private static String TAG = "PingYinUtil";

	// 获取拼音
	// 如果拼音是多音字，则第一个音不一定对

	public static String getFirstLetter(String inputStr) {

		// Null or empty input short-circuits to '#', the same marker used when no letter can be
		// derived.
		if (inputStr == null || inputStr.isEmpty()) {
			return "#";
		}

		// '\0' means nothing found yet; it is replaced by '#' at the end.
		char retChar = '\0';
		// 首先将str转换为char数组
		char[] aStr = inputStr.toCharArray();
		// 设置汉语拼音输出格式
		HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
		spellFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音调

		if (aStr != null && aStr.length > 0 ) {
			char chs = aStr[0];

			// Only the first character counts: a non-Chinese first character such as 'a' is
			// returned as is, lowercase included, while a Chinese one gives the uppercase initial
			// of its reading.
			if (isChineseChar(chs)) {

				try {
					String[] resCH = PinyinHelper.toHanyuPinyinStringArray(
							chs, spellFormat);
					if (resCH != null) {
						// First reading only; for 中 the array starts with ZHONG, giving 'Z'.
						retChar = resCH[0].charAt(0);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (ExceptionInInitializerError e) {
					e.printStackTrace();
					// The Exception handler above cannot catch this Error, so it gets its own
					// handler, which also logs an analytics event.
					AnalyticsLogger
							.getInstance()
							.logBooleanEvent(
									"PingYinUtil.converterToFirstSpell...PinyinHelper.toHanyuPinyinStringArray...ExceptionInInitializerError",
									false);
				}
			} else {
				// 如果不是中文字符，则直接显示输入的字符
				retChar = chs;
			}
		}

		// Reached when the conversion returned null or threw, leaving retChar unset.
		if (retChar == '\0') {
			retChar = '#';
		}

		return String.valueOf(retChar);
	}

	// 获取拼音字符串
	public static String getPinyin(String str) {
		if (str == null || str.isEmpty()) {
			return "#";
		}
		
		String result = "";

		if (str != null) {

			// Trimmed, so a string of only spaces ends up empty and returns '#'.
			char[] chs = str.trim().toCharArray();

			HanyuPinyinOutputFormat ouputFormat = new HanyuPinyinOutputFormat();
			ouputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
			ouputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			// WITH_V writes ü as v, e.g. 绿 becomes lv.
			ouputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

			try {
				for (int i = 0; i < chs.length; i++) {
					if (isChineseChar(chs[i])) {
						// Each Chinese character adds its first reading, so 你好a becomes nihaoa.
						String[] resCH = PinyinHelper.toHanyuPinyinStringArray(
								chs[i], ouputFormat);

						if (resCH != null && resCH.length > 0) {
							result += resCH[0];
						}

					} else {
						result += Character.toString(chs[i]);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
				TZLog.e(TAG, "getPingYin...BadHanyuPinyinOutputFormatCombination...inputString="
										+ str
				);
				// A format or initialization failure discards the partial result and returns '#'.
				return "#";
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
				TZLog.e(
						TAG,
						"getPingYin...ExceptionInInitializerError...inputString="
										+ str
				);
				return "#";
			}
		}
		
		if (result.isEmpty()) {
			result = "#";
		}

		return result;

	}

	public static boolean containsChinese (String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		
		// Looks for at least one character in U+4E00 to U+9FA5; the pattern is compiled on each
		// call.
		Pattern pChinaStr = Pattern.compile("[\u4E00-\u9FA5]");
	        Matcher mChinaStr = pChinaStr.matcher(str);  
	        return mChinaStr.find();
		
        }

	public static boolean isChineseChar(char c) {
		// The same range test as containsChinese, applied to one character; punctuation such as 。
		// lies outside it and counts as non-Chinese.
		Boolean isChSour = Character.toString(c).matches(
				"[\\u4E00-\\u9FA5]+");
		if (!isChSour) {
			return false;
		}

		return true;
	}

}
