/*
 * Plain holder for a tip's title, description and url, filled by TipsUtil.parseTipInfo.
 */
package app.tips;

public class TipInfo {
    public String title;
    public String description;
    public String url;
}
