/*
 * The kinds of ad a load can target: interstitial or video.
 */
package me.elrania.baseadlibrary.ad.data;

public enum  EnumAdType {
    AD_TYPE_INTERSTITIAL, // 插屏广告
    AD_TYPE_VIDEO // 视频广告
}
