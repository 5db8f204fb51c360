/*
 * Contract for one ad instance: configuration, initialization, loading and playing with listener
 * callbacks, status reporting and destruction, as used by the manager and proxy classes.
 */
package ad.instance.service;

import android.content.Context;

import ads.config.AdInstanceConfigKeyData;
import ads.config.AdInstanceConfiguration;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

public interface AdInstanceService {

    void destroyADInstance();

    void initializeConFig(Context context, AdInstanceConfiguration configuration);

    void startLoadAD(AdLoadListener loadListener);

    void startPlayAD(AdPlayListener adPlayListener);

    void initAD();

    EnumAdStatus getAdStatus();

    AdInstanceConfigKeyData getAdInstanceConfigKeyData();

    AdInstanceConfiguration getAdInstanceConfiguration();
}
