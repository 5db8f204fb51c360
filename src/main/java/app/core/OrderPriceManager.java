/*
 * Keeps the phone-number price list and its version number, caches both on the device, and answers
 * price lookups by type. At construction the version comes from shared preferences and the list
 * from a JSON file in a private app directory. A login response compares versions and may ask the
 * server for a fresh list. A successful server reply replaces the in-memory list at once, writes
 * it to the file in a background task, and only after that stores the new version. Most price
 * getters return the first entry in priceList with a matching type, and fall back to fixed numbers
 * when the list is null or has no such entry.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import app.galderia.GaldeRiaNumberManager;
import app.util.FileUtil;
import me.elrania.app.im.datatype.DTGetPhoneNumberPriceListResponse;
import me.elrania.app.im.datatype.NumberPrice;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPriceManager {

    private static final String TAG = "GaldeRiaOrderPriceManager";
    private static final String CONFIG_FILENAME = "order_price.config";
    private static final String PREFS_FILENAME = "OrderPriceConfig";

    private static final String PREFS_KEY_VERSION = "orderPricVerCode";

    private static final String JSON_KEY_PRICE_LIST = "orderPriceList";

    /**
     * Version of the cached list, or 0 when none has been stored. It is compared with the login's
     * priceVer and moves forward only after a server list has been written to the file.
     */
    public int orderPriceVer;

    /**
     * Null when no cache file exists, the file is empty, or its JSON fails to parse. The getters
     * treat null like an empty list and use their fallbacks. The whole list is replaced each time
     * and is never edited in place here.
     */
    public ArrayList<NumberPrice> priceList;

    public OrderPriceManager() {
        // Reads the stored version, then the cached list from the private file. Both go through
        // DTApplication.getInstance(), so the application context must already be available.
        loadVersionFromPrefs();
        loadPriceList();
    }

    /**
     * The JVM builds the single instance the first time this holder class is accessed, so the
     * constructor's preference and file reads run lazily and only once.
     */
    public static final class InstanceHolder {
        public static final OrderPriceManager instance = new OrderPriceManager();

        public static OrderPriceManager getInstance() {
            return instance;
        }
    }

    public static OrderPriceManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Decides whether to fetch the list again. Local version 3 and server version 5 triggers a
     * request. Versions 5 and 5, with every entry's getExtraChargeMonthsCount() equal to 0, also
     * triggers one. Versions 5 and 5 with at least one non-zero count does nothing. A null list
     * always requests, and an empty list leaves allZero true, so it requests too.
     */
    public void handleLoginPriceVersion(DTLoginResponse response) {
        int serverOrderPriceVer = response.priceVer;

        TZLog.i(TAG, "handleOrderPriceFromLogin, serverOrderPriceVer:" + serverOrderPriceVer + "; localPriceVer:" + orderPriceVer);

        if (orderPriceVer < serverOrderPriceVer || priceList == null) {
            requestPriceList();
        } else if (priceList != null) {
            // A cached list without any extra-charge month counts is refreshed from the server
            boolean allZero = true;
            for (NumberPrice price : priceList) {
                if (price.getExtraChargeMonthsCount() != 0) {
                    allZero = false;
                    break;
                }
            }
            if (allZero) {
                requestPriceList();
            }
        }
    }

    /**
     * Replaces the in-memory list with whatever the file holds, which may be null.
     */
    public void loadPriceList() {
        priceList = readPriceList();
        TZLog.d(TAG, "priceList:" + priceList);
    }

    /**
     * A missing key reads as 0, so on a device with nothing stored any positive server version is
     * newer and causes a request.
     */
    public final void loadVersionFromPrefs() {
        Context context = DTApplication.getInstance();
        SharedPreferences oldPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        orderPriceVer = oldPreferences.getInt(PREFS_KEY_VERSION, 0);
        TZLog.i(TAG, "readDeviceConfigPreference orderPriceVer = " + orderPriceVer);
    }

    /**
     * Only sends the request. priceList and orderPriceVer stay unchanged until
     * onOrderPriceListResponse is called with a reply.
     */
    public final void requestPriceList() {
        TZLog.d(TAG, "requestOrderPriceList");
        TpClient.getInstance().getPhoneNumberPriceList();
    }

    /**
     * A non-zero error code is only logged. A null or empty server list is ignored, which keeps
     * the cached list and version. Otherwise the list is swapped in right away, and the version is
     * updated later, once the file write has finished.
     */
    public void onOrderPriceListResponse(DTGetPhoneNumberPriceListResponse response) {
        TZLog.d(TAG, "onGetOrderPriceList, response:" + response.toString());

        if (response.getErrCode() == 0) {
            int serverVer = response.priceVersion;
            TZLog.d(TAG, "onGetOrderPriceList, serverOrderPriceVer:" + serverVer);

            ArrayList<NumberPrice> priceList = response.numberPriceList;
            TZLog.d(TAG, "onGetOrderPriceList, priceList:" + priceList);

            if (priceList == null || priceList.size() == 0) {
                return;
            }

            // Lookups see the new prices immediately, even before the file is written.
            this.priceList = priceList;
            // Returns null if JSON building fails. saveConfigDataAsync then drops the save and
            // orderPriceVer stays old, so a later login with a higher server version asks again.
            String json = serializePriceList(priceList);
            saveConfigDataAsync(json, serverVer);
        } else {
            TZLog.i(TAG, "onGetOrderPriceList, errorCode:" + response.getErrCode());
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * with no result reported.
     */
    public final void savePriceVersion() {
        Context context = DTApplication.getInstance();
        TZLog.i(TAG, "saveOrderPricePreference orderPriceVer = " + orderPriceVer);
        SharedPreferences preference = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(PREFS_KEY_VERSION, orderPriceVer);
        editor.apply();
    }

    /**
     * A null or empty string returns before any work, so neither the file nor the version changes.
     */
    public final void saveConfigDataAsync(final String jsonData, final int priceVersion) {
        TZLog.d(TAG, "saveVoipConfigData");

        if (jsonData == null || jsonData.isEmpty()) {
            return;
        }

        TZLog.d(TAG, "saveVoipConfigData, jsonData:" + jsonData);

        // The version is stored only after the price list file has been written
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileUtil.writeStringToFile(jsonData, getConfigFilePath());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onPostExecute runs on the main thread after doInBackground returns, so the field
                // and the stored preference are updated together only after the write step.
                OrderPriceManager.this.setPriceVersion(priceVersion);
                OrderPriceManager.this.savePriceVersion();
            }
        }.execute();
    }

    public void setPriceVersion(int version) {
        orderPriceVer = version;
    }

    /**
     * Produces an object whose orderPriceList array holds, for each item, the string from
     * toJson(). Each is stored as a JSON string, not a nested object. Items whose toJson() is null
     * are left out. Returns null on JSONException.
     */
    public final String serializePriceList(ArrayList<NumberPrice> priceList) {
        JSONObject rootJSONObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (NumberPrice item : priceList) {
                String json = item.toJson();
                if (json != null) {
                    jsonArray.put(json);
                }
            }
            rootJSONObject.put(JSON_KEY_PRICE_LIST, jsonArray);
            return rootJSONObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null rather than a partial list when the file is missing or empty, when the key is
     * absent, or when an element is not a string or a NumberPrice cannot be built, because every
     * exception is caught. An empty array yields an empty list.
     */
    public final ArrayList<NumberPrice> readPriceList() {
        TZLog.d(TAG, "readOrderPriceInfo");

        File configFile = new File(getConfigFilePath());
        if (!configFile.exists()) {
            return null;
        }

        String jsonData = FileUtil.readFileToString(configFile);
        if (jsonData == null || jsonData.isEmpty()) {
            return null;
        }

        TZLog.d(TAG, "readOrderPriceInfo, read jsonData:" + jsonData);

        ArrayList<NumberPrice> priceList = new ArrayList<NumberPrice>();
        try {
            JSONObject rootJsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = rootJsonObject.getJSONArray(JSON_KEY_PRICE_LIST);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // The cast matches serializePriceList, which writes each entry as a string.
                String jsonItem = (String) jsonArray.get(i);
                NumberPrice item = new NumberPrice(jsonItem);
                priceList.add(item);
            }
        } catch (Exception e) {
            TZLog.d(TAG, "readOrderPriceInfo exception e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            priceList = null;
        }
        return priceList;
    }

    /**
     * getDir creates the private order_price directory if it does not exist, so only the file
     * itself can be missing.
     */
    public final String getConfigFilePath() {
        DTApplication application = DTApplication.getInstance();
        return application.getDir("order_price", Context.MODE_PRIVATE).getAbsolutePath() + "/" + CONFIG_FILENAME;
    }

    /**
     * A null item gives 0. Otherwise the item is mapped to a price type and looked up, so a type
     * with no entry ends in getPriceByType's fallback.
     */
    public int getPriceForGaldeRiaItem(GaldeRiaItemOfMine item) {
        if (item == null) {
            return 0;
        }
        int priceType = getPriceTypeForItem(item);
        return getPriceByType(priceType);
    }

    public int getExtraChargeMonthsCountForItem(GaldeRiaItemOfMine item) {
        if (item == null) {
            return 0;
        }
        int priceType = getPriceTypeForItem(item);
        return getExtraChargeMonthsCount(priceType);
    }

    public int getExtraChargeMonthsPriceForItem(GaldeRiaItemOfMine item) {
        if (item == null) {
            return 0;
        }
        int priceType = getPriceTypeForItem(item);
        return getExtraChargeMonthsPrice(priceType);
    }

    /**
     * Type 5 is the default for any pay type not listed, and for any phone type not listed under
     * pay type 2. For example, pay type 2 with a package whose phone type is 3 gives 6, pay type 3
     * gives 4, and pay type 4 gives 5. A null service id becomes an empty string before the
     * phone-type lookup.
     */
    public final int getPriceTypeForItem(GaldeRiaItemOfMine item) {
        int payType = item.getPayType();
        int priceType = 5;
        if (payType == 2) {
            String serviceId = item.getPackageServiceId();
            if (serviceId == null) {
                serviceId = "";
            }

            int phoneType = GaldeRiaNumberManager.getInstance().getPhoneTypeForPackageId(serviceId);
            if (phoneType == 2) {
                priceType = 5;
            } else if (phoneType == 3) {
                priceType = 6;
            } else if (phoneType == 10) {
                priceType = 12;
            } else if (phoneType == 5) {
                priceType = 11;
            } else if (phoneType == 9) {
                priceType = 10;
            } else if (phoneType == 6) {
                priceType = 8;
            } else if (phoneType == 7) {
                priceType = 9;
            } else if (phoneType == 8) {
                priceType = 7;
            }
        } else if (payType == 3) {
            priceType = 4;
        } else if (payType == 1) {
            priceType = 13;
        } else if (payType == 5) {
            priceType = 2;
        } else if (payType == 6) {
            priceType = 3;
        }

        return priceType;
    }

    /**
     * days is shifted by one before matching, so days=0 matches a type-1 entry whose inclusive
     * start..end range contains 1, and the first such entry wins. The fallback gives 100 for
     * shifted values 1 to 3, 300 for 4 to 10, and 500 otherwise. So days=2 (shifted 3) gives 100,
     * days=3 gives 300, and negative days give 500.
     */
    public int getPriceForDays(int days) {
        days += 1;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 1 &&
                        item.start <= days && days <= item.end) {
                    return item.price;
                }
            }
        }
        if (1 <= days && days <= 3) {
            return 100;
        }
        if (4 <= days && days <= 10) {
            return 300;
        }
        return 500;
    }

    /**
     * Adds the first type-2 price to the day price, or adds 150 if there is none. With no list,
     * days=5 is shifted to 6, which gives 300 + 150 = 450.
     */
    public int getTotalPriceForDays(int days) {
        int totalPrice = getPriceForDays(days);
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 2) {
                    return totalPrice + item.price;
                }
            }
        }
        return totalPrice + 150;
    }

    /**
     * Falls back to 150 here, while getPriceByType(2) falls back to 250, so the two results differ
     * when no type-2 entry exists.
     */
    public int getPriceType2() {
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 2) {
                    return item.price;
                }
            }
        }
        return 150;
    }

    /**
     * Type-3 entries priced 0 are skipped and the search continues, so a zero price from the
     * server still yields 750 unless a later non-zero entry exists.
     */
    public int getPriceType3() {
        int result = 750;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 3 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Unlike types 3 and 7 to 12, a stored price of 0 is returned as it is.
     */
    public int getPriceType5() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 5) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first type-6 price, 0 included, or 60 by default.
     */
    public int getPriceType6() {
        int result = 60;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 6) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Skips zero-priced type-7 entries, with a fallback of 50.
     */
    public int getPriceType7() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 7 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Same rule as type 7: zero prices are skipped, fallback 50.
     */
    public int getPriceType8() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 8 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    public int getPriceType9() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 9 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    public int getPriceType10() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 10 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Zero prices are skipped, fallback 50.
     */
    public int getPriceType11() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 11 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Zero prices are skipped, fallback 60.
     */
    public int getPriceType12() {
        int result = 60;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 12 && item.price != 0) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first type-14 price, 0 included, or 50.
     */
    public int getPriceType14() {
        int result = 50;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == 14) {
                    return item.price;
                }
            }
        }
        return result;
    }

    /**
     * Unlike several per-type getters, a matching entry's price is returned even when it is 0.
     * With no match, type 13 gives 10 and type 3 gives 750. Type 4, which has no branch, gives
     * 100.
     */
    public int getPriceByType(int priceType) {
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == priceType) {
                    return item.price;
                }
            }
        }
        // Fallback prices when the server list has no entry for the type
        int price;
        if (priceType == 1) {
            price = 100;
        } else if (priceType == 2) {
            price = 250;
        } else if (priceType == 2) {
            price = 250;
        } else if (priceType == 3) {
            price = 750;
        } else if (priceType == 5) {
            price = 50;
        } else if (priceType == 6) {
            price = 60;
        } else if (priceType == 7) {
            price = 50;
        } else if (priceType == 8) {
            price = 50;
        } else if (priceType == 9) {
            price = 50;
        } else if (priceType == 10) {
            price = 50;
        } else if (priceType == 11) {
            price = 50;
        } else if (priceType == 12) {
            price = 60;
        } else if (priceType == 13) {
            price = 10;
        } else if (priceType == 14) {
            price = 50;
        } else {
            price = 100;
        }
        return price;
    }

    /**
     * Defaults to 12 months. The first entry of the type supplies its count even when that count
     * is 0, which is the case handleLoginPriceVersion checks for.
     */
    public int getExtraChargeMonthsCount(int priceType) {
        int extraChargeMonthsCount = 12;
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == priceType) {
                    extraChargeMonthsCount = item.extraChargeMonthsCount;
                    break;
                }
            }
        }
        return extraChargeMonthsCount;
    }

    /**
     * The first entry of the type supplies its extraChargeMonthsPrice, 0 included. Without one,
     * types 4 and 13 give 100, types 6 and 12 give 600, and every other type gives 500.
     */
    public int getExtraChargeMonthsPrice(int priceType) {
        if (priceList != null) {
            for (NumberPrice item : priceList) {
                if (item.priceType == priceType) {
                    return item.extraChargeMonthsPrice;
                }
            }
        }
        // Fallback extra-charge prices when the server list has no entry for the type
        int price;
        if (priceType == 4) {
            price = 100;
        } else if (priceType == 5) {
            price = 500;
        } else if (priceType == 6) {
            price = 600;
        } else if (priceType == 7) {
            price = 500;
        } else if (priceType == 8) {
            price = 500;
        } else if (priceType == 9) {
            price = 500;
        } else if (priceType == 10) {
            price = 500;
        } else if (priceType == 11) {
            price = 500;
        } else if (priceType == 12) {
            price = 600;
        } else if (priceType == 13) {
            price = 100;
        } else {
            price = 500;
        }
        return price;
    }

    /**
     * Static forwarder to the given manager's instance method. A null argument throws
     * NullPointerException.
     */
    public static String getConfigPath(OrderPriceManager orderPriceManager) {
        return orderPriceManager.getConfigFilePath();
    }

    /**
     * Stores the manager's current orderPriceVer without changing it, so callers must set the
     * version first.
     */
    public static void persistPriceVersion(OrderPriceManager orderPriceManager) {
        orderPriceManager.savePriceVersion();
    }
}
