/*
 * A lazily created singleton that hands out one AdLoadListener per config key. getOrCreate returns
 * the cached listener, or else builds a new one reflectively from the config's class through its
 * no-argument constructor. createAndCache then stores the result under the key. A failed
 * construction yields null. A null entry reads as absent, so the next call tries to create the
 * listener again.
 */
package app.ads.track;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import ads.nativead.listener.AdLoadListener;
import app.ads.config.AdConfig2;

public class AdFactory extends BaseAd {

  // adkey -> AdlLstener
  public Map<Integer, AdLoadListener> cache = new LinkedHashMap<Integer, AdLoadListener>();

  public AdFactory() {
  }

  /**
   * The holder class is initialized only when first used, so the instance is created on the first
   * getInstance() call.
   */
  public static class SingletonHolder {

    public static final AdFactory instance = new AdFactory();

    public static AdFactory getInstance() {

      return instance;
    }
  }

  public static AdFactory getInstance() {
    return SingletonHolder.getInstance();
  }

  @SuppressWarnings("unchecked")
  public synchronized <T extends AdLoadListener> T getOrCreate(
      Class<T> clazz, AdConfig2 adConfig2) {
    T adLoadListener = null;
    if (cache.get(adConfig2.key) != null) {
      adLoadListener = (T) cache.get(adConfig2.key);
    } else {
      try {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        // setAccessible lets a private no-argument constructor be used.
        constructor.setAccessible(true);
        adLoadListener = constructor.newInstance();
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
    return adLoadListener;
  }

  /**
   * Gets or creates the listener for the config's key and caches it.
   *
   * @param adConfig2
   * @return
   */
  public AdLoadListener createAndCache(AdConfig2 adConfig2) {

    AdLoadListener adLoadListener = null;

    try {
      adLoadListener = getOrCreate(adConfig2.adClass, adConfig2);
      // A null result is stored too, and getOrCreate treats it as a cache miss.
      cache.put(adConfig2.key, adLoadListener);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return adLoadListener;
  }

}
