/*
 * Keeps a SQLite database, billing.db, with one table of top-up charge records (inteCharge) and
 * one of promotions (inte_prom). getInstance hands out one shared helper built on the application
 * context. Charges are stored with their customer and product serialized as JSON text and rebuilt
 * by loadCharges. Promotions map column for column through promotionToValues and
 * cursorToPromotion. The save methods post a task to DbWriteThread that replaces a table's whole
 * contents, while the load methods query on the caller's thread.
 */
package app.billing3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.callhistory.db.DbWriteThread;

import java.util.ArrayList;

import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class BillingDatabase extends SQLiteOpenHelper  {

    /**
     * Shared helper created lazily by getInstance.
     */
    public static BillingDatabase instance;

    public BillingDatabase(Context context) {
        super(context, "billing.db", null, 1);
        // Opening the writable database creates the file if needed. Because onCreate is empty, the
        // tables are created here on every construction, and the create-if-not-exists statements
        // keep a repeat run harmless.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("create table if not exists inteCharge (_id integer primary key autoincrement not null,"
                + "transaction_id text,"
                + "customer_info text,"
                + "product_info text,"
                + "create_time long,"
                + "pay_time long,"
                + "pending_time long,"
                + "status integer,"
                + "topup_type integer,"
                + "pay_type integer,"
                + "commission text,"
                + "last4_figure text,"
                + "reserved1 text,"
                + "reserved2 text,"
                + "reserved3 text,"
                + "reserved4 text,"
                + "reserved5 text)");
        db.execSQL("create table if not exists inte_prom (_id integer primary key autoincrement not null,"
                + "promotion_id text,"
                + "title text,"
                + "title_type integer,"
                + "title_bonus integer,"
                + "description text,"
                + "iso_country_code text,"
                + "carrier text,"
                + "platform_id integer,"
                + "date_from long,"
                + "date_to long,"
                + "amount_from long,"
                + "amount_to long,"
                + "reserved1 text,"
                + "reserved2 text,"
                + "reserved3 text,"
                + "reserved4 text,"
                + "reserved5 text)");
    }

    /**
     * Returns the shared helper, constructing it from the application's base context when none
     * exists yet.
     */
    public static BillingDatabase getInstance() {
        if (instance == null) {
            synchronized (BillingDatabase.class) {
                instance = new BillingDatabase(DTApplication.getInstance().getBaseContext());
            }
        }
        return instance;
    }

    /**
     * Left empty because the tables are created in the constructor instead.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * The version passed to the constructor is always 1, so schema changes depend only on the
     * create-if-not-exists statements in the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Calls toJsonString on getCustomer() and getProduct(), so both must be non-null. _id is left
     * for SQLite to assign, and the reserved columns are never filled.
     */
    public ContentValues chargeToValues(InteTopupChargeModel charge) {
        ContentValues values = new ContentValues();
        values.put("transaction_id", charge.transactionId);
        values.put("customer_info", charge.getCustomer().toJsonString());
        values.put("product_info", charge.getProduct().toJsonString());
        values.put("create_time", charge.createTime);
        values.put("pay_time", charge.payTime);
        values.put("pending_time", charge.pendingTime);
        values.put("status", charge.status);
        values.put("topup_type", charge.topupType);
        values.put("pay_type", charge.getPayType());
        // loadCharges reads this column back with getDouble.
        values.put("commission", charge.commission);
        values.put("last4_figure", charge.cardLast4Figure);
        return values;
    }

    public ContentValues promotionToValues(InteTopupPromotion promotion) {
        ContentValues values = new ContentValues();
        values.put("promotion_id", promotion.getPromotionId());
        values.put("title", promotion.getTitle());
        values.put("title_type", promotion.getTitleType());
        values.put("title_bonus", promotion.getTitleBonusnumber());
        values.put("description", promotion.getDescription());
        values.put("iso_country_code", promotion.getIsoCountryCode());
        values.put("carrier", promotion.getCarrier());
        values.put("platform_id", promotion.getPlatformId());
        values.put("date_from", promotion.getDateFrom());
        values.put("date_to", promotion.getDateTo());
        values.put("amount_from", promotion.getAmountFrom());
        values.put("amount_to", promotion.getAmountTo());
        return values;
    }

    /**
     * Expects the cursor to be positioned on an inte_prom row. Each field is looked up by column
     * name, so the column order in the table does not matter.
     */
    public InteTopupPromotion cursorToPromotion(Cursor cursor) {
        InteTopupPromotion promotion = new InteTopupPromotion();
        promotion.setPromotionId(cursor.getString(cursor.getColumnIndex("promotion_id")));
        promotion.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        promotion.setTitleType(cursor.getInt(cursor.getColumnIndex("title_type")));
        promotion.setTitleBonusnumber(cursor.getInt(cursor.getColumnIndex("title_bonus")));
        promotion.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        promotion.setIsoCountryCode(cursor.getString(cursor.getColumnIndex("iso_country_code")));
        promotion.setCarrier(cursor.getString(cursor.getColumnIndex("carrier")));
        promotion.setPlatformId(cursor.getString(cursor.getColumnIndex("platform_id")));
        promotion.setDateFrom(cursor.getLong(cursor.getColumnIndex("date_from")));
        promotion.setDateTo(cursor.getLong(cursor.getColumnIndex("date_to")));
        promotion.setAmountFrom(cursor.getLong(cursor.getColumnIndex("amount_from")));
        promotion.setAmountTo(cursor.getLong(cursor.getColumnIndex("amount_to")));
        return promotion;
    }

    /**
     * Reads every row of inteCharge with no filter or ordering. Because it runs on the caller's
     * thread, it can miss a saveCharges task that is still queued.
     */
    public ArrayList<InteTopupChargeModel> loadCharges() {
        ArrayList<InteTopupChargeModel> charges = new ArrayList<>();
        SQLiteDatabase writableDb = getWritableDatabase();
        Cursor cursor = writableDb.query("inteCharge", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String transactionId = cursor.getString(cursor.getColumnIndex("transaction_id"));
                String infoCustomerStr = cursor.getString(cursor.getColumnIndex("customer_info"));
                String productInfoStr = cursor.getString(cursor.getColumnIndex("product_info"));
                long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                long payTime = cursor.getLong(cursor.getColumnIndex("pay_time"));
                long pendingTime = cursor.getLong(cursor.getColumnIndex("pending_time"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int topupType = cursor.getInt(cursor.getColumnIndex("topup_type"));
                int payType = cursor.getInt(cursor.getColumnIndex("pay_type"));
                double commission = cursor.getDouble(cursor.getColumnIndex("commission"));
                String last4Figure = cursor.getString(cursor.getColumnIndex("last4_figure"));
                InteTopupCustomer customer = InteTopupCustomer.fromJsonString(infoCustomerStr);
                InteTopupProduct product = InteTopupProduct.fromJsonStr(productInfoStr);
                // A row whose customer or product JSON does not parse back to an object is skipped
                // without any error, so the result can hold fewer charges than the table has rows.
                if (customer == null || product == null) {
                    continue;
                }
                InteTopupChargeModel charge = new InteTopupChargeModel();
                charge.transactionId = transactionId;
                charge.customer = customer;
                charge.product = product;
                charge.createTime = createTime;
                charge.payTime = payTime;
                charge.pendingTime = pendingTime;
                charge.status = status;
                charge.topupType = topupType;
                charge.payType = payType;
                charge.commission = commission;
                charge.cardLast4Figure = last4Figure;

                charges.add(charge);
            }
            // Closed only after the loop has consumed every row.
            cursor.close();
        }
        return charges;
    }

    /**
     * Returns every promotion row unfiltered, converted through cursorToPromotion.
     */
    public ArrayList<InteTopupPromotion> loadPromotions() {
        ArrayList<InteTopupPromotion> promotions = new ArrayList<>();
        SQLiteDatabase writableDb = getWritableDatabase();
        Cursor cursor = writableDb.query("inte_prom", null, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                InteTopupPromotion promotion = cursorToPromotion(cursor);
                promotions.add(promotion);
            }
            cursor.close();
        }
        return promotions;
    }

    /**
     * A null list does nothing. An empty list still clears the table, because the task deletes
     * before inserting. The list is read when the task runs, not when this returns.
     */
    public void saveCharges(final ArrayList<InteTopupChargeModel> charges) {
        if (charges == null) {
            return;
        }
        TZLog.d("InteTopupChargeDB", "updateInteChargeHistoryToDB");
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase writableDb = getWritableDatabase();
                // Deleting all rows first makes the table mirror the given list. Duplicate entries
                // in the list become duplicate rows.
                writableDb.delete("inteCharge", null, null);
                for (InteTopupChargeModel chargeModel : charges) {
                    writableDb.insert("inteCharge", null, chargeToValues(chargeModel));
                }
            }
        });
    }

    public void savePromotions(final ArrayList<InteTopupPromotion> promotions) {
        // Unlike saveCharges, an empty list also returns early, so the stored promotions are kept
        // instead of cleared.
        if (promotions == null || promotions.size() == 0) {
            return;
        }
        TZLog.d("InteTopupChargeDB", "updateInteChargeHistoryToDB");
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase writableDb = getWritableDatabase();
                // Replaces the whole promotion table with the given list, as saveCharges does for
                // charges.
                writableDb.delete("inte_prom", null, null);
                for (InteTopupPromotion promotion : promotions) {
                    writableDb.insert("inte_prom", null, promotionToValues(promotion));
                }
            }
        });
    }
}
