/*
 * Lottery variant of WatchVideoStrategy that supplies its own configuration list and the strategy
 * key "LotteryVideoStrategy".
 */
package com.elrania.adlibrary.ad.scheme.watchvideo;

import ads.config.AdInstanceConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lottery 视频广告请求处理
 */
public class LotteryVideoStrategyManager extends WatchVideoStrategy {

    public static final String TAG = "LotteryVideoStrategyManager";


    @Override
    public List<AdInstanceConfiguration> initAdConfigurations(List<Integer> adList, List<Integer> filterAdList) {
        List<AdInstanceConfiguration> adInstanceList = new ArrayList<>();
        for (int adType : adList) {
            if (adType == 98) {
                continue;
            }
            AdInstanceConfiguration adInstanceConfiguration = getAdInstanceConfigurationByType(adType);
            if (adInstanceConfiguration == null) {
                continue;
            }
            adInstanceList.add(adInstanceConfiguration);
        }

        for (AdInstanceConfiguration adInstanceConfiguration : adInstanceList) {
            String debugStr = "initAdConfigurations available adType " + adInstanceConfiguration.adProviderType;
        }
        return adInstanceList;
    }

    @Override
    public String getStrategyKeyName() {
        return "LotteryVideoStrategy";
    }
}
