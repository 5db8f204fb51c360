/*
 * Keeps one process-wide cache of ad service instances, keyed by provider type and placement id
 * and reached through getInstance. createAdInstance asks getOrCreateAdInstance for an instance,
 * which returns the cached one or builds a new one reflectively from the configured class.
 * createAdInstance then stores the result under the same key, and it is the only method that
 * writes to the cache.
 */
package ad.instance.manager;

import ad.instance.service.AdInstanceService;
import ads.config.AdInstanceConfigKeyData;
import ads.config.AdInstanceConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import lib.common.base.util.check.CheckUtils;

public class AdInstanceManager extends AdInstanceBase {

    /**
     * Insertion-ordered cache. A null value is stored when construction fails, and a later lookup
     * then treats that key as absent and builds again.
     */
    public Map<AdInstanceConfigKeyData, AdInstanceService> adServiceMap = new LinkedHashMap<>();

    /**
     * The holder's static field is initialized the first time the holder is touched, so the single
     * manager is created on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final AdInstanceManager instance = new AdInstanceManager();

        public static AdInstanceManager getInstance() {
            return instance;
        }
    }


    public static AdInstanceManager getInstance() {
        return SingletonHolder.getInstance();
    }


    /**
     * desc:已缓存的实例直接返回，否则通过反射创建新的实例（不放入缓存）
     */
    public synchronized <T extends AdInstanceService> T getOrCreateAdInstance(Class<T> clazz, AdInstanceConfiguration adInstanceConfiguration) {
        Class load_class = null;
        T result = null;

        // The key is rebuilt from the configuration's provider type and placement id. A hit is
        // returned cast to T without being checked against clazz.
        AdInstanceService localAdInstanceService = adServiceMap.get(new AdInstanceConfigKeyData(adInstanceConfiguration.adProviderType, adInstanceConfiguration.adPlacementId));
        if (localAdInstanceService != null) {
            result = (T) adServiceMap.get(new AdInstanceConfigKeyData(adInstanceConfiguration.adProviderType, adInstanceConfiguration.adPlacementId));
        } else {

            String class_name = clazz.getName();
            CheckUtils.checkNotNull(class_name, "the loader class can not be null,you must declare it");
            try {
                // If the class can't be found, load_class stays null and the
                // getDeclaredConstructor call below throws NullPointerException, which only
                // createAdInstance's catch absorbs.
                load_class = Class.forName(class_name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            Constructor constructor = null;
            try {
                constructor = load_class.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            try {
                // The no-argument constructor is invoked; when it throws, the trace is
                // printed and null is returned.
                result = (T) (constructor != null ? constructor.newInstance() : load_class.newInstance());
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public AdInstanceService createAdInstance(AdInstanceConfiguration adInstanceConfiguration) {
        AdInstanceService result = null;
        try {
            result = getOrCreateAdInstance(adInstanceConfiguration.clazz, adInstanceConfiguration);
            adServiceMap.put(new AdInstanceConfigKeyData(adInstanceConfiguration.adProviderType, adInstanceConfiguration.adPlacementId), result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
