/*
 * Counts ad impressions and clicks in the ad_data table and uploads per-day totals to the server.
 * saveAdImpression and saveAdClick each insert one row, with reserved1 "0" or "1", and after an
 * impression more than 30 rows trigger uploadAdData. That method aggregates the rows through
 * loadAdStatsFromDb into adsByDate and maxLoadedId, serialises them with toJsonString and sends
 * them through TpClient. handleUploadResponse must follow: it clears the in-progress flag and, on
 * success, deletes the rows up to maxLoadedId. The shared instance comes from getInstance.
 */
package app.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.elrania.app.im.datatype.DTUploadAdDataCmd;
import me.elrania.app.im.datatype.DTUploadAdDataResponse;
import me.elrania.app.im.datatype.UploadAdData;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAdDataManager {
	/**
	 * Scratch list for the last date group the loader started; adsByDate holds the real result.
	 */
	public ArrayList<UploadAdData> currentDateAds;
	/**
	 * Per-day statistics keyed by the yyyy-MM-dd date string, replaced on each load that finds
	 * rows.
	 */
	public HashMap<String, ArrayList<UploadAdData>> adsByDate;
	public UploadAdData currentAd;
	/**
	 * Highest ad_data _id seen when the statistics were loaded. Deletion after a successful upload
	 * stops at this id, so rows inserted while the upload is pending are kept. The value is never
	 * lowered.
	 */
	public int maxLoadedId = 0;
	/**
	 * True from sending an upload until its response is handled; it blocks overlapping uploads.
	 */
	private boolean uploadInProgress = false;
	public static class SingletonHolder {
		/**
		 * The holder idiom creates the instance when SingletonHolder is first accessed.
		 */
		public static UploadAdDataManager instance = new UploadAdDataManager();
	}

	public static UploadAdDataManager getInstance() {
		return SingletonHolder.instance;
	}

	public String toJsonString() throws JSONException {
		JSONObject rootJson = new JSONObject();
		JSONArray statisticsJson = new JSONArray();
		// The statistics array is added only when there is data, so an empty map produces a root
		// with osType alone.
		rootJson.put("osType", 2);

		if(adsByDate != null && !adsByDate.isEmpty()){
			// HashMap iteration order is not defined, so dates may appear in any order in the JSON
			// regardless of the query's order by date.
			for(Map.Entry<String,ArrayList<UploadAdData>> datedAds : adsByDate.entrySet()) {
				String date = datedAds.getKey().toString();
				JSONObject statisticJson = new JSONObject();
				JSONArray adStatJson = new JSONArray();

				statisticJson.put("date", date);
				for (UploadAdData ad : datedAds.getValue()) {
					TZLog.i("UploadAdDataManager","date is " + date + " " + "adType is " + ad.adType + " " + "position is " + ad.position + " " + "showTimes is " + ad.showTimes + " " + "clickTimes is "+ad.clickTimes);
					JSONObject adJson = new JSONObject();
					adJson.put("adType", ad.adType);
					adJson.put("position", ad.position);
					adJson.put("showTimes", ad.showTimes);
					adJson.put("clickTimes", ad.clickTimes);

					adStatJson.put(adJson);
				}
				statisticJson.put("adstat", adStatJson);
				statisticsJson.put(statisticJson);
			}
			rootJson.put("statistics", statisticsJson);
		}
		TZLog.i("UploadAdDataManager","adData json string is " + rootJson.toString());
		return rootJson.toString();
	}

	public void loadAdStatsFromDb() {
		// Each result row is one (position, date, adType) group of impression rows. showTimes
		// counts them, clickTimes sums reserved1 over click rows with the same three values, and
		// _id is the largest id in the whole table. Example: two impressions and one click for
		// adType 3, position 1 on one date give showTimes 2 and clickTimes 1. A group with clicks
		// but no impressions yields no row.
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select count(*) showTimes, (select ifnull(sum(cast(reserved1 as int)), 0) from ad_data where cast(reserved1 as int) = 1 and date = a.date and adType = a.adType and position = a.position) clickTimes, (select max(_id) from ad_data) _id, * from ad_data a where cast(reserved1 as int) = 0 group by position, date, adType order by date", null);
		if(cursor != null){
			// With no rows, adsByDate is left as it was.
			if(cursor.getCount() > 0){
				adsByDate = new HashMap<String, ArrayList<UploadAdData>>();
				while(cursor.moveToNext()){
					currentAd = new UploadAdData();
					currentAd.date = cursor.getString(cursor.getColumnIndex("date"));
					currentAd.adType = cursor.getInt(cursor.getColumnIndex("adType"));
					currentAd.position = cursor.getInt(cursor.getColumnIndex("position"));
					currentAd.showTimes = cursor.getInt(cursor.getColumnIndex("showTimes"));
					currentAd.clickTimes = cursor.getInt(cursor.getColumnIndex("clickTimes"));
					maxLoadedId = Math.max(maxLoadedId, cursor.getInt(cursor.getColumnIndex("_id")));
					String date = cursor.getString(cursor.getColumnIndex("date"));
					// The first row of each date starts a new list, and later rows for that date
					// append to it.
					if(adsByDate.isEmpty()) {
						currentDateAds = new ArrayList<UploadAdData>();
						currentDateAds.add(currentAd);
						adsByDate.put(date, currentDateAds);
					} else {
						if(adsByDate.containsKey(date)) {
							adsByDate.get(date).add(currentAd);
						} else {
							currentDateAds = new ArrayList<UploadAdData>();
							currentDateAds.add(currentAd);
							adsByDate.put(date, currentDateAds);
						}
					}
					TZLog.i("UploadAdDataManager","date = " + cursor.getString(cursor.getColumnIndex("date")) +
							" adType = " + cursor.getInt(cursor.getColumnIndex("adType")) +
							" position = " + cursor.getInt(cursor.getColumnIndex("position")) +
							" showTimes = " + cursor.getInt(cursor.getColumnIndex("showTimes")) +
							" clickTimes = " + cursor.getInt(cursor.getColumnIndex("clickTimes"))
					);
				}
			}
			cursor.close();
		}
	}

	public boolean hasEnoughRecordsToUpload() {
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery("select * from ad_data", null);
		if(cursor != null){
			int size = cursor.getCount();
			TZLog.i("UploadAdDataManager","query ad_data size = " + size);
			// Counts all rows, clicks included, so an upload starts at 31 rows.
			if(size > 30){
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	public void handleUploadResponse(DTUploadAdDataResponse mUploadAdDataResponse) {
		TZLog.i("UploadAdDataManager","onHandleUploadAdDataResponse response = " + mUploadAdDataResponse.toString());
		// Cleared for every response, successful or not, so the next trigger can upload again.
		uploadInProgress = false;
		if (mUploadAdDataResponse.getErrCode() == 0) {
			if (mUploadAdDataResponse.getResult() == 1) {
				// delete
				SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
				TZLog.i("UploadAdDataManager","delete adData from DB, the max id = " + maxLoadedId);
				// Rows are deleted only when errCode is 0 and result is 1; any failure keeps them
				// for the next upload.
				db.delete("ad_data", "_id <= ?", new String[]{"" + maxLoadedId});
			} else {
				TZLog.i("UploadAdDataManager","upload fail errorCode = " + mUploadAdDataResponse.errorCode + " reason is " + mUploadAdDataResponse.getReason());
			}
		} else {
			TZLog.i("UploadAdDataManager","upload request fail errCode = "+ mUploadAdDataResponse.getErrCode());
		}
	}

	public void saveAdImpression(long impressionTimeMillis, int adType, int position) {
		TZLog.i("UploadAdDataManager","saveAdToDatabase adType = " + adType + " " + "position = " + position);

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ContentValues values = new ContentValues();
		// SimpleDateFormat formats the millisecond value in the device's default time zone.
		values.put("date", formatter.format(impressionTimeMillis));
		values.put("adType", adType);
		values.put("position", position);
		values.put("reserved1", "0");
		db.insert("ad_data", null, values);
		values.clear();

		// Only impressions check the threshold; saveAdClick inserts without triggering an upload.
		if(hasEnoughRecordsToUpload()){
			uploadAdData();
		}
	}

	public void saveAdClick(long clickTimeMillis, int adType, int position) {
		TZLog.i("UploadAdDataManager", "saveClickToDatabase adType = " + adType + " position = " + position);

		SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ContentValues values = new ContentValues();
		values.put("date", formatter.format(clickTimeMillis));
		values.put("adType", adType);
		values.put("position", position);
		values.put("reserved1", "1");
		db.insert("ad_data", null, values);
		values.clear();
	}

	public void uploadAdData() {
		TZLog.i("UploadAdDataManager","uploadAdData begin");
		if(uploadInProgress){
			return;
		}
		// Statistics are rebuilt from the table on each upload attempt rather than kept in memory
		// between saves.
		loadAdStatsFromDb();
		if(adsByDate == null || adsByDate.isEmpty()){
			return;
		}
		String adData = null;
		try {
			adData = toJsonString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(adData != null) {
			DTUploadAdDataCmd cmd = new DTUploadAdDataCmd();
			// Uri.encode percent-encodes the JSON before it is placed in the command.
			cmd.jsonObject = Uri.encode(adData);
			// The flag is raised only when a command is actually sent.
			uploadInProgress = true;
			TpClient.getInstance().UploadAdData(cmd);
		}
	}
}
