/*
 * Keeps purchase records in a local SQLite file with payment, coupon and card tables, though only
 * the payment table has rows added, changed or read here. The tables are created in the
 * constructor, so the lazily built singleton from getInstance is usable at once. Inserts, state
 * updates, pending marks and deletes are posted to DbWriteThread and return before they run, while
 * the query methods and clearAll run on the caller's thread. loadBillingInfo ties these together:
 * it reads every payment row, deletes overdue type-0 rows, then hands the rest to BillingManager
 * on the main thread and broadcasts that loading finished.
 */
package app.billing2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;

import app.callhistory.db.DbWriteThread;
import app.util.BroadcastActions;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class BillingDatabase extends SQLiteOpenHelper{

    private final static String TAG = "BillingDB";

    public static final String Database_Name = "billing.db";

    public static final String Coupon_Table = "coupon";

    public static final String Payment_Table = "payment";

    public static final String Credit_Card_Info_Table = "creditCardInfo";

    public BillingDatabase(Context context) {
        // Version 1 is passed and onCreate and onUpgrade are empty, so the schema lives only in
        // the CREATE TABLE IF NOT EXISTS statements below; they run on every construction and do
        // nothing once the tables exist.
        super(context, Database_Name, null, 1);
        SQLiteDatabase db = getWritableDatabase();
        // Reserved columns carry data: reserved1 the temp JSON action, reserved2 the "pending"
        // mark, reserved3 the purchase state string, reserved4 a response code and reserved5 the
        // purchase signature, as the insert, update and cursor code below use them.
        String creatPaymentTab = "create table if not exists "+Payment_Table+" (_id integer primary key autoincrement not null," +
                "payment_id text,productId text,quantity integer,payment_info text,orderCreateTime long,payment_type integer,"
                + "coupon_id integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text)";
        db.execSQL(creatPaymentTab);
        // With unique(couponId) on conflict IGNORE, inserting a second row with an existing
        // couponId is skipped without error and the first row is kept.
        String createCouponTab = "create table if not exists "+Coupon_Table+" (_id integer primary key autoincrement not null,"
                + "couponId integer,type integer,priority integer,lifeTime REAL,schema text,content text,"
                + "useNum integer,resetNum integer,getTimeLong long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,"
                + "reserved5 text,unique(couponId) on conflict IGNORE )";
        db.execSQL(createCouponTab);
        String createCouponIndex = "CREATE INDEX if not exists index_coupon ON "+Coupon_Table+" (couponId)";
        db.execSQL(createCouponIndex);
        String creditCardInfoTab = "create table if not exists "+Credit_Card_Info_Table+" (_id integer primary key autoincrement not null," +
                "cardNumber text,cardholderName text,cardholderAddress text,postCode text,cardCity text,cardCountry text,reserved1 text," +
                "reserved2 text,reserved3 text,reserved4 text,reserved5 text)";
        db.execSQL(creditCardInfoTab);
    }

    public static BillingDatabase instance;

    /**
     * Creates the helper on first call with the application's base context, which also creates the
     * tables; later calls return the same object.
     */
    public static BillingDatabase getInstance(){
        if(instance == null){
            synchronized (BillingDatabase.class){
                instance =  new BillingDatabase(DTApplication.getInstance().getBaseContext());
            }
        }
        return instance;
    }

    public SQLiteDatabase getDatabase(){
        return this.getWritableDatabase();
    }

    /**
     * Returns at once and writes the row later on DbWriteThread; reserved2, reserved4 and
     * reserved5 are left empty, so a new row is neither pending nor signed until markPending or
     * updatePurchaseInfo changes it.
     */
    public void insertBillingInfo(final BillingInfo billingInfo) {
        if (billingInfo == null) {
            TZLog.e(TAG, "BillingInfo is null");
            return;
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "insert "+billingInfo.getPaymentId() +" paypmentType = "+billingInfo.getPaymentType());
                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("payment_id", billingInfo.getPaymentId());
                values.put("payment_info", billingInfo.getPaymentInfo());
                values.put("payment_type", billingInfo.getPaymentType());
                values.put("productId", billingInfo.getProductId());
                values.put("quantity", billingInfo.getQuantity());
                values.put("coupon_id", billingInfo.getCouponId());
                values.put("orderCreateTime", billingInfo.getOrderCreateTime());
                values.put("reserved1", billingInfo.getTempJsonAction());
                values.put("reserved3", billingInfo.getPurchaseState());
                // payment_id has no unique constraint, so inserting the same payment twice gives
                // two rows, and later updates and deletes by payment_id touch both.
                db.insert(Payment_Table, null, values);
            }
        });

    }


    /**
     * The read, the split and the delete calls all run on DbWriteThread; only the hand-over to
     * BillingManager and the broadcast are moved to the main thread.
     */
    public void loadBillingInfo() {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d(TAG, "Begin readBillingInfoData");

                ArrayList<BillingInfo> validVec = new ArrayList<>();
                ArrayList<String> consumedVec = new ArrayList<>();

                ArrayList<BillingInfo> billingInfoVec = queryAllBillingInfo();

                for (BillingInfo info : billingInfoVec) {
                    // Only type 0 rows expire: a type 0 row created 21 days ago goes to
                    // consumedVec, while a type 2 row of the same age stays in validVec.
                    if (info.getPaymentType() == 0 && checkOverdue(info.getOrderCreateTime())) {
                        TZLog.i(TAG, "pending data more than 20 days " + info.getPaymentId());
                        consumedVec.add(info.getPaymentId());
                    } else {
                        validVec.add(info);
                    }
                }

                // delete records of payment type 0 older than 20 days
                if (consumedVec.size() > 0) {
                    TZLog.i(TAG, "delete pending paypal billing info record size=" + consumedVec.size());

                    for (String id : consumedVec) {
                        // Each delete is posted as its own task, so removal happens after this
                        // read; the rows are already kept out of validVec either way.
                        deletePaymentById(id);
                    }
                }

                TZLog.i(TAG, "readBillingInfoData total BillingInfo size = " + validVec.size());
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        BillingManager.getInstance().addBillingInfos(validVec);
                        // The broadcast follows addBillingInfos in the same main-thread task, so
                        // the records are handed over before listeners are notified.
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_BILLING_INFO_LOADED));
                    }
                });
            }
        });

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The three mark methods store "consumed", "purchased" or "subs_purchased" in reserved3, the
     * values getConsumed, getPurchased and getSubsPurchased query for.
     */
    public void markConsumed(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "consumed");
    }

    public void markPurchased(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "purchased");
    }

    public void markSubsPurchased(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "subs_purchased");

    }

    /**
     * A null or empty paymentId is ignored, and nothing is written when the purchase's original
     * JSON is null. Otherwise payment_info, the reserved3 state and the reserved5 signature are
     * updated on rows with this payment_id, and when none match a new row is inserted with
     * payment_type 2, the type queryByState filters on.
     */
    public final void updatePurchaseInfo(final String paymentId, final Purchase purchase, final String state) {
        TZLog.i(TAG, "updateGPPurchaseInfoToDB, state:" +state);
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (paymentId == null || paymentId.isEmpty()) {
                    return;
                }

                SQLiteDatabase db = getWritableDatabase();
                String whereClause = "payment_id=? ";
                String[] whereArgs = { paymentId };

                ContentValues values = new ContentValues();
                String value = purchase.getOriginalJson();
                TZLog.d(TAG, "updateGPPurchaseInfoToDB, jsonStr:" +value);
                if (value != null) {
                    values.put("payment_info", value);
                    values.put("reserved3", state);
                    values.put("reserved5", purchase.getSignature());
                    // raw is the number of rows changed; 0 means no row had this payment_id.
                    int raw = db.update(Payment_Table, values, whereClause, whereArgs);
                    TZLog.i(TAG, "updateGPPurchaseInfoToDB, raw:" +raw);
                    if (raw == 0) {
                        // For example, markPurchased for an id never passed to insertBillingInfo
                        // creates a type 2 row with state "purchased" and no productId or
                        // quantity, which getPurchased then returns.
                        values.put("payment_id", paymentId);
                        values.put("payment_type", 2);
                        values.put("reserved5", purchase.getSignature());
                        db.insert(Payment_Table, null, values);
                    }
                }
            }
        });
    }

    /**
     * Sets reserved2 to "pending" on matching rows, which queryAllBillingInfo turns into
     * setPending(true); unlike updatePurchaseInfo, no row is created when none match.
     */
    public void markPending(String paymentId) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (paymentId == null || paymentId.isEmpty()) {
                    return;
                }

                TZLog.i(TAG, "updatePaymentToPendingState  paymentId = "+paymentId);

                SQLiteDatabase db = getWritableDatabase();
                String whereClause = "payment_id=? ";
                String[] whereArgs = { paymentId };

                ContentValues values = new ContentValues();
                values.put("reserved2", "pending");

                db.update(Payment_Table, values, whereClause, whereArgs);
            }
        });

    }

    /**
     * The limit is 20*24*60*60*1000 = 1,728,000,000 ms, which still fits in an int. A createTime
     * of 0 counts as overdue, and a createTime in the future gives a negative gap and never does.
     */
    public final boolean checkOverdue(long createTime) {
        long gap = System.currentTimeMillis() - createTime;
        if (gap > 20 * 24 * 60 * 60 * 1000) {//20天
            TZLog.i(TAG, "checkPaypalOdertimeMorethan20Days more than 20 days of pending");
            return true;
        }

        return false;
    }


    /**
     * Runs synchronously on the calling thread rather than on DbWriteThread, emptying all three
     * tables while keeping the tables themselves.
     */
    public void clearAll() {
        SQLiteDatabase db = getDatabase();
        db.delete(Payment_Table, null, null);
        db.delete(Coupon_Table, null, null);
        db.delete(Credit_Card_Info_Table, null, null);
    }

    //删除一条purchase数据
    public int deletePaymentById(final String paymentId) {
        // The delete runs later on DbWriteThread, so the returned 0 carries no row count; the real
        // count is only logged.
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (paymentId == null || paymentId.isEmpty()) {
                    return;
                }

                TZLog.i(TAG, "deletePaymentByPaymentId "+paymentId);
                SQLiteDatabase db = getWritableDatabase();
                String whereClause = "payment_id=? ";
                String[] whereArgs = { paymentId };
                int ret = db.delete(Payment_Table, whereClause, whereArgs);
                TZLog.i(TAG, "deletePaymentByPaymentId:" +ret);
            }
        });
        return 0;
    }

    /**
     * Reads the row at the cursor's current position, including reserved4 as the response code;
     * reserved2 is not read, so records from queryByState never have pending set.
     */
    public final BillingInfo cursorToBillingInfo(Cursor cursor) {
        int paymentType = cursor.getInt(cursor.getColumnIndex("payment_type"));
        String paymentId = cursor.getString(cursor.getColumnIndex("payment_id"));
        String paymentInfo=cursor.getString(cursor.getColumnIndex("payment_info"));
        int quantity =cursor.getInt(cursor.getColumnIndex("quantity"));
        int couponId =cursor.getInt(cursor.getColumnIndex("coupon_id"));
        String productId = cursor.getString(cursor.getColumnIndex("productId"));
        long orderCreateTime = cursor.getLong(cursor.getColumnIndex("orderCreateTime"));
        String tempJsonAction = cursor.getString(cursor.getColumnIndex("reserved1"));
        String purchaseState = cursor.getString(cursor.getColumnIndex("reserved3"));
        int responseCode = cursor.getInt(cursor.getColumnIndex("reserved4"));
        String purchaseSignature = cursor.getString(cursor.getColumnIndex("reserved5"));

        BillingInfo billingInfo = new BillingInfo(paymentId, paymentInfo, paymentType, productId, quantity, tempJsonAction);
        billingInfo.setOrderCreateTime(orderCreateTime);
        billingInfo.setCouponId(couponId);
        billingInfo.setPurchaseState(purchaseState);
        billingInfo.setResponseCode(responseCode);
        billingInfo.setGpPurchaseSignature(purchaseSignature);
        return billingInfo;
    }

    /**
     * Reads every payment row on the calling thread, unfiltered and unordered. It reads reserved2
     * into the pending flag but, unlike cursorToBillingInfo, leaves responseCode at its default.
     */
    public ArrayList<BillingInfo> queryAllBillingInfo() {
        ArrayList<BillingInfo> billingInfoArrayList = new ArrayList<BillingInfo>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectSql = "select * from "+Payment_Table;
        Cursor cursor = db.rawQuery(selectSql, null);
        if (cursor != null){
            while (cursor.moveToNext()){
                int paymentType = cursor.getInt(cursor.getColumnIndex("payment_type"));
                String paymentId = cursor.getString(cursor.getColumnIndex("payment_id"));
                String paymentInfo=cursor.getString(cursor.getColumnIndex("payment_info"));
                int quantity =cursor.getInt(cursor.getColumnIndex("quantity"));
                int couponId =cursor.getInt(cursor.getColumnIndex("coupon_id"));
                String productId = cursor.getString(cursor.getColumnIndex("productId"));
                long orderCreateTime = cursor.getLong(cursor.getColumnIndex("orderCreateTime"));
                String tempJsonAction = cursor.getString(cursor.getColumnIndex("reserved1"));
                String pendingState = cursor.getString(cursor.getColumnIndex("reserved2"));
                String purchaseState = cursor.getString(cursor.getColumnIndex("reserved3"));
                String purchaseSignature = cursor.getString(cursor.getColumnIndex("reserved5"));
                BillingInfo billingInfo = new BillingInfo(paymentId, paymentInfo, paymentType, productId, quantity,tempJsonAction);
                billingInfo.setOrderCreateTime(orderCreateTime);
                billingInfo.setCouponId(couponId);
                billingInfo.setPurchaseState(purchaseState);
                billingInfo.setGpPurchaseSignature(purchaseSignature);
                
                // Comparing from the literal side handles a NULL reserved2, which getString
                // returns as null.
                if ("pending".equals(pendingState)) {
                    billingInfo.setPending(true);
                }
                
                billingInfoArrayList.add(billingInfo);
            }
            cursor.close();
        }
        return billingInfoArrayList ;
    }

    public ArrayList<BillingInfo> getConsumed() {
        return queryByState("consumed");
    }

    public ArrayList<BillingInfo> getPurchased() {
        return queryByState("purchased");
    }

    public ArrayList<BillingInfo> getInit() {
        return queryByState("init");
    }

    /**
     * Only payment_type 2 rows are returned. A non-null state appends "and reserved3=?", so
     * queryByState("purchased") runs with args {"2", "purchased"}, while null returns every type 2
     * row whatever its state.
     */
    public final ArrayList<BillingInfo> queryByState(String state) {
        ArrayList<BillingInfo> billingInfoVec = new ArrayList<BillingInfo>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectSql = "select * from "+Payment_Table+ " where payment_type=? ";
        String[] args = {"2"};
        if (state != null) {
            selectSql += "and reserved3=?";
            String[] argtmp = new String[2];
            argtmp[0] = "2";
            argtmp[1] = state;
            args = argtmp;
        }
        Cursor cursor = db.rawQuery(selectSql, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BillingInfo billingInfo = cursorToBillingInfo(cursor);
                billingInfoVec.add(billingInfo);
            }
            cursor.close();
        }
        return billingInfoVec ;
    }

    public ArrayList<BillingInfo> getConsumedRecords() {
        return queryByState("consumed");
    }

    public ArrayList<BillingInfo> getSubsPurchased() {
        return queryByState("subs_purchased");
    }
}
