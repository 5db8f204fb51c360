/*
 * Stores phone-number plans, international plans and coupons in local SQLite tables and reads them
 * back as model objects. The three save methods only post a Runnable to DbWriteThread, so their
 * rows exist once that runnable has run; every other method queries or deletes directly on the
 * calling thread. Both plan saves replace their whole table with the given list, while a coupon
 * save updates or inserts one row keyed by plan_id. Readers turn rows into models with
 * PhoneNumberPlan.fromDBCursor, InternationalPlan.fromCursor and Coupon.fromCursor, using the
 * column arrays in ColumnNames, so those arrays and the factory methods must agree on column
 * order.
 */
package app.telos.plan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.ColumnNames;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanDao {

    /**
     * A null list is ignored and leaves the table as it is; an empty list clears the table,
     * because the delete still runs.
     */
    public static void savePhoneNumberPlans(final List<PhoneNumberPlan> planList) {
        if (planList == null) {
            return;
        }
        // Holds the same list object, not a copy, so the write sees whatever the list contains
        // when the runnable runs rather than when this method was called.
        final List<PhoneNumberPlan> finalPlans = planList;
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                // Clears every row first so the table matches the given list exactly; this delete
                // runs before the transaction begins.
                db.delete("private_phone_plan", null, null);

                // The inserts run in one transaction and are committed together.
                db.beginTransaction();
                ContentValues values = null;
                for (PhoneNumberPlan plan : finalPlans) {
                    values = new ContentValues();
                    values.put("plan_id", plan.getPlanId());
                    values.put("product_id", plan.getProductId());
                    values.put("plan_type", plan.getType());
                    values.put("plan_name", plan.getPlanName());
                    values.put("plan_desc", plan.getPlanDesc());
                    values.put("phone_number", plan.getPhoneNumber());
                    values.put("country_code", plan.getCountryCode());
                    values.put("iso_country_code", plan.getIsoCountryCode());
                    values.put("target_title", plan.getTargetTitle());
                    values.put("target_url", plan.getTargetUrl());
                    values.put("excluded_area", plan.getExcludedArea());
                    values.put("total_minutes", plan.getTotalMinutes());
                    values.put("used_minutes_in", plan.getUsedMinutesIn());
                    values.put("used_minutes_out", plan.getUsedMinutesOut());
                    values.put("total_texts", plan.getTotalTexts());
                    values.put("used_texts_in", plan.getUsedTextsIn());
                    values.put("used_texts_out", plan.getUsedTextsOut());
                    values.put("expiration", plan.getExpiration());
                    values.put("price", plan.getPrice());
                    values.put("price_type", plan.getPriceType());
                    values.put("period", plan.getPeriod());
                    values.put("period_type", plan.getPeriodType());
                    values.put("start_time", plan.getStartTime());
                    values.put("end_time", plan.getEndTime());
                    values.put("buf_expire_time", plan.getBufExpireTime());
                    values.put("status", plan.getStatus());
                    values.put("payment_type", plan.getPaymentType());
                    values.put("subscription_receipt", plan.getSubscriptionReceipt());
                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
                    // row is dropped and the loop goes on.
                    db.insert("private_phone_plan", null, values);
                }
                // Marking success before endTransaction makes it commit; without this call
                // endTransaction rolls every insert back.
                db.setTransactionSuccessful();
                db.endTransaction();
                TZLog.d("Telos", "DB After Insert Plans===========");
                // Reads the table back only to log each row; PLAN_COLUMNS must list the columns
                // fromDBCursor reads.
                Cursor cursor = db.query("private_phone_plan", ColumnNames.PLAN_COLUMNS, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    TZLog.d("Telos", "DB Plan:: " + PhoneNumberPlan.fromDBCursor(cursor).toString());
                }
                cursor.close();
            }
        });
    }

    /**
     * Same replace-all flow as savePhoneNumberPlans, for the international_plan table; a null list
     * is ignored and an empty one clears the table.
     */
    public static void saveInternationalPlans(final List<InternationalPlan> planList) {
        if (planList == null) {
            return;
        }
        final List<InternationalPlan> finalPlans = planList;
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                // Deletes every row first; the inserts below are not wrapped in a transaction, so
                // each one commits by itself.
                db.delete("international_plan", null, null);

                InternationalPlan plan;
                ContentValues values = null;
                for (Iterator<InternationalPlan> it = finalPlans.iterator(); it.hasNext();) {
                    plan = it.next();
                    values = new ContentValues();
                    values.put("plan_id", plan.getPlanId());
                    values.put("product_id", plan.getProductId());
                    // The plan's product type is what gets stored in the plan_type column.
                    values.put("plan_type", plan.getProductType());
                    values.put("plan_name", plan.getPlanName());
                    // The country column here is iso_countrycode, the same name
                    // getInternationalPlansByCountry filters on.
                    values.put("iso_countrycode", plan.getIsoCountryCode());
                    values.put("total_minutes", plan.getTotalMinutes());
                    values.put("used_minutes_in", plan.getUsedMinutesIn());
                    values.put("Used_minutes_out", plan.getUsedMinutesOut());
                    values.put("total_texts", plan.getTotalTexts());
                    values.put("used_texts_in", plan.getUsedTextsIn());
                    values.put("used_texts_out", plan.getUsedTextsOut());
                    values.put("price", plan.getPrice());
                    values.put("currency", plan.getCurrency());
                    values.put("start_time", plan.getStartTime());
                    values.put("end_time", plan.getEndTime());
                    values.put("status", plan.getStatus());
                    values.put("subscription_receipt", plan.getSubscriptionReceipt());
                    db.insert("international_plan", null, values);
                }
                TZLog.d("Telos", "DB After Insert InternationalPlans=================");
                // Read back with PLAN_SUMMARY_COLUMNS, the same projection used by the
                // international-plan getters, purely for logging.
                Cursor cursor = db.query("international_plan", ColumnNames.PLAN_SUMMARY_COLUMNS, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    TZLog.d("Telos", "DB Inter Plan:: " + InternationalPlan.fromCursor(cursor).toString());
                }
                cursor.close();
            }
        });
    }

    /**
     * Upserts one coupon row built from a JSON string; if the string does not parse, the
     * JSONException is caught and nothing is posted or stored.
     */
    public static void saveCoupon(final String data) {
        try {
            // Parsing happens on the caller's thread, before posting, so malformed input never
            // reaches the write thread.
            final JSONObject jsonObject = new JSONObject(data);
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                    ContentValues values = new ContentValues();
                    // optString and optInt return "" and 0 for missing keys, so absent fields are
                    // stored as empty text or zero rather than failing.
                    values.put("id", jsonObject.optString("id"));
                    values.put("country_code", jsonObject.optInt("countryCode"));
                    values.put("iso_country_code", jsonObject.optString("isoCountryCode"));
                    values.put("phone_type", jsonObject.optInt("numberType"));
                    // A missing callPlanId becomes 0, and the row is then keyed under plan_id 0.
                    int planId = jsonObject.optInt("callPlanId");
                    values.put("plan_id", planId);
                    // Update first, then insert only if no row matched: saving plan 7 twice
                    // inserts one row and then overwrites it; if several rows share a plan_id, the
                    // update changes all of them.
                    if (db.update("private_phone_coupon", values, "plan_id=?", new String[] { String.valueOf(planId) }) == 0) {
                        db.insert("private_phone_coupon", null, values);
                    }
                    TZLog.d("Telos", "After Insert Coupon==============>");
                    Cursor cursor = db.query("private_phone_coupon", ColumnNames.PHONE_COLUMNS, null, null, null, null, null);
                    while (cursor.moveToNext()) {
                        TZLog.d("Telos", Coupon.fromCursor(cursor).toString());
                    }
                    cursor.close();
                    TZLog.d("Telos", "After Insert Coupon End==============");
                }
            });
        } catch (JSONException e) {

        }
    }

    /**
     * Deletes every plan row for the number directly on the calling thread, without going through
     * DbWriteThread.
     */
    public static void deletePlanByPhoneNumber(String phoneNumber) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.delete("private_phone_plan", "phone_number=?", new String[] { phoneNumber });
    }

    /**
     * Removes all coupon rows for the plan id, directly on the calling thread.
     */
    public static void deleteCouponByPlanId(int planId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        db.delete("private_phone_coupon", "plan_id=?", new String[] { String.valueOf(planId) });
    }

    /**
     * Returns the first coupon row for the plan id, or null when none exists; the cursor is closed
     * on both paths.
     */
    public static Coupon getCouponByPlanId(int planId) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("private_phone_coupon",
                ColumnNames.PHONE_COLUMNS, "plan_id=?", new String[] { String.valueOf(planId) }, null, null, null);
        if (cursor.moveToNext()) {
            Coupon coupon = Coupon.fromCursor(cursor);
            cursor.close();
            return coupon;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on both the ISO code and the phone type, bound as strings; with no ORDER BY, which
     * row comes first when several match is up to SQLite.
     */
    public static Coupon getCouponByCountryAndType(String countryCode, int phoneType) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("private_phone_coupon",
                ColumnNames.PHONE_COLUMNS, "iso_country_code=? and phone_type=?",
                new String[] { countryCode, String.valueOf(phoneType) }, null, null, null);
        if (cursor.moveToNext()) {
            Coupon coupon = Coupon.fromCursor(cursor);
            cursor.close();
            return coupon;
        }
        cursor.close();
        return null;
    }

    /**
     * Keeps only rows whose status is 4 and whose plan_id is not 0; the result is empty, never
     * null, when nothing matches.
     */
    public static ArrayList<PhoneNumberPlan> getPhoneNumberPlans() {
        ArrayList<PhoneNumberPlan> phoneNumberPlanList = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("private_phone_plan",
                ColumnNames.PLAN_COLUMNS,
                "status=? and plan_id!=?",
                new String[] { "4", "0" }, null, null, null);
        while (cursor.moveToNext()) {
            phoneNumberPlanList.add(PhoneNumberPlan.fromDBCursor(cursor));
        }
        cursor.close();
        return phoneNumberPlanList;
    }

    /**
     * Returns every international plan, sorted by end_time ascending so the one ending soonest
     * comes first.
     */
    public static ArrayList<InternationalPlan> getInternationalPlans() {
        ArrayList<InternationalPlan> internationalPlans = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("international_plan",
                ColumnNames.PLAN_SUMMARY_COLUMNS,
                null,
                null, null, null, "end_time asc");
        while (cursor.moveToNext()) {
            internationalPlans.add(InternationalPlan.fromCursor(cursor));
        }
        cursor.close();
        return internationalPlans;
    }

    /**
     * Filters on iso_countrycode with no ordering; an unknown code yields an empty list.
     */
    public static ArrayList<InternationalPlan> getInternationalPlansByCountry(String countryCode) {
        ArrayList<InternationalPlan> internationalPlans = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("international_plan",
                ColumnNames.PLAN_SUMMARY_COLUMNS, "iso_countrycode=?", new String[] { countryCode }, null, null, null);
        while (cursor.moveToNext()) {
            internationalPlans.add(InternationalPlan.fromCursor(cursor));
        }
        cursor.close();
        return internationalPlans;
    }

    /**
     * Runs one query per number and takes only the first matching row; numbers without a row are
     * skipped, so for three numbers where the middle one has no plan the result has two entries
     * and no longer lines up with the input by index.
     */
    public static ArrayList<PhoneNumberPlan> getPlansForPhoneNumbers(List<GaldeRiaItemOfMine> numbers) {
        ArrayList<PhoneNumberPlan> plans = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        for (GaldeRiaItemOfMine number : numbers) {
            Cursor cursor = db.query("private_phone_plan",
                    ColumnNames.PLAN_COLUMNS, "phone_number=?", new String[] { number.phoneNumber }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                plans.add(PhoneNumberPlan.fromDBCursor(cursor));
            }
            cursor.close();
        }
        return plans;
    }

    //如果这个电话没有数据  返回一个默认的 playAsYouGo
    public static ArrayList<PhoneNumberPlan> getPlansOrDefaultForPhoneNumbers(List<GaldeRiaItemOfMine> numbers) {
        ArrayList<PhoneNumberPlan> plans = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        for (GaldeRiaItemOfMine number : numbers) {
            Cursor cursor = db.query("private_phone_plan",
                    ColumnNames.PLAN_COLUMNS, "phone_number=?", new String[] { number.phoneNumber }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                plans.add(PhoneNumberPlan.fromDBCursor(cursor));
            }else{
                plans.add(PhoneNumberPlan.generateDefaultPayAsYouGoPlan(number));
            }
            cursor.close();
        }
        return plans;
    }

    /**
     * Returns true as soon as any number has at least one plan row; an empty list gives false.
     */
    public static boolean hasPlanForPhoneNumbers(List<GaldeRiaItemOfMine> numbers) {
        ArrayList<PhoneNumberPlan> plans = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        boolean hasPlan = false;
        for (GaldeRiaItemOfMine number : numbers) {
            Cursor cursor = db.query("private_phone_plan",
                    ColumnNames.PLAN_COLUMNS, "phone_number=?", new String[] { number.phoneNumber }, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                hasPlan = true;
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            // Stops querying at the first hit, after its cursor has been closed.
            if (hasPlan) {
                break;
            }
        }
        return hasPlan;
    }

    /**
     * A null number gives null; otherwise a stored row is returned, or, when no row exists, the
     * plan from generateDefaultPayAsYouGoPlan for that number.
     */
    public static PhoneNumberPlan getPlanForPhoneNumber(GaldeRiaItemOfMine number) {
        if (number == null) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        Cursor cursor = db.query("private_phone_plan",
                ColumnNames.PLAN_COLUMNS, "phone_number=?", new String[] { number.getPhoneNumber() }, null, null, null);
        PhoneNumberPlan plan = null;
        if (cursor != null && cursor.moveToNext()) {
            plan = PhoneNumberPlan.fromDBCursor(cursor);
            cursor.close();
            return plan;
        }
        if (cursor != null) {
            cursor.close();
        }
        return PhoneNumberPlan.generateDefaultPayAsYouGoPlan(number);
    }
}
