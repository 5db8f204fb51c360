/*
 * Holds an immutable ad configuration as nested data classes of string identifiers, Int flags,
 * per-key limit maps and placement lists.
 */
package com.elrania.adlibrary.adConfig

/**
 * Every parameter has a default, so the bean can be built with no arguments; both enable flags
 * default to 1.
 */
data class AdConfigBean (
    val BytedanceAppKey:String="",
    val GDTMobSDKAppId:String="",
    val MintegralAppKey:String="",
    val MintegralInterstitialVideoPlacementId:String="",
    val MintegralRewardedVideoPlacementId:String="",
    val UnityAdsGameID:String="",
    val VungleAppID:String="",
    val interstitialAdEnable:Int=1,
    val interstitialAdLimit:Map<String, Int> = emptyMap(),
    val interstitialAdPlacement:List<InterstitialAdPlacement> = emptyList(),
    val interstitialLimitPeriodList:String="",
    val unitTypeList:List<UnitType> = emptyList(),
    val videoAdEnable:Int=1,
    val videoAdLimit:Map<String, Int> = emptyMap(),
    val videoAdPlacementIdList:List<VideoAdPlacementId> = emptyList(),
    val videoLimitPeriodList:String="",
    val adPlayInterval:Int=2,
    val enableAdPlayInterval:Boolean=true
) {
    /**
     * Groups position records under one adType; these fields have no defaults and must be
     * supplied.
     */
    data class InterstitialAdPlacement (
        val adPositionList:List<AdPosition>,
        val adType:String
    ){
        data class AdPosition (
            val adPosition:Int,
            val normalPlacementId:String,
            val trackPlacementId:String
        )
    }

    /**
     * Each field here, including the list-named ones, is a single String.
     */
    data class UnitType (
        val adPosition:String,
        val interstitialTypeAdList:String,
        val typeList:String,
        val videoTypeAdList:String
    )

    /**
     * Same shape as InterstitialAdPlacement but a separate type, so the two AdPosition classes are
     * not interchangeable.
     */
    data class VideoAdPlacementId (
        val adPositionList:List<AdPosition>,
        val adType:String
    ){
        data class AdPosition (
            val adPosition:Int,
            val normalPlacementId:String,
            val trackPlacementId:String
        )
    }
}
