/*
 * Regex helpers returning whitespace-collapsed captures: findGroup gives the first match's group
 * or an empty string, and findAllGroups gives every match's group in order.
 */
package i.a.a.a.linkpreview;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

  public static String findGroup(String str, String pattern, int group) {
    String result = "";
    for (Matcher m = Pattern.compile(pattern).matcher(str);m.find();) {
      result = m.group(group);
      break;
    }
    return UrlDownloadManager.collapseWhitespace(result);
  }
  
  public static List<String> findAllGroups(String str, String pattern, int group) {
    List<String> result = new ArrayList<String>();
    for (Matcher m = Pattern.compile(pattern).matcher(str);m.find();) {
      result.add(UrlDownloadManager.collapseWhitespace(m.group(group)));
    }
    return result;
  }
}
