/*
 * Holds the app's coupons in memory behind a lazily created singleton and writes server coupon
 * responses through to CouponDao. The coupon-list and daily check-in responses delete any stored
 * row with a response coupon's id, stamp the coupon with the current time and insert it. The list
 * response first wipes both the in-memory list and the stored table. setCouponList fills the
 * in-memory list, which the find methods scan by schema. parseCoupon decodes a coupon's JSON
 * content by schema, and scheduleTimeout arms a per-coupon timer that drops the coupon from memory
 * and broadcasts COUPON_EXPIRED.
 */
package app.checkin;

import android.content.Intent;

import app.billing2.CouponDao;
import app.sort.CouponDiscountComparator;
import app.util.BroadcastActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponManager {
  /**
   * Declared volatile so the double-checked locking in getInstance never hands another thread a
   * partly built instance.
   */
  public static volatile CouponManager instance;
  /**
   * Filled only by setCouponList; findBasicCoupon sorts it in place, so its order can change after
   * a lookup.
   */
  public ArrayList<DTCouponType> coupons = new ArrayList<DTCouponType>();
  /**
   * Timers keyed by coupon id; a firing timer removes its own entry, and scheduling the same id
   * again replaces the map entry.
   */
  public Map<Integer, DTTimer> timeoutTimers = new HashMap<Integer, DTTimer>();
  
  public CouponManager() {
  }

  public static CouponManager getInstance() {
    if (instance == null) {
      synchronized (CouponManager.class) {
        if (instance == null) {
          instance = new CouponManager();
        }
      }
    }
    return instance;
  }
  
  public void clearCoupons() {
    coupons.clear();
  }
  
  /**
   * A null response changes nothing. An empty or null coupon list still clears both the in-memory
   * list and the table.
   */
  public void onCouponListResponse(DTGetCouponListResponse cprespponse) {
    if (cprespponse == null) {
      return;
    }
    
    CouponManager.getInstance().clearCoupons();
    CouponDao.clearCoupons();
    if (cprespponse.coupons != null && cprespponse.coupons.size() > 0) {
      for (DTCouponType coupon : cprespponse.coupons) {
        CouponDao.deleteCoupon(coupon.getCouponId());
        coupon.getTimeLong = System.currentTimeMillis();
        TZLog.i("CouponMgr", "DTGetCouponListResponse.." + "after." + "coupon.toString:)" + coupon.toString());
        CouponDao.insertCoupon(coupon);
      }
    } else {
      TZLog.i("CouponMgr", "DTGetCouponListResponse.." + ".coupons == null");
    }
  }
  
  /**
   * Merges check-in coupons into the table without clearing it, so only rows with matching ids are
   * replaced; the in-memory list is untouched.
   */
  public void onDailyCheckinResponse(DTGetDoDailyCheckinResponse response) {
    if (response == null) {
      return;
    }
    
    if (response.coupons != null && response.coupons.size() > 0) {
      for (DTCouponType coupon : response.coupons) {
        CouponDao.deleteCoupon(coupon.getCouponId());
        coupon.getTimeLong = System.currentTimeMillis();
        TZLog.i("CouponMgr", "CouponList after CheckIn..." + "coupon.toString:)" + coupon.toString());
        CouponDao.insertCoupon(coupon);
      }
    } else {
      TZLog.i("CouponMgr", "CouponList after CheckIn..." + "coupons == null");
    }
  }
  
  /**
   * The sort is skipped for zero or one element. CouponDiscountComparator's order decides which
   * basic coupon is returned when several report canUse(); null means none qualifies.
   */
  public DTCouponType findBasicCoupon() {
    if (coupons.size() > 1) {
      Collections.sort(coupons, new CouponDiscountComparator());
    }
    
    for (DTCouponType ct : coupons) {
      if (ct.canUse()) {
        if ("coupon_basic".equals(ct.schema)) {
          return ct;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Scans in the list's current order, which an earlier findBasicCoupon may have left sorted.
   */
  public DTCouponType findAdBonusCoupon() {
    if (coupons == null || coupons.size() == 0) {
      return null;
    }
    for (DTCouponType ct : coupons) {
      if (ct.canUse()) {
        if ("coupon_ad_bonus".equals(ct.schema)) {
          return ct;
        }
      }
    }
    
    return null;
  }
  
  /**
   * cp must be non-null. Callers cast the result by schema: a CouponBonusListWrapper for
   * coupon_basic, a String for coupon_ad_bonus, otherwise null.
   */
  public static Object parseCoupon(DTCouponType cp) {
    TZLog.d("Coupon", "JSON2CouponBean jsonRep=" + cp);
    if ("coupon_basic".equals(cp.schema)) {
      return parseBasicCredits(cp.content);
    } else if ("coupon_ad_bonus".equals(cp.schema)) {
      return parseAdBonusRate(cp.content);
    } else {
      return null;
    }
  }

  /**
   * Expects content shaped as a creditsBonus array of productId and integer bonus objects. Any
   * parse failure discards partial results, so the wrapper always ends with a non-null list.
   */
  public static CouponBonusListWrapper parseBasicCredits(String content) {
    CouponBonusListWrapper bonusListWrapper = new CouponBonusListWrapper();
    try {
      JSONObject jsonObj = new JSONObject(content);
      JSONArray jsonArray = jsonObj.getJSONArray("creditsBonus");
      ArrayList<CouponBonus> cbs = new ArrayList<CouponBonus>();
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj = jsonArray.getJSONObject(i);
        String productId = obj.getString("productId");
        int credit = obj.getInt("bonus");

        CouponBonus cb = new CouponBonus();
        cb.setProductId(productId);
        cb.setBonus(credit);

        cbs.add(cb);
      }
      bonusListWrapper.setBonusList(cbs);
    } catch (Exception e) {
      TZLog.e("CouponMgrcheckin", "JSON basic coupon errors, Exception is:" + e.toString());
      bonusListWrapper.setBonusList(new ArrayList<CouponBonus>());
    }
    return bonusListWrapper;
  }

  /**
   * Returns null on any parse error or a missing bonusRate key.
   */
  public static String parseAdBonusRate(String content) {
    try {
      JSONObject jsonObj = new JSONObject(content);
      String bonusRate = jsonObj.getString("bonusRate");
      return bonusRate;
    } catch (Throwable t) {
      TZLog.e("CouponMgrcheckin", "JSON AD coupon errors, Throwable is:" + t.toString());
    }

    return null;
  }

  public void removeCoupon(DTCouponType coupon) {
    coupons.remove(coupon);
  }

  public void scheduleTimeout(final DTCouponType couponType) {
    if (couponType == null || couponType.getCouponId() == -1) {
      return;
    }
    final Integer couponId = couponType.getCouponId();
    // fires 30 minutes before the coupon's lifetime ends
    long timeout = ((long) (couponType.lifeTime * 1000.0)) - 30 * 60 * 1000L;
    // Example: lifeTime 7200 gives 7,200,000 − 1,800,000 = 5,400,000 ms, or 90 minutes. A lifetime
    // of 1800 or less gives a zero or negative delay.
    DTTimer timer = new DTTimer(timeout, false, new DTTimer.OnTimerListener() {
      @Override
      public void onTimer(DTTimer dtTimer) {
        // Removes the coupon only from the in-memory list, not from CouponDao, before notifying
        // receivers.
        dtTimer.stopTimer();
        timeoutTimers.remove(couponId);
        removeCoupon(couponType);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.COUPON_EXPIRED));

      }
    });
    timer.startTimer();
    timeoutTimers.put(couponId, timer);
    TZLog.d("CouponMgr", "AddTimeOutList..." + "key=" + couponId);
  }

  /**
   * Copies the elements into this manager's own list, so later changes to the caller's list do not
   * affect it; null empties the list.
   */
  public void setCouponList(ArrayList<DTCouponType> coupons) {
    if (coupons != null) {
      TZLog.i("CouponMgr", "CouponMgr.setCouponList. CouponList not null, " + "list.size:" + coupons.size());
      for (DTCouponType coupon : coupons) {
        TZLog.d("CouponMgr", "CouponMgr.setCouponList.coupon.schema: " + coupon.schema);
      }
    }
    this.coupons.clear();
    if (coupons != null) {
      this.coupons.addAll(coupons);
    }
  }
  
}
