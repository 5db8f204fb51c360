/*
 * Reads and writes the coupon table in BillingDatabase and announces each change with a broadcast.
 * Inserts, updates, clearing and the full load are posted to DbWriteThread. Inserts and updates
 * send their broadcast code through postOnMain, and loadCoupons also hands the rows to
 * CouponManager there. deleteCoupon is the exception: it runs on the caller's thread and sends
 * nothing.
 */
package app.billing2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DbWriteThread;
import app.checkin.CouponManager;
import app.util.BroadcastActions;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.log.TZLog;

public class CouponDao {
	/**
	 * 1 is loaded, 2 sync, 3 changed, 4 cleared, under the names the get-credits screen listens
	 * for; any other value sends nothing.
	 */
	public static void sendCouponBroadcast(int broadcast) {
		if (broadcast == 1) {
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.READ_COUPON_DB_INIT));
		} else if (broadcast == 2) {
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.READ_COUPON_DB_REREAD));
		} else if (broadcast == 3) {
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INSERT_COUPON_DB_FINISH));
		} else if (broadcast == 4) {
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CLEAR_COUPON_DB_FINISH));
		}
	}

	/**
	 * Sends code 4 straight from the posted task rather than through postOnMain as the other
	 * writers do.
	 */
	public static void clearCoupons() {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				BillingDatabase.getInstance().getWritableDatabase().delete("coupon", null, null);
				sendCouponBroadcast(4);
			}
		});
	}

	/**
	 * Stores resetNum on the matching row, then sends code 3 on the main thread. A negative
	 * couponId or a resetNum of zero or less does nothing.
	 */
	public static void updateResetNum(final int couponId, final int resetNum) {
		if (couponId > -1 && resetNum > 0) {
			DbWriteThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					TZLog.d("Coupon", "reset use " + couponId);
					SQLiteDatabase db = BillingDatabase.getInstance().getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("resetNum", resetNum);
					db.update("coupon", cv, "couponId = ?", new String[] { String.valueOf(couponId) });
					DTApplication.getInstance().postOnMain(new Runnable() {
						@Override
						public void run() {
							sendCouponBroadcast(3);
						}
					});
				}
			});
		}
	}

	/**
	 * Marks a coupon used by setting useNum to 1, not by adding one. Negative ids are ignored.
	 */
	public static void updateUseNum(final int couponId) {
		if (couponId > -1) {
			DbWriteThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					TZLog.d("Coupon", "update use " + couponId);
					SQLiteDatabase db = BillingDatabase.getInstance().getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("useNum", 1);
					db.update("coupon", cv, "couponId = ?", new String[] { String.valueOf(couponId) });
					DTApplication.getInstance().postOnMain(new Runnable() {
						@Override
						public void run() {
							sendCouponBroadcast(3);
						}
					});
				}
			});
		}
	}

	/**
	 * Runs synchronously on the calling thread and returns the number of deleted rows, or 0 when
	 * an exception is caught. No broadcast is sent.
	 */
	public static int deleteCoupon(int id) {
		TZLog.d("Coupon", "delete " + id);
		int count = 0;
		try {
			count = BillingDatabase.getInstance().getWritableDatabase().delete("coupon", "couponId=? ", new String[] { "" + id });
		} catch (Exception e) {
		}
		return count;
	}

	public static void insertCoupon(final DTCouponType coupon) {
		if (coupon != null) {
			DbWriteThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					TZLog.d("Coupon", "insert new coupon,in run method." + coupon.toString());

					SQLiteDatabase db = BillingDatabase.getInstance().getWritableDatabase();

					ContentValues cv = new ContentValues();
					cv.put("type", coupon.type);
					cv.put("couponId", coupon.couponId);
					cv.put("priority", coupon.priority);
					cv.put("useNum", coupon.useNum);
					cv.put("resetNum", coupon.resetNum);
					cv.put("lifeTime", coupon.lifeTime);
					cv.put("schema", coupon.schema);
					cv.put("content", coupon.content);
					cv.put("getTimeLong", coupon.getTimeLong);
					// The discount is stored as a decimal string in the text column reserved1,
					// which loadCoupons parses back into an int.
					cv.put("reserved1", coupon.discount + "");
					db.insert("coupon", null, cv);
					DTApplication.getInstance().postOnMain(new Runnable() {
						@Override
						public void run() {
							sendCouponBroadcast(3);
						}
					});
				}
			});
		}
	}

	public static void loadCoupons(final int broadcastType) {
		// The list is filled on the posted task and reaches CouponManager only inside postOnMain.
		// broadcastType picks the code sent afterwards: 1 for a first load or 2 for a reread, and
		// any other value sends none.
		final ArrayList<DTCouponType> coupons = new ArrayList<DTCouponType>();
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				try {
					Cursor cursor = BillingDatabase.getInstance().getReadableDatabase().rawQuery("select * from coupon", null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(cursor.getColumnIndex("type"));
							int couponId = cursor.getInt(cursor.getColumnIndex("couponId"));
							int priority = cursor.getInt(cursor.getColumnIndex("priority"));
							int useNum = cursor.getInt(cursor.getColumnIndex("useNum"));
							int resetNum = cursor.getInt(cursor.getColumnIndex("resetNum"));
							double lifeTime = cursor.getDouble(cursor.getColumnIndex("lifeTime"));
							String schema = cursor.getString(cursor.getColumnIndex("schema"));
							String content = cursor.getString(cursor.getColumnIndex("content"));
							long getTimeLong = cursor.getLong(cursor.getColumnIndex("getTimeLong"));
							String reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
							int discount = 0;
							// A missing or empty reserved1 means a discount of 0. A non-numeric
							// value throws NumberFormatException, and the catch below absorbs it,
							// so the load ends with the rows read so far.
							if (reserved1 != null && reserved1.length() > 0) {
								discount = Integer.parseInt(reserved1);
							}
							DTCouponType coupon = new DTCouponType(couponId, type, priority, lifeTime, schema, content, getTimeLong, useNum, resetNum, discount);
							coupons.add(coupon);
						}
						cursor.close();
					}
				} catch (Exception e) {
				}
				TZLog.d("Coupon", "no deal with size=" + coupons.size());
				DTApplication.getInstance().postOnMain(new Runnable() {
					@Override
					public void run() {
						CouponManager.getInstance().setCouponList(coupons);
						sendCouponBroadcast(broadcastType);
					}
				});
			}
		});
	}

}
