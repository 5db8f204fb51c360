package com.elrania.adlibrary.ad.scheme.watchvideo;

/**
 * An ad play strategy, known by its key name.
 */
public interface IBaseStrategy {

    String getStrategyKeyName();
}
