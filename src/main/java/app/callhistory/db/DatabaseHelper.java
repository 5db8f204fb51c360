/*
 * Owns the app's single SQLite database and the reads and writes against it. The constructor opens
 * the file and runs an "if not exists" create for every table and index, and the methods then
 * store and query messages, conversations, call history, PSTN records and phone-number lists. Many
 * writes are wrapped in a Runnable posted to DbWriteThread, so the caller returns before the row
 * changes and those writes run one after another on that thread. Reads and the remaining writes
 * run on the calling thread. Inside the tasks the code reaches this helper again through
 * getInstance() and getDatabase(), so the singleton and its writable handle are the shared state.
 * Several tables carry generic reservedN and dataN columns, and what each one holds depends on the
 * table and, in dt_message, on the message type.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Pair;

import app.core.AppInfo;
import app.core.ChatManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.conversation.RawConversationMember;
import app.conversation.Span;
import app.data.setting.NameHolder;
import i.a.a.a.sms.SmsManager;
import app.tips.TipsUtil;
import app.util.DebugLogger;
import app.util.KeyboardUtil;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.conference.ConferenceNotifycation;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.secretary.WebMessageInfo;
import me.elrania.app.im.datatype.PSTNCallRecord;
import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

/**
 * SQLiteOpenHelper at schema version 3 whose schema is built in the constructor, not in onCreate.
 * The create statements therefore run every time an instance is made, and getInstance keeps that
 * to once per process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static String TAG = "Database";
	/**
	 * Filled lazily by getInstance, which builds it from the application context on first use;
	 * methods that run in posted tasks fetch it through getInstance() instead of using this.
	 */
	public static DatabaseHelper instance;

	/**
	 * Lets the caller of insertConferenceNotification learn when its row has been written.
	 * onFinishInsert runs on DbWriteThread right after db.insert, even when the insert returned
	 * -1.
	 */
	public interface InsertCallback {
		void onFinishInsert();
	}

	/**
	 * Returns TAG as it is at call time; TAG is a public non-final static, so a value assigned
	 * elsewhere shows up here and in every log line that uses TAG directly.
	 */
	public static String getTag() {
		return TAG;
	}

	/**
	 * Double-checked creation. The unlocked null test skips the lock once the helper exists. The
	 * second test inside the lock stops two threads that both saw null from each building a helper
	 * and rerunning every create statement.
	 */
	public static DatabaseHelper getInstance() {

		if (instance == null) {

			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					// Uses the base context of the DTApplication singleton, so the application
					// object must already exist before the first call.
					instance = new DatabaseHelper(DTApplication.getInstance()
							.getBaseContext());
				}
			}
		}

		return instance;
	}

	/**
	 * Tables are created here rather than in onCreate, so the statements below run on both new and
	 * existing files. Each time, they add only what is missing.
	 */
	public DatabaseHelper(Context context) {
		// Version 3 tells SQLiteOpenHelper to call onUpgrade when an older file is opened. The
		// null factory means the default cursor factory is used.
		super(context, "Elrania.db", null, 3);
		// Opening the writable handle here makes SQLiteOpenHelper call the empty onCreate for a
		// new file, or onUpgrade for a file below version 3, before any statement below runs.
		SQLiteDatabase db = getDatabase();

		// Every create uses "if not exists", so rerunning leaves existing tables and rows as they
		// are. It also means a column added to one of these strings never reaches a table that
		// already exists on a device; only a fresh file gets it.
		db.execSQL("create table if not exists favorite (_id integer primary key autoincrement not null,"
				+ "contactId integer default 0,"
				+ "elraniaId integer default 0,"
				+ "userId integer default 0,"
				+ "phoneNum text,"
				+ "phoneType integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		// Same shape as favorite but keyed only by contactId. clearAllTables does not list this
		// table, so its rows survive a clear.
		db.execSQL("create table if not exists local_favorite (_id integer primary key autoincrement not null,"
				+ "contactId integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		db.execSQL("create table if not exists dt_favorite (_id integer primary key autoincrement not null,"
				+ "elraniaId integer default 0,"
				+ "phoneNum1 text," + "phoneNum2 text," + "reserved1 text,"
				+ "reserved2 text," + "reserved3 text," + "reserved4 text,"
				+ "reserved5 text," + "reserved6 text," + "reserved7 text,"
				+ "reserved8 text," + "reserved9 text," + "reserved10 text)");

		// "unique(userId) on conflict replace" makes a plain insert act as an upsert. Inserting a
		// row whose userId is already stored deletes the old row, which then gets a new _id, and
		// keeps the new one.
		db.execSQL("create table if not exists dt_user (_id integer primary key autoincrement not null,"
				+ "userId long default 0,"
				+ "elraniaId long default 0,"
				+ "name text,"
				+ "md5PhoneNum text,"
				+ "md5PhoneNum2 text,"
				+ "facebookId long,"
				+ "md5Email text,"
				+ "photoUrl text,"
				+ "photo blob,"
				+ "lastLoginTime integer default 0,"
				+ "areaCode integer default 0,"
				+ "countryCode integer default 0,"
				+ "devicesVersionCode integer default 0,"
				+ "flag integer default 0,"
				+ "presenceStatus integer default 0,"
				+ "presenceMessage text,"
				+ "profileVersionCode integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text,"
				+ "unique(userId) on conflict replace)");
		// Unlike dt_user, userId has no unique constraint here, so two inserts for the same user
		// leave two rows.
		db.execSQL("create table if not exists dt_user_profile (_id integer primary key autoincrement not null,"
				+ "userId long default 0,"
				+ "fullName text,"
				+ "gender integer default 0,"
				+ "birthday text,"
				+ "mobile text,"
				+ "email text,"
				+ "company text,"
				+ "school text,"
				+ "country text,"
				+ "state text,"
				+ "city text,"
				+ "note text,"
				+ "profileVersionCode integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		db.execSQL("create table if not exists dt_group (_id integer primary key autoincrement not null,"
				+ "groupId integer default 0,"
				+ "elraniaId integer default 0,"
				+ "groupName text,"
				+ "groupType integer default 0,"
				+ "groupOwnerId integer default 0,"
				+ "groupVersion integer default 0,"
				+ "userCount integer default 0,"
				+ "groupPhoto blob,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists dt_group_subuser (_id integer primary key autoincrement not null,"
				+ "groupId integer default 0,"
				+ "userId integer default 0,"
				+ "elraniaId integer default 0,"
				+ "contactId integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		db.execSQL("create table if not exists local_user (_id integer primary key autoincrement not null,"
				+ "contactId integer default 0,"
				+ "photo blob,"
				+ "name text,"
				+ "sortKey text,"
				+ "version integer default 0,"
				+ "queryState integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		// contactId is text here but integer in local_user, so values written to the two tables
		// are compared under different type affinities.
		db.execSQL("create table if not exists local_user_data (_id integer primary key autoincrement not null,"
				+ "contactId text,"
				+ "type integer default 0,"
				+ "dataType integer default 0,"
				+ "data1 text,"
				+ "data2 text,"
				+ "data3 text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		// No unique constraint. saveUnknownUser keeps one row per userId by counting first and
		// then updating or inserting.
		db.execSQL("create table if not exists dt_unknown_user (_id integer primary key autoincrement not null,"
				+ "userId integer default 0,"
				+ "elraniaId integer default 0,"
				+ "countryCode integer,"
				+ "phoneNum text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		db.execSQL("create table if not exists fb_friend (_id integer primary key autoincrement not null,"
				+ "userId long,"
				+ "socialId long,"
				+ "publicUserId long,"
				+ "displayName text,"
				+ "photoUrl text,"
				+ "friendsCount text,"
				+ "commonCount text,"
				+ "uploadstate integer default 0,"
				+ "aboutMe text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// The main message table. The save* methods below decide what goes in the data1–data6,
		// sImg*, bImg* and reservedN columns for each message type. reserved3 holds a read time,
		// reserved4 the millisecond stamp that deleteExpiredMessages compares, and reserved5 the
		// broadcast read-user list.
		db.execSQL("create table if not exists dt_message (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "conversationUserId text,"
				+ "type integer,"
				+ "isGroupChat integer default 0,"
				+ "senderId text,"
				+ "msgId text,"
				+ "isRead integer default 0,"
				+ "msgState integer,"
				+ "conversationType integer,"
				+ "senderType integer,"
				+ "content text,"
				+ "timestamp long,"
				+ "msgFlag integer default 0,"
				+ "time long,"
				+ "isSync integer,"
				+ "sImgId long,"
				+ "sImgPath text,"
				+ "sImgSize integer,"
				+ "bImgId long,"
				+ "bImgPath text,"
				+ "bImgSize integer,"
				+ "videoId integer,"
				+ "videoPath text,"
				+ "videoSize text,"
				+ "viedoTime text,"
				+ "longitude text,"
				+ "latitude text,"
				+ "data1 text,"
				+ "data2 text,"
				+ "data3 text,"
				+ "data4 text,"
				+ "data5 text,"
				+ "data6 text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// One row per conversation, found by the conversationId column. Some methods bind
		// getConversationId() as that key and others bind getUserId(), so the two must agree for a
		// conversation's rows to be found by both.
		db.execSQL("create table if not exists dt_conversation (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "conversationUserId text,"
				+ "conversationType integer,"
				+ "isGroup integer,"
				+ "groupOwnerId text,"
				+ "userCount integer,"
				+ "groupVersion integer,"
				+ "isUnknown integer,"
				+ "msgCountForUnknown integer,"
				+ "timestamp long,"
				+ "isValid integer,"
				+ "privateGroupName text,"
				+ "isSendFacebookMsg integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// Member rows of a conversation. For PSTN SMS group members, reserved1 holds the raw
		// source id and reserved2 its raw type as text, and the pair conversationId plus reserved1
		// identifies a member.
		db.execSQL("create table if not exists dt_conversation_manager (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "userId text,"
				+ "elraniaId text,"
				+ "username text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// The reservedN columns hold call details. insertCallRecord sets how they map: call type,
		// private number, transaction id, duration, voicemail flag, recording count and forward
		// number.
		db.execSQL("CREATE TABLE if not exists history_call(_id integer primary key autoincrement not null,"
				+ "sessionId TEXT,"
				+ "callId TEXT,"
				+ "type INTEGER,"
				+ "starttime long,"
				+ "endtime long,"
				+ "isGroupCall INTEGER,"
				+ "isRead INTEGER,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		// Participant rows link to a call through sessionId. They are added by
		// insertCallParticipants and removed by session, by user or all at once.
		db.execSQL("CREATE TABLE if not exists history_call_participant(_id integer primary key autoincrement not null,"
				+ "sessionId TEXT,"
				+ "userId TEXT,"
				+ "joinCallTime long,"
				+ "leaveCallTime long,"
				+ "actionType INTEGER,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text)");

		db.execSQL("CREATE TABLE if not exists deactive_user (_id integer primary key autoincrement not null,"
				+ "userid TEXT,"
				+ "dingtoneid TEXT,"
				+ "localName TEXT,"
				+ "md5PhoneNumber TEXT,"
				+ "displayName TEXT,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("CREATE TABLE if not exists followlist_user (_id integer primary key autoincrement not null,"
				+ "userID TEXT,"
				+ "elraniaID TEXT,"
				+ "displayName TEXT,"
				+ "presenceStatus INTEGER,"
				+ "profileVerCode INTEGER,"
				+ "loginedTime long,"
				+ "inviteStatus INTEGER,"
				+ "photo blob,"
				+ "isHeadimgDownloadSucess integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// "unique(transactionId) on conflict IGNORE" drops an insert whose transactionId is
		// already stored. Saving the same server records twice therefore adds nothing, and only
		// the first placeholder row with transactionId 0 is kept.
		db.execSQL("CREATE TABLE if not exists pstn_call_records(_id integer primary key autoincrement not null,"
				+ "month TEXT,"
				+ "creditExchangeRatio TEXT,"
				+ "transactionId TEXT,"
				+ "targetPhoneNum TEXT,"
				+ "starttime long,"
				+ "duration TEXT,"
				+ "rate TEXT,"
				+ "connectFee TEXT,"
				+ "cost TEXT,"
				+ "isAborted TEXT,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text,"
				+ "unique(transactionId) on conflict IGNORE )");

		db.execSQL("CREATE INDEX if not exists index_pstn_call_records ON pstn_call_records (targetPhoneNum)");

		// recordingId is indexed but not unique, so nothing here stops two rows for one recording.
		db.execSQL("CREATE TABLE if not exists pstn_call_recordings(_id integer primary key autoincrement not null,"
				+ "recordingId long,"
				+ "userId long,"
				+ "anchorPoints text,"
				+ "targetPhoneNum text,"
				+ "saveTime long,"
				+ "createTime long,"
				+ "duration long,"
				+ "signLifeTime integer,"
				+ "lifeTime integer,"
				+ "payTime long,"
				+ "isPaid integer default 0,"
				+ "hasTrial integer default 0,"
				+ "url text,"
				+ "status integer,"
				+ "price text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("CREATE INDEX if not exists index_pstn_call_recordings ON pstn_call_recordings (recordingId)");

		// At most one anchor per (recordingId, position). A repeated pair is dropped silently and
		// the first row is kept.
		db.execSQL("CREATE TABLE if not exists pstn_call_recording_anchors(_id integer primary key autoincrement not null,"
				+ "recordingId long,"
				+ "position integer,"
				+ "filePath text,"
				+ "duration integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text,"
				+ "unique(recordingId, position) on conflict IGNORE )");

		db.execSQL("CREATE INDEX if not exists index_pstn_call_recording_anchors ON pstn_call_recording_anchors (recordingId)");

		// One gateway entry per phoneNumber. Writing a number already present replaces the whole
		// old row.
		db.execSQL("CREATE TABLE if not exists sms_gateway_cache (_id integer primary key autoincrement not null,"
				+ "phoneNumber TEXT,"
				+ "primaryGatewayId integer default 0,"
				+ "primaryGatewayPids TEXT,"
				+ "backupGatewayId integer default 0,"
				+ "backupGatewayPids TEXT,"
				+ "smsRate REAL,"
				+ "isPrimary integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "unique(phoneNumber) on conflict REPLACE )");

		// One row per phoneNumber. Inserting an existing number replaces it, so the old _id and
		// all its columns are gone.
		db.execSQL("CREATE TABLE if not exists private_phone(_id integer primary key autoincrement not null,"
				+ "countryCode integer,"
				+ "areaCode integer,"
				+ "phoneNumber text,"
				+ "payType integer,"
				+ "gainTime long,"
				+ "payTime long,"
				+ "expireTime long,"
				+ "displayName text,"
				+ "primaryFlag integer,"
				+ "silentFlag integer,"
				+ "suspendFlag integer,"
				+ "callForwardFlag integer,"
				+ "forwardNumber text,"
				+ "forwardCountryCode integer,"
				+ "forwardDestCode integer,"
				+ "provision integer,"
				+ "isExpire integer,"
				+ "number_index integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text,"
				+ "unique(phoneNumber) on conflict REPLACE)");
		// plan_id is the row key and is supplied by the writer, with no autoincrement. Because of
		// "unique(phone_number) on conflict REPLACE", a second plan for the same number deletes
		// the first plan's row even when the plan_ids differ. onUpgrade repeats this definition.
		db.execSQL("CREATE TABLE if not exists private_phone_plan(plan_id integer primary key not null,"
				+ "product_id text,"
				+ "plan_type integer,"
				+ "plan_name text,"
				+ "plan_desc text,"
				+ "phone_number text,"
				+ "country_code integer,"
				+ "iso_country_code text,"
				+ "target_title text,"
				+ "target_url text,"
				+ "excluded_area text,"
				+ "total_minutes integer,"
				+ "used_minutes_in integer,"
				+ "used_minutes_out integer,"
				+ "total_texts integer,"
				+ "used_texts_in integer,"
				+ "used_texts_out integer,"
				+ "expiration long,"
				+ "price double,"
				+ "price_type integer,"
				+ "period integer,"
				+ "period_type integer,"
				+ "start_time long,"
				+ "end_time long,"
				+ "buf_expire_time long,"
				+ "status integer,"
				+ "payment_type integer,"
				+ "subscription_receipt text,"
				+ "unique(phone_number) on conflict REPLACE)");
		// plan_id is the primary key, so a coupon row is found or replaced per plan_id, while id
		// is plain text with no constraint.
		db.execSQL("CREATE TABLE if not exists private_phone_coupon(id text,"
				+ "plan_id integer primary key,"
				+ "country_code integer,"
				+ "iso_country_code text,"
				+ "phone_type integer)");
		// Same definition as the copy in onUpgrade; clearAllTables does not list this table, nor
		// the two above it.
		db.execSQL("CREATE TABLE if not exists international_plan(plan_id integer primary key not null,"
				+ "product_id text,"
				+ "plan_type integer,"
				+ "plan_name text,"
				+ "iso_countrycode varchar(10),"
				+ "total_minutes integer,"
				+ "used_minutes_in integer,"
				+ "used_minutes_out integer,"
				+ "total_texts integer,"
				+ "used_texts_in integer,"
				+ "used_texts_out integer,"
				+ "price double,"
				+ "currency text,"
				+ "start_time long,"
				+ "end_time long,"
				+ "status integer,"
				+ "subscription_receipt text)");
		// One voicemail row per phoneNumber, with replace on conflict.
		db.execSQL("CREATE TABLE if not exists private_phone_voicemail(_id integer primary key autoincrement not null,"
				+ "phoneNumber text,"
				+ "voicemailId text,"
				+ "voicemailPath text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text,"
				+ "reserved10 text,"
				+ "unique(phoneNumber) on conflict REPLACE)");
		db.execSQL("create table if not exists handled_messages (_id integer primary key autoincrement not null,"
				+ "senderId text,"
				+ "msgId text,"
				+ "msgType integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text," + "reserved5 text)");

		// One row per groupId; an insert with an existing groupId replaces the group's row.
		db.execSQL("create table if not exists hybrid_group(_id integer primary key autoincrement not null,"
				+ "groupId integer,"
				+ "groupName text,"
				+ "ownerId integer,"
				+ "ownerName text,"
				+ "status integer," + "type integer," + "version integer,"
				+ "lastestVersion integer," + "flag integer," + "ownerpn text,"
				+ "extraInfo text," + "encryptMethod integer,"
				+ "encryptKey text," + "lastMsgTick integer,"
				+ "reserved1 text," + "reserved2 text," + "reserved3 text,"
				+ "reserved4 text," + "reserved5 text," + "reserved6 text,"
				+ "reserved7 text," + "reserved8 text,"
				+ "unique(groupId) on conflict REPLACE)");

		// A member is identified by the three columns groupId, rawId and rawType together. The
		// same rawId with another rawType is a separate member row.
		db.execSQL("create table if not exists hybrid_group_member(_id integer primary key autoincrement not null,"
				+ "groupId integer,"
				+ "rawId text,"
				+ "rawType integer,"
				+ "memberType integer,"
				+ "memberStatus integer,"
				+ "memberFlag integer,"
				+ "contactName text,"
				+ "aliasName text,"
				+ "userId integer,"
				+ "languageId integer,"
				+ "appLevel integer,"
				+ "profileName text,"
				+ "countryCode integer,"
				+ "isSuspend integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "unique(groupId,rawId,rawType) on conflict REPLACE)");
		db.execSQL("CREATE INDEX if not exists index_hybrid_group_member ON hybrid_group_member (groupId)");

		// Unlike sms_gateway_cache this table has no unique constraint, so repeated inserts for
		// one target number add rows.
		db.execSQL("CREATE TABLE if not exists sms_gateway_cache_ex (_id integer primary key autoincrement not null,"
				+ "targetPhoneNumber TEXT,"
				+ "galdeRiaNumber TEXT,"
				+ "primaryGatewayId integer default 0,"
				+ "primaryGatewayPids TEXT,"
				+ "backupGatewayId integer default 0,"
				+ "backupGatewayPids TEXT,"
				+ "smsRate REAL,"
				+ "isPrimary integer default 0,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text," + "reserved6 text)");

		db.execSQL("create table if not exists unread_msg_unalert_readtime(_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "ReadTime integer default 0)");

		// Holds numbers in three columns. insertDuplicatePhoneNumber writes cdphonumber, and
		// insertDuplicatePhoneNumberByType writes reserved1 or reserved2 by phone type, leaving
		// the other columns null. Nothing is unique, so one number can be stored many times.
		db.execSQL("create table if not exists dupcd_phonenumber (_id integer primary key autoincrement not null,"
				+ "cdphonumber text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// Nothing keeps conversationUserId unique. saveLastAccessTime checks for an existing row
		// before inserting, insertLastAccessConversation does not, and getLastAccessConversation
		// reads only the first match.
		db.execSQL("create table if not exists last_access_conversation_table (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "conversationUserId text,"
				+ "lastaccesstime long,"
				+ "lastatmetime long,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// One row per private number is maintained by incrementUnBindSmsCount, which inserts when
		// SmsManager's stored value is 0 and updates otherwise.
		db.execSQL("create table if not exists unbind_user_sms_count_table (_id integer primary key autoincrement not null,"
				+ "privatenumber text,"
				+ "messagecount long,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists privatenumber_sms_close_ad_table (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "isprivatenumbersms long,"
				+ "isclosead long,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists custom_notification_setting (_id integer primary key autoincrement not null,"
				+ "conversationUserId text,"
				+ "customNotificationEnable integer,"
				+ "offlinePushNotify integer,"
				+ "offlinePushNotifySound integer,"
				+ "onlineNotifySound integer,"
				+ "ringsSelectedPosition integer,"
				+ "isGroup integer,"
				+ "isInit integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists ad_data (_id integer primary key autoincrement not null,"
				+ "date text,"
				+ "adType integer,"
				+ "position integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text," + "reserved6 text)");

		db.execSQL("create table if not exists ad_list (_id integer primary key autoincrement not null,"
				+ "storeId text,"
				+ "date long,"
				+ "type text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text," + "reserved6 text)");

		db.execSQL("create table if not exists dt_head_hdimage (_id integer primary key autoincrement not null,"
				+ "userId text,"
				+ "hdVer INTEGER,"
				+ "smallImage text,"
				+ "bigImage text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text," + "reserved6 text)");
		db.execSQL("CREATE INDEX if not exists index_dt_head_hdimage ON dt_head_hdimage (userId)");

		db.execSQL("CREATE TABLE if not exists dt_block_user (_id integer primary key autoincrement not null,"
				+ "userId TEXT,"
				+ "elraniaId TEXT,"
				+ "displayName TEXT,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// content and type are filter columns in getExpiredMessage, getExpiredWebMessages and
		// deleteExpiredMessages.
		db.execSQL("create index if not exists content_index on dt_message(content)");
		db.execSQL("create index if not exists type_index on dt_message(type)");
		db.execSQL("create index if not exists id_index on dt_message(_id)");

		// One server list per svrListKey; writing an existing key replaces its list.
		db.execSQL("CREATE TABLE if not exists  rtc_server_ex(_id integer primary key autoincrement not null,"
				+ "svrListKey TEXT,"
				+ "svrList TEXT,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text," + "unique(svrListKey) on conflict replace)");

		db.execSQL("create table if not exists MessageFavorite(_id integer primary key autoincrement not null,"
				+ "message TEXT,"
				+ "msgId TEXT,"
				+ "senderId TEXT,"
				+ "msgType INTEGER,"
				+ "conversationType INTEGER,"
				+ "timestamp INTEGER,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// Settings rows are looked up by ConversationId. reserved1 holds the sticky flag as "1" or
		// "0" and reserved2 the conversation's reserved flag, next to the named Signature,
		// SignatureFlag and StickyOnTop columns.
		db.execSQL("create table if not exists ConversationSettingTable(_id integer primary key autoincrement not null,"
				+ "ConversationId text,"
				+ "Signature text,"
				+ "SignatureFlag integer,"
				+ "StickyOnTop integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists url_link_preview_cache (_id integer primary key autoincrement not null,"
				+ "urlMD5 text,"
				+ "title text,"
				+ "description text,"
				+ "urlLink text,"
				+ "imgPath text,"
				+ "imgLinkPath text,"
				+ "imgDownloadFailedCount integer,"
				+ "imgDownloadStatus integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists block_call(_id integer primary key autoincrement not null,"
				+ "blockCallId text,"
				+ "reasonType integer,"
				+ "callTime long,"
				+ "isRead integer,"
				+ "callId text,"
				+ "phoneNumber text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists BlockedInboundSms (_id integer primary key autoincrement not null,"
				+ "conversationId text,"
				+ "msgId text,"
				+ "type integer,"
				+ "blockType integer,"
				+ "fromNumber text,"
				+ "targetNumber text,"
				+ "hopeNumber text,"
				+ "content text,"
				+ "time integer,"
				+ "smsType integer,"
				+ "isGroupChat integer,"
				+ "version integer,"
				+ "flag integer,"
				+ "senderId text,"
				+ "extendInfo text,"
				+ "timeStamp integer,"
				+ "mmsContent text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists reportAdData (_id integer primary key autoincrement not null ,"
				+ "advertiser integer,"
				+ "offerDetail text,"
				+ "rewardTimes integer,"
				+ "isCallback integer,"
				+ "isIntercept integer,"
				+ "isCancel integer,"
				+ "curTime text,"
				+ "rewardCredits integer,"
				+ "rewardStatus integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		// No reserved columns and no unique constraint. Each insertConferenceNotification call
		// adds one row, and getConferenceNotifications returns all rows for a conference.
		db.execSQL("create table if not exists conference_notifycation (_id integer primary key autoincrement not null,"
				+ "conferenceId integer default 0,"
				+ "userType integer default 0,"
				+ "elraniaId text,"
				+ "phoneNumber text,"
				+ "email text)");

		db.execSQL("create table if not exists phoneNumberInfo (_id integer primary key autoincrement not null ,"
				+ "countryCode text,"
				+ "phonenumber text,"
				+ "isNeedZero integer,"
				+ "isValid integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists TalkSession (_id integer primary key autoincrement not null,"
				+ "SessionId text,"
				+ "OwnerId text,"
				+ "IsGroup integer,"
				+ "FriendUserId text,"
				+ "SessionName text,"
				+ "CreateTime integer,"
				+ "ReceiveInviteTime integer,"
				+ "CmdSessionId text,"
				+ "TalkState integer,"
				+ "InviteMissCount integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists TalkBuddy(_id integer primary key autoincrement not null,"
				+ "UserId text,"
				+ "TalkSessionId text,"
				+ "UserName text,"
				+ "State, integer,"
				+ "JoinTime integer,"
				+ "LeaveTime integer,"
				+ "KickedOutTime integer,"
				+ "IgnoreTime integer,"
				+ "ElraniaID integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists TalkBuddyRecordTable(_id integer primary key autoincrement not null,"
				+ "UserId text,"
				+ "TalkSessionId text,"
				+ "UserName text,"
				+ "State, integer,"
				+ "Time integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");
		db.execSQL("create table if not exists MissVoiceMessage(_id integer primary key autoincrement not null,"
				+ "SessionId text,"
				+ "MsgId text,"
				+ "SenderId, text,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists multirates_ratelevel_area_table (_id integer primary key autoincrement not null ,"
				+ "countryCode integer,"
				+ "countryName text,"
				+ "avgRage double,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");

		db.execSQL("create table if not exists multirates_dialog_area (_id integer primary key autoincrement not null ,"
				+ "countrycode integer,"
				+ "dialogTime long,"
				+ "counts integer,"
				+ "reserved1 text,"
				+ "reserved2 text,"
				+ "reserved3 text,"
				+ "reserved4 text,"
				+ "reserved5 text,"
				+ "reserved6 text,"
				+ "reserved7 text,"
				+ "reserved8 text,"
				+ "reserved9 text," + "reserved10 text)");
	}

	/**
	 * Builds and inserts the row inside a task on DbWriteThread, so the method returns before the
	 * row exists. Use the callback to learn when getConferenceNotifications will see it.
	 */
	public void insertConferenceNotification(
			final ConferenceNotifycation conferenceNotifycation, final InsertCallback callback) {
		DbWriteThread.getInstance().post(
				new Runnable() {
					@Override
					public void run() {
						DatabaseHelper dbHelper = DatabaseHelper.getInstance();

						SQLiteDatabase db = dbHelper.getDatabase();

						ContentValues contentValues = new ContentValues();
						// conferenceId and type are always written; the three text fields below
						// are added only when non-null, so a missing one stays SQL null.
						contentValues.put("conferenceId",
								conferenceNotifycation.conferenceId);
						contentValues.put("userType", conferenceNotifycation.type);

						if (conferenceNotifycation.userId != null) {
							contentValues.put("elraniaId",
									conferenceNotifycation.userId);
						}
						if (conferenceNotifycation.phoneNum != null) {
							contentValues.put("phoneNumber",
									conferenceNotifycation.phoneNum);
						}
						if (conferenceNotifycation.email != null) {
							contentValues.put("email",
									conferenceNotifycation.email);
						}

						// insert returns -1 on failure instead of throwing, and nothing here
						// checks it, so the callback below also runs after a failed insert.
						db.insert("conference_notifycation", null, contentValues);

						if (callback != null) {
							callback.onFinishInsert();
						}
					}
				});
	}

	/**
	 * Reads on the calling thread. A row still queued by insertConferenceNotification is not yet
	 * visible. No matching row gives an empty list, never null.
	 */
	public ArrayList<ConferenceNotifycation> getConferenceNotifications(
			String conferenceId) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();

		SQLiteDatabase db = dbHelper.getDatabase();

		// conferenceId is an integer column and the argument is bound as text. SQLite's integer
		// affinity converts a numeric string such as "42" to 42 for the comparison.
		Cursor cursor = db
				.rawQuery(
						"select * from conference_notifycation where conferenceId=?",
						new String[] { conferenceId });

		ArrayList<ConferenceNotifycation> conferenceNotifications = new ArrayList<ConferenceNotifycation>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ConferenceNotifycation item = new ConferenceNotifycation();

				// The conference id comes from the argument, not from the row, so it keeps the
				// caller's exact string form.
				item.conferenceId = conferenceId;
				int userTypeCN = cursor.getColumnIndex("userType");
				item.type = cursor.getInt(userTypeCN);
				int elraniaIdCN = cursor.getColumnIndex("elraniaId");
				item.userId = cursor.getString(elraniaIdCN);
				int phoneCN = cursor.getColumnIndex("phoneNumber");
				item.phoneNum = cursor.getString(phoneCN);
				int emailCN = cursor.getColumnIndex("email");
				item.email = cursor.getString(emailCN);

				conferenceNotifications.add(item);
			}

			cursor.close();
		}

		return conferenceNotifications;
	}

	/**
	 * Returns the writable handle that SQLiteOpenHelper opens once and keeps. If opening fails
	 * with SQLiteException, the error is logged and the process ends through System.exit(0), so
	 * callers never receive null.
	 */
	public SQLiteDatabase getDatabase() {
		SQLiteDatabase db = null;

		try {
			db = getWritableDatabase();
		} catch (SQLiteException ex) {

			TZLog.e(TAG, "getSqliteDB err : " + ex.getMessage());

			System.exit(0);
		}

		return db;
	}

	/**
	 * Marks read or unread only the history_call rows with the record's callId that start and end
	 * inside the calendar day of the record's start time. A call that began before midnight and
	 * ended after it lies outside that window and is not changed.
	 */
	public void updateCallIsRead(final CallRecord callRecord) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// getIsRead() is concatenated into the SQL as a number, while callId is bound
				// through the "?" placeholder below.
				String sql = "update history_call set isRead = "
						+ callRecord.getIsRead()
						+ " where starttime>= "
						+ CallHistoryDb.getStartOfDayMillis(callRecord
								.getStartTime())
						+ " and endtime<= "
						+ CallHistoryDb.getEndOfDayMillis(callRecord
								.getStartTime()) + " and callId = ?";
				getDatabase().execSQL(sql, new Object[] { callRecord.getCallId() });
			}
		});
	}

	/**
	 * Reads every row on the calling thread and maps the privatenumber column to its message
	 * count. If one number has two rows, the later row read wins.
	 */
	public HashMap<String, Long> getUnbindUserSmsCounts() {
		HashMap<String, Long> unbindUserSmsCounts = new HashMap<String, Long>();
		String sql = "select * from unbind_user_sms_count_table ";
		Cursor cursor = getInstance().getDatabase().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String columnName = "messagecount";
			int columnIndex = cursor.getColumnIndex(columnName);
			long messageCount = cursor.getLong(columnIndex);

			columnName = "privatenumber";
			columnIndex = cursor.getColumnIndex(columnName);

			String conversationId = cursor.getString(columnIndex);

			unbindUserSmsCounts.put(conversationId, messageCount);
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return unbindUserSmsCounts;
	}

	/**
	 * Runs on the calling thread, not on DbWriteThread. A history_call row still queued by
	 * insertCallRecord is therefore not yet there to update. reserved3 holds the transaction id
	 * and reserved6 the recording count, which is written as quoted text, the same form
	 * insertCallRecord stores with String.valueOf.
	 */
	public void updateRecordingCountByTransactionId(int recordingCount,
			String transactionId) {
		String sql = "update history_call set reserved6 = \""
				+ String.valueOf(recordingCount) + "\""
				+ " where reserved3=?";
		getDatabase().execSQL(sql, new Object[] { transactionId });
	}

	/**
	 * The deletion runs later on DbWriteThread. With missedOnly, only rows whose stored type
	 * equals CALL_MISSED's ordinal go; otherwise every history row goes.
	 */
	public void deleteCallHistory(final boolean missedOnly) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql;
				if (missedOnly) {
					// insertCallRecord stores CallMotion ordinals, so reordering the enum's
					// constants changes which stored rows this matches.
					sql = "delete from history_call where  type= " + CallMotion.CALL_MISSED.ordinal();
				} else {
					sql = "delete from history_call";
				}

				getDatabase().execSQL(sql);
			}
		});

	}

	/**
	 * Updates the existing row for the conversation on DbWriteThread and never inserts one; with
	 * no row, nothing changes.
	 */
	public void updateLastAccessTime(final String conversationUserId, final long accessTime, final long lastAtmeTime) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();
				ContentValues contentValues = new ContentValues();
				// A zero time is left out, so 0 keeps the stored value. If both times are 0 the
				// ContentValues is empty, which SQLiteDatabase.update rejects with
				// IllegalArgumentException inside the task.
				if (accessTime != 0) {
					contentValues.put("lastaccesstime", accessTime);
				}
				if (lastAtmeTime != 0) {
					contentValues.put("lastatmetime", lastAtmeTime);
				}
				db.update("last_access_conversation_table",
						contentValues,
						"conversationUserId=?",
						new String[] { conversationUserId });

			}
		});

	}

	/**
	 * A null id returns before anything is posted. Otherwise a new row is always inserted;
	 * saveLastAccessTime is the path that checks for an existing row first.
	 */
	public void insertLastAccessConversation(final String conversationUserId, final long lastAccessTime, final long lastAtmeTime) {
		if (conversationUserId == null) {
			return;
		}

		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				insertLastAccessRow(conversationUserId, lastAccessTime, lastAtmeTime);
			}
		});
	}

	/** Inserts the row at once, on the calling thread. */
	private void insertLastAccessRow(String conversationUserId, long lastAccessTime, long lastAtmeTime) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("conversationUserId", conversationUserId);
		contentValues.put("lastaccesstime", lastAccessTime);
		contentValues.put("lastatmetime", lastAtmeTime);
		// Both callers invoke this from inside their own DbWriteThread task, so in practice the
		// insert runs on that thread.
		getDatabase().insert("last_access_conversation_table", null, contentValues);
	}

	/**
	 * Matches on msgId alone, so a msgId that appears under two senders changes both rows, unlike
	 * updateMessageStateBySender.
	 */
	public void updateMessageStateByMsgId(final String msgId, final int msgState) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				// The bound "7" is text compared with the integer msgState column. Affinity turns
				// it into 7, so a stored 5 is changed and a stored 7 or 9 is left as it is.
				content.put("msgState", msgState);
				// only messages whose state is still below 7 are changed
				sqliteDB.update("dt_message", content,
						"msgId = ? and msgState < ?",
						new String[] { msgId, "7" });
			}
		});
	}

	/**
	 * The change broadcast goes out on the calling thread before the insert task is queued, so a
	 * listener that reads dt_conversation_manager right away may not yet find the new member.
	 */
	public void insertConversationManager(final ConversationMember member) {
		ConversationManager.getInstance().sendConversationChangedBroadcast(member.getConversationId());
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (member != null) {
					// A null username is stored as an empty string, so the username column is
					// never null for rows written here.
					String userName = member.getUsername() == null ? "" : member.getUsername();

					SQLiteDatabase db = getInstance().getDatabase();
					ContentValues contentValues = new ContentValues();
					contentValues.put("conversationId", member.getConversationId());
					contentValues.put("userId", member.getUserId());
					contentValues.put("elraniaId", member.getElraniaId());
					contentValues.put("username", userName);
					db.insert("dt_conversation_manager", null, contentValues);
				}
			}
		});
	}

	/**
	 * All updates run in one transaction on DbWriteThread. Either every listed message is marked
	 * read with readTime in reserved3, or, if a statement throws, none are. Each message is
	 * matched by msgId, senderId and the given conversationUserId.
	 */
	public void updateMessagesToReadState(final String conversationUserId,
			final ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> readInfos, final long readTime) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();
				try {
					sqliteDB.beginTransaction();
					for (DTReadNotifyMessage.MsgReadNotifyInfo info : readInfos) {
						ContentValues content = new ContentValues();
						content.put("isRead", BOOL.TRUE);
						content.put("reserved3", readTime);
						int row = sqliteDB.update("dt_message", content,
								"msgId = ? and senderId = ? and conversationUserId = ?",
								new String[] { info.getMsgId(), info.getSenderId(), conversationUserId });
						// row is the number of rows changed for this message; 0 means no stored
						// message matched all three keys.
						TZLog.d(getTag(), "updateMessagesToReadState msgId " + info.getMsgId()
								+ " senderId = " + info.getSenderId() + " row " + row);
					}
					sqliteDB.setTransactionSuccessful();
				} finally {
					sqliteDB.endTransaction();
				}
			}
		});
	}

	/**
	 * On DbWriteThread, inserts one row per record, each in its own statement and outside any
	 * transaction. A transactionId already stored is ignored by the table's constraint.
	 */
	public void insertPstnCallRecords(final QueryPSTNCallRecordResponse response) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (response != null) {
					ArrayList<PSTNCallRecord> callRecordList = response.callRecordList;
					if (callRecordList != null) {
						for (PSTNCallRecord record : callRecordList) {
							TZLog.d("History", "record = " + record.toString());
							SQLiteDatabase db = getInstance().getDatabase();
							ContentValues contentValues = new ContentValues();
							contentValues.put("transactionId", record.transactionId);
							contentValues.put("targetPhoneNum", record.targetPhoneNum);
							contentValues.put("starttime", record.startTime);
							contentValues.put("duration", record.duration);
							contentValues.put("rate", record.rate);
							contentValues.put("connectFee", record.connectFee);
							contentValues.put("cost", record.cost);
							contentValues.put("isAborted", record.bAborted);
							contentValues.put("month", response.month);
							contentValues.put("creditExchangeRatio", response.creditExchangeRatio);
							// The caller's number goes into reserved1, and the call type as text
							// into reserved2.
							contentValues.put("reserved1", record.callerPhoneNumber);
							contentValues.put("reserved2", String.valueOf(record.callType));
							db.insert("pstn_call_records", null, contentValues);
							TZLog.d(getTag(), " pstn call record callerNumber = "
									+ record.callerPhoneNumber + " type = " + record.callType);
						}
					} else {
						// A response with no record list still stores one placeholder row with
						// transactionId 0 and zero amounts, carrying the response's month and
						// creditExchangeRatio. Later placeholders are ignored because
						// transactionId 0 repeats.
						SQLiteDatabase db = getInstance().getDatabase();
						ContentValues contentValues = new ContentValues();
						contentValues.put("transactionId", 0);
						contentValues.put("targetPhoneNum", "");
						contentValues.put("starttime", 0);
						contentValues.put("duration", 0);
						contentValues.put("rate", 0);
						contentValues.put("connectFee", 0);
						contentValues.put("cost", 0);
						contentValues.put("isAborted", 0);
						contentValues.put("month", response.month);
						contentValues.put("creditExchangeRatio", response.creditExchangeRatio);
						db.insert("pstn_call_records", null, contentValues);
					}
				}
			}
		});
	}

	/**
	 * Marks read only missed calls with this callId on this private number whose reserved1 is
	 * exactly the text "4". insertCallRecord writes reserved1 as String.valueOf(getCallType()), so
	 * the match is an exact text compare.
	 */
	public void updateMissedVoiceMailCallIsRead(final String callId, final String privateNumber) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				String where = "callId = ? and reserved2 = ? and type = ? and reserved1 = ?";
				String[] whereArgs = new String[] { callId, privateNumber,
						String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(4) };

				ContentValues newValue = new ContentValues();
				newValue.put("isRead", 1);

				int count = db.update("history_call", newValue, where, whereArgs);
				TZLog.d(getTag(), "updateMissedVoiceMailCallIsRead count:" + count + " updated");
			}
		});
	}

	/**
	 * Writes the conversation row and replaces its member rows on the calling thread;
	 * updatePstnSmsGroupConversation is the form queued on DbWriteThread. The conversation row is
	 * written outside the transaction that covers the members.
	 */
	public final void doUpdatePstnSmsGroupConversation(
			ConversationWithMembers conversation) {

		TZLog.d(TAG,
				"doUpdatePstnSmsGroupConversation conversationId = "
						+ conversation.getConversationId());

		// Defaults used when a field is missing: timestamp 0 without a last message, and empty
		// strings rather than null for the owner and the private group name.
		long timeStamp = 0;
		int isGroupConversation = 0;
		String groupOwnerId = "";
		int unknownStatus = 0;
		int countForUnknownStatus = 0;
		String privateGroupName = "";
		int userCount = 0;
		int isValid = 0;
		int groupVersion = 0;
		int isSendFacebookMsg = 0;

		String conversationId = conversation.getConversationId();
		String conversationUserId = conversation.getUserId();
		int conversationType = conversation.getConversationType();

		DTMessage dtMessage = conversation.getLastMessage();
		if (dtMessage != null) {
			timeStamp = dtMessage.getMsgTimestamp();
		}

		if (conversation.isGroup()) {
			isGroupConversation = 1;
		}

		if (conversation.getGroupOwnerId() != null) {
			groupOwnerId = conversation.getGroupOwnerId();
		}

		if (conversation.getPrivateGroupName() != null) {
			privateGroupName = conversation.getPrivateGroupName();
		}

		unknownStatus = conversation.getUnknown();
		countForUnknownStatus = conversation.getUnknownMsgCount();

		userCount = conversation.getMemberCount();

		isValid = conversation.getValidState();
		groupVersion = conversation.getGroupVersion();
		isSendFacebookMsg = conversation.getSendFacebookMsg();

		SQLiteDatabase sqliteDB = getInstance().getDatabase();

		ContentValues newValue = new ContentValues();
		newValue.put("conversationId", conversationId);
		newValue.put("conversationUserId", conversationUserId);
		newValue.put("conversationType", conversationType);
		newValue.put("isGroup", isGroupConversation);
		newValue.put("groupOwnerId", groupOwnerId);
		newValue.put("userCount", userCount);
		newValue.put("groupVersion", groupVersion);
		newValue.put("isUnknown", unknownStatus);
		newValue.put("msgCountForUnknown", countForUnknownStatus);
		newValue.put("timestamp", timeStamp);
		newValue.put("isValid", isValid);
		newValue.put("privateGroupName", privateGroupName);
		newValue.put("isSendFacebookMsg", isSendFacebookMsg);

		// reserved7 takes the extra text, the same column updateConversationSettings fills from
		// getExtraText.
		newValue.put("reserved7", conversation.getExtraText());

		// step 1: update or insert into the db
		int count = 0;
		// The count decides between update and insert. The key is conversationId plus
		// conversationType, so the same id under another type counts as a separate conversation.
		Cursor cursor = sqliteDB
				.rawQuery(
						"select count(*) from dt_conversation where conversationId = ? and conversationType = ?",
						new String[] { conversationId, "" + conversationType });

		// With a null cursor or no row, count stays 0 and the row is inserted.
		if (cursor != null) {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		if (count > 0) {

			long ret = sqliteDB
					.update("dt_conversation",
							newValue,
							"conversationId = ? and conversationType = ?",
							new String[] { conversationId, "" + conversationType });

			if (ret <= 0) {
				TZLog.e(TAG,
						"doUpdatePstnSmsGroupConversation update failed " + ret);
			}

			// DebugLogger.logFlag records the condition as a flag; the write result is only
			// logged, and the member step below runs either way.
			DebugLogger.logFlag(
					"doUpdatePstnSmsGroupConversation update row should > 0",
					ret > 0);
		} else {
			long rowinsert = sqliteDB.insert(
					"dt_conversation", null, newValue);

			if (rowinsert == -1) {
				TZLog.e(TAG,
						"doUpdatePstnSmsGroupConversation insert failed "
								+ rowinsert);
			}
			DebugLogger.logFlag(
					"doUpdatePstnSmsGroupConversation insert row should > 0",
					rowinsert > 0);
		}

		String[] deleteWhereArgs = new String[] { conversationId };
		// The transaction covers only the member delete and re-insert. A failure here rolls the
		// members back but keeps the conversation row written above.
		sqliteDB.beginTransaction();

		try {
			// step 2: delete all old members;
			String deleteWhere = "conversationId = ?";

			// All member rows of the conversation are removed before the new list is inserted, so
			// members missing from the new list disappear.
			int deleteCount = sqliteDB.delete(
					"dt_conversation_manager",
					deleteWhere, deleteWhereArgs);

			TZLog.d(TAG, " count of pstn sms group member row deleted "
					+ deleteCount);

			// step 3: insert members;
			ArrayList<ConversationMember> conMemberList = (ArrayList<ConversationMember>) conversation
					.getMembers().clone();

			TZLog.d(TAG, " conMemberList size = " + conMemberList.size());

			for (ConversationMember conversationMember : conMemberList) {
				// Every member must be a RawConversationMember. Otherwise the ClassCastException
				// is caught below, setTransactionSuccessful is skipped, and the delete plus any
				// members already inserted are rolled back.
				RawConversationMember rawConMember = (RawConversationMember) conversationMember;

				// doUpdatePstnSmsGroupConversationMember uses the same singleton handle, so its
				// writes join this transaction.
				doUpdatePstnSmsGroupConversationMember(rawConMember);
			}

			sqliteDB.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			sqliteDB.endTransaction();
		}

	}

	/**
	 * Builds and inserts one history_call row on DbWriteThread. reserved1 to reserved7 hold, in
	 * order: call type, private number, transaction id, duration, voicemail flag, recording count
	 * and forward number.
	 */
	public void insertCallRecord(final CallRecord callRecord) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();
				ContentValues contentValues = new ContentValues();

				contentValues.put("callId",
						callRecord.getCallId());
				contentValues.put("sessionId",
						callRecord.getCallSessionId());
				// The type column stores the CallMotion ordinal, which deleteCallHistory,
				// deleteCallRecord and the missed-call updates compare against.
				contentValues.put("type", callRecord
						.getCallMotion().ordinal());
				contentValues.put("starttime",
						callRecord.getStartTime());
				contentValues.put("endtime",
						callRecord.getEndTime());
				contentValues.put("isGroupCall",
						callRecord.isGroupCall() ? 1 : 0);
				contentValues.put("isRead",
						callRecord.getIsRead());
				contentValues.put("reserved1",
						String.valueOf(callRecord.getCallType()));
				// String.valueOf(boolean) stores "true" or "false", the same text
				// updateCallHasVoiceMail writes.
				contentValues.put("reserved5",
						String.valueOf(callRecord.hasVoiceMail()));
				contentValues.put("reserved6",
						String.valueOf(callRecord.getRecordingCount()));
				TZLog.d(TAG, "private phone number = "
						+ callRecord.getToGaldeRiaNumber());
				// An empty or null private number leaves reserved2 SQL null. deleteCallRecord
				// relies on that when it matches "reserved2 is null" for records without a number.
				if (callRecord.getToGaldeRiaNumber() != null
						&& !"".equals(callRecord.getToGaldeRiaNumber())) {
					contentValues.put("reserved2",
							callRecord.getToGaldeRiaNumber());
				}
				if (callRecord.getTransactionId() != null
						&& !"".equals(callRecord.getTransactionId())) {
					contentValues.put("reserved3",
							callRecord.getTransactionId());
				}
				// A zero duration leaves reserved4 null; updatePstnCallDurationTime can fill it
				// later by transaction id.
				if (callRecord.getDurationTime() != 0) {
					contentValues.put("reserved4",
							String.valueOf(callRecord.getDurationTime()));
				}
				if (callRecord.getForwardCallToNumber() != null
						&& !"".equals(callRecord.getForwardCallToNumber())) {
					contentValues.put("reserved7",
							callRecord.getForwardCallToNumber());
				}
				db.insert("history_call", null,
						contentValues);
			}
		});
	}

	/**
	 * On DbWriteThread, inserts one history_call_participant row per participant with separate
	 * inserts and no transaction. A null list writes nothing.
	 */
	public void insertCallParticipants(final CallRecord callRecord) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				ArrayList<CallParticipantRecord> list = callRecord
						.getCallParticipantRecords();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						CallParticipantRecord callParticipantRecord = list
								.get(i);
						SQLiteDatabase db = getInstance().getDatabase();
						ContentValues contentValues = new ContentValues();
						contentValues.put("sessionId",
								callParticipantRecord.getCallSessionid());
						contentValues.put("userId",
								callParticipantRecord.getUserId());
						contentValues.put("joinCallTime",
								callParticipantRecord.getJoinCallTime());
						contentValues.put("leaveCallTime",
								callParticipantRecord.getLeaveCallTime());
						contentValues.put("actionType",
								callParticipantRecord.getAcitonType());

						db.insert("history_call_participant",
								null, contentValues);
					}
				}

			}
		});
	}

	/**
	 * Runs on the calling thread. It selects expired rows, deletes them together in one
	 * transaction through deleteMessages, removes their files, and finally hands each message to
	 * ChatManager on the main thread.
	 */
	public void deleteExpiredMessages() {
		long now = System.currentTimeMillis();
		// 30 days
		long expireTime = now - 2592000000L;
		// Clamps a negative bound, which occurs only when the clock reads less than 30 days after
		// the epoch. For example, now = 3,000,000,000,000 gives expireTime = 2,997,408,000,000.
		if (expireTime < 0) {
			expireTime = 0;
		}

		TZLog.d("AutoDeleteAlarmReceiver", "deleteVideoAndVoiceExpireIn30Day");

		// These values both fill the "?" placeholders and set how many there are: five values
		// build "type in (?,?,?,?,?)". The list has to cover the types that receive a reserved4
		// stamp in saveSharingContentMessage, saveMmsVoiceMessage, saveVoiceMessage and
		// updateMessageReserved4.
		String[] args = { "6", "19", "9", "336", "92" };
		StringBuilder sb = new StringBuilder();
		sb.append("select * from dt_message where type in (");
		for (int i = 0; i < args.length; i++) {
			if (i != args.length - 1) {
				sb.append("?,");
			} else {
				sb.append("?)");
			}
		}
		// reserved4 holds a millisecond stamp as text, and the cast compares it as a number. A row
		// whose reserved4 is null never matches.
		sb.append(" and cast(reserved4 as long)<="
				+ String.valueOf(expireTime))
				.append(" order by conversationId desc ;");

		Cursor cursor = getDatabase().rawQuery(sb.toString(), args);
		if (cursor == null) {
			TZLog.d("AutoDeleteAlarmReceiver", "search nothing");
			return;
		}
		final ArrayList<DTMessage> expiredMessages = new ArrayList<DTMessage>();

		int messageCount = cursor.getCount();
		if (messageCount > 0) {
			while (cursor.moveToNext()) {
				// Each row is rebuilt as a full message so that deleteMessageFiles receives the
				// stored file paths.
				DTMessage message = DbMessageManager.createMessageFromCursor(cursor);
				expiredMessages.add(message);
			}
		} else {
			TZLog.d("AutoDeleteAlarmReceiver", "messageCount is 0");
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		// Returns before any delete when nothing is expired, so an empty result triggers no
		// main-thread work.
		if (expiredMessages.size() == 0) {
			return;
		}
		deleteMessages(expiredMessages);
		// The rows are already deleted when the files go. deleteMessages' boolean result is not
		// checked, so files are removed even if the row delete failed.
		ConversationManager.getInstance().deleteMessageFiles(expiredMessages);

		// The per-message ChatManager calls run on the main thread after the rows and files are
		// gone.
		DTApplication.getInstance().postOnMain(new Runnable() {

			@Override
			public void run() {
				for (DTMessage dtMessage : expiredMessages) {
					ChatManager.getInstance().deleteMessageByUser(dtMessage);
				}
			}
		});
	}

	/**
	 * Runs on the calling thread. It stores "true" or "false" in reserved5 of the history_call
	 * rows with this sessionId, then posts a NameHolder event carrying the same id on the default
	 * EventBus. The event is posted even when no row matched.
	 */
	public void updateCallHasVoiceMail(String callMsgId, final boolean hasVoiceMail) {
		String sql = "update history_call set reserved5 = \""
				+ String.valueOf(hasVoiceMail) + "\""
				+ " where sessionId=?";

		getDatabase().execSQL(sql, new Object[] { callMsgId });

		org.greenrobot.eventbus.EventBus.getDefault().post(new NameHolder(callMsgId));
	}

	public void updateConversationPrivateGroupName(final String conversationId,
			final String privateGroupName) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("privateGroupName",
						privateGroupName);

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversationId });
			}
		});
	}

	/**
	 * Calls getWritableDatabase directly instead of getDatabase, so an SQLiteException reaches the
	 * caller rather than ending the process. Runs on the calling thread.
	 */
	public final void deleteCallParticipantsBySession(String sessionId){
		SQLiteDatabase db = getWritableDatabase();
		db.delete("history_call_participant", "sessionId = ?",
				new String[] { sessionId });
	}

	/**
	 * A null or empty list posts nothing.
	 */
	public void deleteCallParticipantsBySessions(final ArrayList<String> sessionIds) {
		if (sessionIds == null) {
			return;
		}
		if (sessionIds.size() == 0) {
			return;
		}
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// The handle is the same one deleteCallParticipantsBySession gets, so its deletes
				// join this transaction. If any delete throws, the catch skips
				// setTransactionSuccessful and endTransaction rolls every delete back.
				SQLiteDatabase db = getWritableDatabase();
				try {
					db.beginTransaction();
					for (String sessionId : sessionIds) {
						deleteCallParticipantsBySession(sessionId);
					}
					db.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					db.endTransaction();
				}
			}
		});
	}

	/**
	 * Reads on the calling thread and returns null for a null id or when no row exists. With
	 * several rows for one id, only the first one is read.
	 */
	public Span getLastAccessConversation(String conversationUserId) {
		if (conversationUserId == null) {
			return null;
		}

		Span result = null;

		DatabaseHelper dbHelper = DatabaseHelper.getInstance();

		SQLiteDatabase db = dbHelper.getDatabase();

		Cursor cursor = db
				.rawQuery(
						"select * from last_access_conversation_table where conversationUserId=?",
						new String[] { conversationUserId });

		if (cursor != null) {
			int columnId = -1;

			if (cursor.getCount() > 0) {
				cursor.moveToNext();

				String columnName = "lastaccesstime";
				columnId = cursor.getColumnIndex(columnName);
				long time = cursor.getLong(columnId);

				columnName = "lastatmetime";
				columnId = cursor.getColumnIndex(columnName);
				long atmeTime = cursor.getLong(columnId);
				result = new Span(conversationUserId, time, atmeTime);
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Null and invalid numbers are dropped on the calling thread before posting. A valid number is
	 * inserted into cdphonumber without checking whether it is already there.
	 */
	public void insertDuplicatePhoneNumber(final String phoneNumber) {
		if (phoneNumber == null) {
			return;
		}
		if (!KeyboardUtil.isValidPhoneNumber(phoneNumber)) {
			return;
		}
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put("cdphonumber", phoneNumber);
				db.insert("dupcd_phonenumber",
						null, contentValues);
			}
		});
	}

	/**
	 * Logs on the calling thread, then runs doUpdatePstnSmsGroupConversation on DbWriteThread.
	 * conversation must not be null, since it is used in the log line.
	 */
	public void updatePstnSmsGroupConversation(
			final ConversationWithMembers conversation) {

		TZLog.d(TAG,
				"updatePstnSmsGroupConversation conversationId = "
						+ conversation.getConversationId() + " memberCount = "
						+ conversation.getMemberCount());

		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				doUpdatePstnSmsGroupConversation(conversation);
			}
		});
	}

	/**
	 * data3, data4 and data5 take the thumbnail, content and HTML-file URLs, the same slots the
	 * save methods fill for MMS types. The row is matched by msgId and senderId.
	 */
	public void updateMmsMessageUrls(final DTSmsMmsMessage dtMessage) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues newValue = new ContentValues();
				newValue.put("data3", dtMessage.getThumbnailUrl());
				newValue.put("data4", dtMessage.getContentUrl());
				newValue.put("data5", dtMessage.getHtmlfileUrl());

				sqliteDB.update("dt_message", newValue, "msgId = ? and senderId = ?",
						new String[]{dtMessage.getMsgId(), dtMessage.getSenderId()});

			}
		});
	}

	/**
	 * data3 and data4 take the S3 thumbnail and content URLs, matching what
	 * saveSharingContentMessage writes for the S3 types.
	 */
	public void updateMessageS3Urls(final DtSharingContentMessage dtMessage) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues newValue = new ContentValues();
				newValue.put("data3", dtMessage.getS3ThumbnailUrl());
				newValue.put("data4", dtMessage.getS3ContentUrl());

				sqliteDB.update("dt_message", newValue, "msgId = ? and senderId = ?",
						new String[]{dtMessage.getMsgId(), dtMessage.getSenderId()});
			}
		});
	}

	/**
	 * On DbWriteThread, counts the rows for userId, then updates them or inserts one, so repeated
	 * saves keep a single row.
	 */
	public void saveUnknownUser(final long userId, final long elraniaId,
			final int countryCode, final String phoneNum, final String extra) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				int count = 0;
				Cursor cursor = db.rawQuery(
						"select count(*) from dt_unknown_user where userId = ?",
						new String[] { "" + userId });
				if (cursor != null) {
					if (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
				}

				ContentValues contentValues = new ContentValues();
				contentValues.put("userId", userId);
				contentValues.put("elraniaId", elraniaId);
				contentValues.put("countryCode", countryCode);
				contentValues.put("phoneNum", phoneNum);
				// reserved1 is written only for a non-null extra. An update with null extra keeps
				// the stored reserved1, and an insert with null extra leaves it null.
				if (extra != null) {
					contentValues.put("reserved1", extra);
				}

				if (count > 0) {
					db.update("dt_unknown_user", contentValues, "userId = ?",
							new String[] { "" + userId });
				} else {
					db.insert("dt_unknown_user", null, contentValues);
				}
			}
		});
	}

	/**
	 * Sets the duration text in reserved4 of every history_call row whose reserved3 holds this
	 * transaction id. The logged count is 0 when the row is not stored yet.
	 */
	public void updatePstnCallDurationTime(final String transactionId, final String durationTime) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				String[] whereArgs = new String[] { transactionId };
				ContentValues newValue = new ContentValues();
				newValue.put("reserved4", durationTime);

				int count = db.update("history_call", newValue, "reserved3 = ? ", whereArgs);
				TZLog.i(getTag(), "updatePstnCallDurationTime count:" + count + " transactionId:" + transactionId);
			}
		});
	}

	public void deleteAllCallParticipants() {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql = "delete from history_call_participant ";
				getDatabase().execSQL(sql);
			}
		});
	}

	/**
	 * The userId column has TEXT affinity, so numeric ids are stored as text and compare equal to
	 * the string form of userId bound here.
	 */
	public void deleteCallParticipantsByUserId(final long userId){
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getWritableDatabase();
				db.delete("history_call_participant", "userId = ?",
						new String[] { ""+userId });
			}
		});
	}

	/**
	 * Removes one message on DbWriteThread, matched by conversation, msgId and senderId together.
	 */
	public void deleteMessage(final String conversationId, final String msgId,
			final String senderId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String[] args = { conversationId, msgId, senderId };
				String sql = "delete from dt_message where conversationId = ? and msgId = ? and senderId = ?;";
				getDatabase().execSQL(sql, args);
			}
		});
	}

	/**
	 * Synchronous. Returns false for null or empty input, and also when any delete throws; in that
	 * case endTransaction rolls back every delete in the batch. true means all statements ran, not
	 * that any row matched.
	 */
	public boolean deleteMessages(ArrayList<DTMessage> messages) {
		if (messages == null) {
			return false;
		}
		if (messages.size() == 0) {
			return false;
		}
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			for (DTMessage message : messages) {
				db.execSQL("delete from dt_message where conversationId = ? and msgId = ? and senderId = ?;",
						new String[] { message.getConversationId(), message.getMsgId(), message.getSenderId() });
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			TZLog.e(TAG, "deleteDBMessageList failed e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * messages must not be null, since size() is called on it. Files are removed only after
	 * deleteMessages returned true.
	 */
	public void deleteAndNotifyMessages(ArrayList<DTMessage> messages) {
		if (messages.size() > 0 && getInstance().deleteMessages(messages)) {
			ConversationManager.getInstance().deleteMessageFiles(messages);
		}
	}

	/**
	 * Null and invalid numbers are dropped on the calling thread.
	 */
	public void insertDuplicatePhoneNumberByType(final String phoneNumber,
			final int phoneType) {
		if (phoneNumber == null) {
			return;
		}
		if (!KeyboardUtil.isValidPhoneNumber(phoneNumber)) {
			return;
		}

		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();
				ContentValues contentValues = new ContentValues();
				// Type 0 goes into reserved1 and any other value into reserved2, and cdphonumber
				// stays null for this row.
				if (phoneType == 0) {
					contentValues.put("reserved1", phoneNumber);
				} else {
					contentValues.put("reserved2", phoneNumber);
				}

				db.insert("dupcd_phonenumber",
						null, contentValues);
			}
		});
	}

	/**
	 * The same update as updateConversationSendFacebook, with the arguments in the other order.
	 */
	public void updateConversationFacebookFlag(final int isSendFacebookMsg,
			final String conversationId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put("isSendFacebookMsg",
						isSendFacebookMsg);

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversationId });
			}
		});
	}

	/**
	 * reserved2 holds the private number written by insertCallRecord. Rows stored without one have
	 * null reserved2 and are never matched.
	 */
	public void deleteCallHistoryByPrivateNumber(final String privateNumber){
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql = "delete from history_call where  reserved2 = ?";
				getDatabase().execSQL(sql, new Object[] { privateNumber });
			}
		});
	}

	/**
	 * On DbWriteThread, rewrites the voice columns saveVoiceMessage filled, matched by senderId
	 * and msgId: duration in data5, object id in reserved1, state in reserved2 and path in data6.
	 * The timestamp is refreshed too.
	 */
	public void updateVoiceMessage(final DtVoiceMessage dtVoiceMessage) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				TZLog.d("PushTotalk", String.format(
						"updateMessage duration(%d), voiceMessageState(%d), voicePath(%s)",
						dtVoiceMessage.getDuration(),
						dtVoiceMessage.getVoiceMessageState(),
						dtVoiceMessage.getVoiceFilePath()));
				// A null path is written as an empty string here, while saveVoiceMessage stores it
				// as given.
				String voicePath = "";
				if (dtVoiceMessage.getVoiceFilePath() != null) {
					voicePath = dtVoiceMessage.getVoiceFilePath();
				}

				SQLiteDatabase sqliteDB = getInstance().getDatabase();
				ContentValues newValue = new ContentValues();

				newValue.put("data5",
						dtVoiceMessage.getDuration());
				newValue.put("reserved1",
						dtVoiceMessage.getVoiceObjectId());
				newValue.put("reserved2",
						dtVoiceMessage.getVoiceMessageState());
				newValue.put("data6", voicePath);
				newValue.put("timestamp",
						dtVoiceMessage.getMsgTimestamp());

				sqliteDB.update("dt_message",
						newValue, "senderId = ? and msgId = ?",
						new String[] { dtVoiceMessage.getSenderId(),
								dtVoiceMessage.getMsgId() });

			}
		});
	}

	/**
	 * The same update as updateMissedVoiceMailCallIsRead without the private-number filter, so
	 * every matching row for this callId is marked read.
	 */
	public void updateCallIdMissedVoiceMailRead(final String callId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				String where = "callId = ? and type = ? and reserved1 = ?";
				String[] whereArgs = new String[] { callId,
						String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(4) };

				ContentValues newValue = new ContentValues();
				newValue.put("isRead", 1);

				int count = db.update("history_call", newValue, where, whereArgs);
				TZLog.d(TAG, "updateCallIdMissedVoiceMailCallIsRead" + " count:" + count + " updated");
			}
		});
	}

	/**
	 * Writes nothing to the database. On DbWriteThread it looks up a message through
	 * DbMessageManager.getLastMessageBySender and deletes that message's files if one is found.
	 */
	public void notifyMessage(final String senderId, final String msgId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DTMessage preMessage = DbMessageManager
						.getLastMessageBySender(msgId, senderId);
				if (preMessage != null) {
					ArrayList<DTMessage> tempList = new ArrayList<DTMessage>();
					tempList.add(preMessage);
					TZLog.d(getTag(), "tempList.size()=" + tempList.size());
					ConversationManager.getInstance().deleteMessageFiles(
							tempList);
				}
			}
		});
	}

	/**
	 * Marks every history_call row read, whatever its type.
	 */
	public void markAllCallsRead() {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql = "update history_call set isRead = 1";
				getDatabase().execSQL(sql);
			}
		});
	}

	/**
	 * callId is a text column, and the long is bound as its decimal string, so only rows stored
	 * with that exact text match.
	 */
	public void deleteCallHistoryByCallId(final long callId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getWritableDatabase();
				db.delete("history_call", "callId = ?",
						new String[] { "" + callId });

			}
		});
	}

	/**
	 * On DbWriteThread, deletes the record's rows by callId within the calendar day of its start
	 * time and by private number. reserved2 must equal the number, or be null when the record has
	 * none.
	 */
	public void deleteCallRecord(final CallRecord callRecord, final boolean matchType) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				getWritableDatabase();
				String sql;
				Object[] args;
				String toGaldeRiaNumber = callRecord.getToGaldeRiaNumber();
				boolean hasPrivateNumber = toGaldeRiaNumber != null && !toGaldeRiaNumber.isEmpty();
				String baseSql = "delete from history_call where  starttime>= "
						+ CallHistoryDb.getStartOfDayMillis(callRecord.getStartTime())
						+ " and endtime<= "
						+ CallHistoryDb.getEndOfDayMillis(callRecord.getStartTime())
						+ " and callId = ?";
				// The order of args follows the placeholders: callId for "callId = ?", then the
				// number for "reserved2=?" when that condition is used.
				if (hasPrivateNumber) {
					args = new Object[] { callRecord.getCallId(), toGaldeRiaNumber };
				} else {
					args = new Object[] { callRecord.getCallId() };
				}
				String privateNumberCondition = hasPrivateNumber
						? " and reserved2=?" : " and reserved2 is null";
				// With matchType, only rows whose stored type equals the record's CallMotion
				// ordinal are removed.
				if (matchType) {
					sql = baseSql + " and type=" + callRecord.getCallMotion().ordinal()
							+ privateNumberCondition;
				} else {
					String sqlWithNumber = baseSql + privateNumberCondition;
					boolean isIncoming = CallHistoryDb.isIncomingMotion(callRecord.getCallMotion());
					boolean isForward = CallHistoryDb.isForwardCall(callRecord.getCallMotion());
					// Without matchType the filter widens to a family. A forwarded incoming call
					// matches CALL_FORWARD only, another incoming call matches IN, DECLINED or
					// MISSED, and any outgoing motion matches every type except those three.
					if (isIncoming) {
						if (isForward) {
							sql = sqlWithNumber + " and (type = " + CallMotion.CALL_FORWARD.ordinal() + ")";
						} else {
							sql = sqlWithNumber + " and (type = " + CallMotion.CALL_IN.ordinal()
									+ " or type = " + CallMotion.CALL_DECLINED.ordinal()
									+ " or type = " + CallMotion.CALL_MISSED.ordinal() + ")";
						}
					} else {
						sql = sqlWithNumber + " and (type != " + CallMotion.CALL_IN.ordinal()
								+ " and type != " + CallMotion.CALL_DECLINED.ordinal()
								+ " and type != " + CallMotion.CALL_MISSED.ordinal() + ")";
					}
				}
				getDatabase().execSQL(sql, args);
			}
		});
	}

	/**
	 * Reads only cdphonumber. Rows written by insertDuplicatePhoneNumberByType have it null, so
	 * they show up as null entries in the list.
	 */
	public ArrayList<String> getDuplicatePhoneNumbers() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getInstance().getDatabase().rawQuery(
				"select cdphonumber from dupcd_phonenumber ", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int index = 0;
				String phoneNumber = cursor.getString(index);
				list.add(phoneNumber);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Null or invalid numbers return false without a query. Otherwise true when any row's
	 * cdphonumber equals the number exactly as text.
	 */
	public boolean isDuplicatePhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}
		if (!KeyboardUtil.isValidPhoneNumber(phoneNumber)) {
			return false;
		}
		boolean isDuplicatePhoneNumber = false;

		Cursor cursor = getInstance().getDatabase().rawQuery(
				"select cdphonumber from dupcd_phonenumber where cdphonumber=?",
				new String[] { phoneNumber });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isDuplicatePhoneNumber = true;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDuplicatePhoneNumber;
	}

	/**
	 * fieldSet picks the one column to write, from 1 to 8: msgState, sImgId, bImgId, sImgPath,
	 * bImgPath, data6, sImgSize, bImgSize. Any other value leaves the values empty, which
	 * SQLiteDatabase.update rejects with IllegalArgumentException.
	 */
	public void updateMessageField(final DtSharingContentMessage message,
			final int fieldSet) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues newValue = new ContentValues();
				switch (fieldSet) {
				case 1:
					newValue.put("msgState", message.getMsgState());
					break;
				case 2:
					newValue.put("sImgId", message.getSmallClipId());
					break;
				case 3:
					newValue.put("bImgId", message.getBigClipId());
					break;
				case 4:
					newValue.put("sImgPath", message.getSmallClipName());
					break;
				case 5:
					newValue.put("bImgPath", message.getBigClipName());
					break;
				case 6:
					// Case 6 requires the message to be a DTSmsMmsMessage; any other subclass
					// throws ClassCastException inside the task.
					newValue.put("data6",
							((DTSmsMmsMessage) message).getVoicePath());
					break;
				case 7:
					newValue.put("sImgSize", message.getSmallClipSize());
					break;
				case 8:
					newValue.put("bImgSize", message.getBigClipSize());
					break;
				default:
					break;
				}

				sqliteDB.update("dt_message", newValue,
						"msgId = ? and senderId = ?",
						new String[] { message.getMsgId(),
								message.getSenderId() });

			}
		});

	}

	/**
	 * Loads every row of conversation "10000" with type 534, decodes each content with
	 * UtilSecretary.decodeWebOfflineMsg, and keeps the rows whose decoded msgContent equals
	 * targetNumber. A null targetNumber never matches. The filtering happens in Java, so the cost
	 * grows with the number of such rows.
	 */
	public ArrayList<DTMessage> getExpiredWebMessages(String targetNumber) {
		ArrayList<DTMessage> expiredList = new ArrayList<DTMessage>();
		String sql = "select * from dt_message where conversationId=? and type=?";
		Cursor cursor = getInstance().getDatabase().rawQuery(
				sql,
				new String[] { "10000", "534" });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int index = cursor
						.getColumnIndex("content");

				String content = cursor.getString(index);
				WebMessageInfo webMessageInfo = UtilSecretary
						.decodeWebOfflineMsg(content);

				boolean hit = false;
				if (webMessageInfo != null) {
					String phoneNumber = webMessageInfo.getMsgContent();
					TZLog.d(TAG, "phone number = " + phoneNumber);
					if (phoneNumber != null && phoneNumber.equals(targetNumber)) {
						hit = true;
					}
				}
				// Rows that fail to decode, or belong to another number, are skipped before the
				// remaining columns are read.
				if (!hit) {
					continue;
				}
				index = cursor
						.getColumnIndex("conversationId");

				String conversationId = cursor.getString(index);

				String columnName = "conversationUserId";
				index = cursor.getColumnIndex(columnName);

				String conversationUserId = cursor.getString(index);

				index = cursor
						.getColumnIndex("conversationType");

				int conversationType = cursor.getInt(index);

				index = cursor.getColumnIndex("type");

				int type = cursor.getInt(index);

				index = cursor.getColumnIndex("senderId");

				String senderId = cursor.getString(index);

				index = cursor.getColumnIndex("msgId");

				String msgId = cursor.getString(index);

				index = cursor.getColumnIndex("isRead");

				int isRead = cursor.getInt(index);

				index = cursor
						.getColumnIndex("msgState");

				int msgState = cursor.getInt(index);

				index = cursor
						.getColumnIndex("senderType");

				int senderType = cursor.getInt(index);

				index = cursor
						.getColumnIndex("timestamp");

				long timestamp = cursor.getLong(index);

				// The returned message carries only these columns; file paths and reserved data
				// are not filled.
				DTMessage preMessage = new DTMessage();
				preMessage.setConversationId(conversationId);

				preMessage.setConversationUserId(conversationUserId);

				preMessage.setConversationType(conversationType);

				preMessage.setMsgType(type);

				preMessage.setSenderId(senderId);

				preMessage.setMsgId(msgId);

				preMessage.setIsRead(isRead);

				preMessage.setMsgState(msgState);

				preMessage.setMsgSenderType(senderType);

				preMessage.setContent(content);

				preMessage.setMsgTimestamp(timestamp);
				TZLog.d(TAG, " expired msg id = " + msgId
						+ " msgSender Id = " + preMessage.getSenderId());
				expiredList.add(preMessage);
			}
			cursor.close();
		}
		return expiredList;
	}

	/**
	 * Matches on msgId alone, so every row sharing the msgId gets the new reserved5 value.
	 * Elsewhere reserved5 holds broadcastReadUserToString.
	 */
	public void updateMessageReserved5(final String msgIdString, final String reserved5) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				content.put("reserved5", reserved5);
				sqliteDB.update("dt_message", content, "msgId = ?",
						new String[] { msgIdString });
			}

		});

	}

	/**
	 * data2 holds different values by type: target phone number for MMS types, private number for
	 * voicemail, and call id for call-state messages. Any row whose data2 equals the text is
	 * deleted.
	 */
	public void deleteMessagesByData2(final String phoneNumber) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql = "delete from dt_message where data2 = ?;";
				getDatabase().execSQL(sql, new Object[] { phoneNumber });
			}
		});
	}

	/**
	 * Returns only the first row of conversation "10000" with this type whose content equals the
	 * number, or null. A null phoneNumber becomes the text "null" through the string
	 * concatenation.
	 */
	public DTMessage getExpiredMessage(int msgType, String phoneNumber) {
		DTMessage preMessage = null;
		TZLog.d(TAG, "getDtmessageOfExpire msgType = " + msgType
				+ " phoneNumber = " + phoneNumber);
		Cursor cursor = getInstance().getDatabase().rawQuery(
				"select * from dt_message where conversationId=? and type=? and content=?",
				new String[] { "10000", "" + msgType,
						"" + phoneNumber });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				int index = cursor
						.getColumnIndex("conversationId");

				String conversationId = cursor.getString(index);

				String columnName = "conversationUserId";
				index = cursor.getColumnIndex(columnName);

				String conversationUserId = cursor.getString(index);

				index = cursor
						.getColumnIndex("conversationType");

				int conversationType = cursor.getInt(index);

				index = cursor.getColumnIndex("type");

				int type = cursor.getInt(index);

				index = cursor.getColumnIndex("senderId");

				String senderId = cursor.getString(index);

				index = cursor.getColumnIndex("msgId");

				String msgId = cursor.getString(index);

				index = cursor.getColumnIndex("isRead");

				int isRead = cursor.getInt(index);

				index = cursor
						.getColumnIndex("msgState");

				int msgState = cursor.getInt(index);

				index = cursor
						.getColumnIndex("senderType");

				int senderType = cursor.getInt(index);

				index = cursor
						.getColumnIndex("content");

				String content = cursor.getString(index);

				index = cursor
						.getColumnIndex("timestamp");

				long timestamp = cursor.getLong(index);

				preMessage = new DTMessage();
				preMessage.setConversationId(conversationId);

				preMessage.setConversationUserId(conversationUserId);

				preMessage.setConversationType(conversationType);

				preMessage.setMsgType(type);

				preMessage.setSenderId(senderId);

				preMessage.setMsgId(msgId);

				preMessage.setIsRead(isRead);

				preMessage.setMsgState(msgState);

				preMessage.setMsgSenderType(senderType);

				preMessage.setContent(content);

				preMessage.setMsgTimestamp(timestamp);
			}
			cursor.close();
		}
		return preMessage;
	}

	/**
	 * Sets isRead to 1 and the read time in reserved3 for the message matched by msgId and
	 * senderId.
	 */
	public void updateMessageRead(final String senderId, final String msgId, final long readTime) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				content.put("isRead", 1);
				content.put("reserved3", readTime);
				sqliteDB.update(
						"dt_message",
						content,
						"msgId = ? and senderId = ?",
						new String[] { msgId, senderId });
			}
		});
	}

	/**
	 * Besides marking the message read, it also rewrites the stored type with the message's
	 * current type.
	 */
	public void updateMessageReadAndState(final DTMessage dtMessage) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				content.put("isRead", BOOL.TRUE);
				content.put("type", dtMessage.getMsgType());
				content.put("msgState", dtMessage.getMsgState());
				sqliteDB.update("dt_message", content,
						"msgId = ? and senderId = ?",
						new String[] { dtMessage.getMsgId(), dtMessage.getSenderId() });
			}
		});
	}

	/**
	 * Writes the message's current type and state; the read flag stays as stored.
	 */
	public void updateMessageTypeState(final DTMessage dtMessage) {
		// The update runs on DbWriteThread and is matched by msgId and senderId.
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				content.put("type", dtMessage.getMsgType());
				content.put("msgState", dtMessage.getMsgState());
				sqliteDB.update("dt_message", content,
						"msgId = ? and senderId = ?",
						new String[] { dtMessage.getMsgId(), dtMessage.getSenderId() });
			}
		});
	}

	/**
	 * The value passed as elraniaId is compared with the userId column.
	 */
	public void deleteUnknownUser(Handler handler, final long elraniaId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String sql = "delete from dt_unknown_user where userId = "
						+ elraniaId + ";";
				getDatabase().execSQL(sql);
			}
		});
	}

	/**
	 * Unlike updateMessageStateByMsgId there is no upper limit on the stored state, so any value
	 * is overwritten.
	 */
	public void updateMessageStateBySender(final String msgId,
			final String senderId, final int msgState) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				ContentValues content = new ContentValues();
				content.put("msgState", msgState);
				sqliteDB.update("dt_message", content,
						"msgId = ? and senderId = ?",
						new String[] { msgId, senderId });
			}
		});
	}

	/**
	 * Type 9 is the type saveMessage sends to saveVoiceMessage. With alsoNotSystemMsg, only those
	 * rows whose sender differs from the current user number are deleted; without it, every type-9
	 * row is.
	 */
	public void deleteSystemMessages(final boolean alsoNotSystemMsg) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String myId = AppInfo.getInstance().getUserNumber();
				if (alsoNotSystemMsg) {
					getDatabase().execSQL("delete from dt_message where   senderId!=? and type=9",
							new Object[] { myId });
				} else {
					getDatabase().execSQL("delete from dt_message where   type=   " + 9);
				}
			}
		});
	}

	/**
	 * The delete and the re-insert share one transaction on DbWriteThread, and
	 * saveCallStateMessage uses the same singleton handle, so its insert joins it. An exception is
	 * caught and both steps are rolled back. The old row is matched by conversationId and msgId
	 * only.
	 */
	public void replaceCallStateMessage(final DtCallStateBubbleMessage dtCallStateBubbleMessage) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();
				sqliteDB.beginTransaction();

				try {
					sqliteDB.delete("dt_message",
							"conversationId = ? and msgId = ?", new String[] {
									dtCallStateBubbleMessage.getConversationId(),
									dtCallStateBubbleMessage.getMsgId() });

					int isGroupChat = 0;
					if (dtCallStateBubbleMessage.isGroupChat()) {
						isGroupChat = 1;
					}
					saveCallStateMessage(dtCallStateBubbleMessage, isGroupChat);
					sqliteDB.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					sqliteDB.endTransaction();
				}
			}
		});
	}

	/**
	 * Runs on the calling thread. For a group, the last-access row keyed by getUserId() is
	 * removed. The conversation row keyed by getConversationId() then gets timestamp 0, null
	 * reserved5 and reserved6 0, the columns updateConversationExtraTwo writes.
	 */
	public void resetConversationTimestamp(Conversation conversation) {
		ContentValues contentValues;
		SQLiteDatabase db;
		if (conversation.isGroup()) {
			String deleteWhere = "conversationUserId = ?";
			String[] deleteWhereArgs = new String[] { conversation.getUserId() };

			db = getDatabase();

			db.delete("last_access_conversation_table", deleteWhere, deleteWhereArgs);
		}

		contentValues = new ContentValues();
		contentValues.put("timestamp", 0);
		contentValues.putNull("reserved5");
		contentValues.put("reserved6", 0);

		db = getDatabase();
		db.update("dt_conversation", contentValues,
				"conversationId = ?",
				new String[] { conversation.getConversationId() });

	}

	/**
	 * On DbWriteThread. A null or empty name updates only isValid and keeps the stored name;
	 * otherwise both columns are written.
	 */
	public void updateConversationValidity(final String conversationId,
			final int isValid, final String privateGroupName) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {

				if (privateGroupName != null && !"".equals(privateGroupName)) {

					SQLiteDatabase db = getInstance().getDatabase();
					ContentValues values = new ContentValues();
					values.put("isValid", isValid);
					values.put("privateGroupName",
							privateGroupName);

					db.update("dt_conversation", values,
							"conversationId = ?",
							new String[] { conversationId });

				} else {

					SQLiteDatabase db = getInstance().getDatabase();
					ContentValues values = new ContentValues();
					values.put("isValid", isValid);

					db.update("dt_conversation", values,
							"conversationId = ?",
							new String[] { conversationId });
				}
			}
		});
	}

	/**
	 * Reads on the calling thread, so a settings row still queued on DbWriteThread is not seen.
	 */
	public final boolean isConversationSettingExists(String conversationId) {
		SQLiteDatabase db = getInstance().getDatabase();

		boolean isExist = false;
		Cursor cursor = db.rawQuery(
				"select * from ConversationSettingTable where ConversationId=?",
				new String[] { conversationId });
		if (cursor != null) {
			isExist = (cursor.getCount() > 0);
			cursor.close();
		}

		return isExist;
	}

	/**
	 * A null conversationUserId returns without writing. Only ConversationId and the sticky flag
	 * in reserved1 are written, and deleteConversationMessages calls this with false.
	 */
	public void saveConversationSetting(String conversationUserId,
			String conversationId, boolean isSticky) {
		if (conversationUserId == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("ConversationId", conversationId);
		values.put("reserved1", isSticky ? "1" : "0");

		String[] whereArgs = {conversationUserId};

		SQLiteDatabase db = getInstance().getDatabase();

		if (isConversationSettingExists(conversationId)) {
			db.update("ConversationSettingTable", values,
					"conversationId = ?",
					whereArgs);
		} else {
			db.insert("ConversationSettingTable", null,
					values);
		}
	}

	/**
	 * Writes the conversation's sticky state as "1" or "0" into reserved1, inserting a new
	 * settings row when none exists for its id.
	 */
	public void saveConversationStickySetting(Conversation conversation) {
		if (conversation == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("ConversationId", conversation.getConversationId());
		values.put("reserved1", conversation.isStickyOnTop() ? "1" : "0");

		String[] whereArgs = { conversation.getUserId() };

		SQLiteDatabase db = getInstance().getDatabase();

		if (isConversationSettingExists(conversation.getConversationId())) {
			db.update("ConversationSettingTable", values,
					"conversationId = ?",
					whereArgs);
		} else {
			db.insert("ConversationSettingTable", null,
					values);
		}
	}

	/**
	 * Stores the conversation's reserved flag (set once the user has opened or read it) in the
	 * settings row, as "1" or "0" in reserved2.
	 */
	public void saveConversationSettingNotify(Conversation conversation) {
		// A null conversation returns without writing. Unlike the other save methods, the update
		// here binds the conversation id as its key.
		if (conversation == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("ConversationId", conversation.getConversationId());
		values.put("reserved2", conversation.isReservedFlag() ? "1" : "0");

		String[] whereArgs = { conversation.getConversationId() };

		SQLiteDatabase db = getInstance().getDatabase();

		if (isConversationSettingExists(conversation.getConversationId())) {
			db.update("ConversationSettingTable", values, "conversationId = ?", whereArgs);
		} else {
			db.insert("ConversationSettingTable", null, values);
		}
	}

	/**
	 * The Boolean values for SignatureFlag and StickyOnTop are bound by Android as 1 or 0. This
	 * writes the StickyOnTop column, while saveConversationStickySetting writes the reserved1
	 * flag.
	 */
	public void saveConversationSettingSignature(Conversation conversation) {
		if (conversation == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("ConversationId", conversation.getConversationId());
		values.put("Signature", conversation.getSignature());
		values.put("SignatureFlag", conversation.isSignatureFlag());
		values.put("StickyOnTop", conversation.isStickyOnTop());

		String[] whereArgs = { conversation.getUserId() };

		SQLiteDatabase db = getInstance().getDatabase();

		if (isConversationSettingExists(conversation.getConversationId())) {
			db.update("ConversationSettingTable", values,
					"conversationId = ?",
					whereArgs);
		} else {
			db.insert("ConversationSettingTable", null,
					values);
		}
	}

	/**
	 * The existence check runs on DbWriteThread. A missing row is inserted in the same task; an
	 * update is posted as a further task and runs after this one.
	 */
	public void saveLastAccessTime(final String conversationUserId, final long svrLastAccessTime, final long svrLastAtmeTime) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// getLastAccessConversation returns null for a null id as well as for a missing
				// row, hence the second null check before inserting.
				if (getLastAccessConversation(conversationUserId) == null) {
					if (conversationUserId != null) {
						insertLastAccessRow(conversationUserId, svrLastAccessTime, svrLastAtmeTime);
					}
				} else {
					updateLastAccessTime(conversationUserId, svrLastAccessTime, svrLastAtmeTime);
				}
			}
		});
	}

	/**
	 * name is used as the column name and value as its text. Any column of dt_unknown_user can be
	 * set for the rows with this userId.
	 */
	public void updateUnknownUserField(final long userId,
			final String name,
			final String value) {

		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String where = "userId = ?";
				String[] whereArgs = new String[]{"" + userId};
				ContentValues contentValues = new ContentValues();
				contentValues.put(name, value);

				getInstance().getDatabase().update("dt_unknown_user",
						contentValues, where, whereArgs);

			}
		});
	}

	/**
	 * Synchronous and without a transaction, so a failure partway leaves earlier tables empty and
	 * later ones intact. Tasks still queued on DbWriteThread can add rows after it returns.
	 */
	public void clearAllTables() {
		SQLiteDatabase db = getDatabase();
		String whereClause = null;
		String[] whereArgs = null;
		// The five tables local_favorite, private_phone_plan, private_phone_coupon,
		// international_plan and rtc_server_ex are not in this list and keep their rows. A new
		// table has to be added here to be cleared.
		db.delete("favorite", whereClause, whereArgs);
		db.delete("dt_favorite", whereClause, whereArgs);
		db.delete("dt_user", whereClause, whereArgs);
		db.delete("dt_user_profile", whereClause, whereArgs);
		db.delete("dt_group", whereClause, whereArgs);
		db.delete("dt_group_subuser", whereClause, whereArgs);
		db.delete("local_user", whereClause, whereArgs);
		db.delete("local_user_data", whereClause, whereArgs);
		db.delete("dt_unknown_user", whereClause, whereArgs);
		db.delete("fb_friend", whereClause, whereArgs);
		db.delete("dt_message", whereClause, whereArgs);
		db.delete("dt_conversation", whereClause, whereArgs);
		db.delete("dt_conversation_manager", whereClause, whereArgs);
		db.delete("history_call", whereClause, whereArgs);
		db.delete("history_call_participant", whereClause, whereArgs);
		db.delete("pstn_call_records", whereClause, whereArgs);
		db.delete("pstn_call_recordings", whereClause, whereArgs);
		db.delete("pstn_call_recording_anchors", whereClause, whereArgs);
		db.delete("private_phone", whereClause, whereArgs);
		db.delete("private_phone_voicemail", whereClause, whereArgs);
		db.delete("dupcd_phonenumber", whereClause, whereArgs);
		db.delete("last_access_conversation_table", whereClause, whereArgs);
		db.delete("unbind_user_sms_count_table", whereClause, whereArgs);
		db.delete("privatenumber_sms_close_ad_table", whereClause, whereArgs);
		db.delete("custom_notification_setting", whereClause, whereArgs);
		db.delete("ad_data", whereClause, whereArgs);
		db.delete("ad_list", whereClause, whereArgs);
		db.delete("dt_head_hdimage", whereClause, whereArgs);
		db.delete("deactive_user", whereClause, whereArgs);
		db.delete("followlist_user", whereClause, whereArgs);
		db.delete("sms_gateway_cache", whereClause, whereArgs);
		db.delete("handled_messages", whereClause, whereArgs);
		db.delete("hybrid_group", whereClause, whereArgs);
		db.delete("hybrid_group_member", whereClause, whereArgs);
		db.delete("sms_gateway_cache_ex", whereClause, whereArgs);
		db.delete("unread_msg_unalert_readtime", whereClause, whereArgs);
		db.delete("dt_block_user", whereClause, whereArgs);
		db.delete("MessageFavorite", whereClause, whereArgs);
		db.delete("ConversationSettingTable", whereClause, whereArgs);
		db.delete("url_link_preview_cache", whereClause, whereArgs);
		db.delete("block_call", whereClause, whereArgs);
		db.delete("BlockedInboundSms", whereClause, whereArgs);
		db.delete("reportAdData", whereClause, whereArgs);
		db.delete("conference_notifycation", whereClause, whereArgs);
		db.delete("phoneNumberInfo", whereClause, whereArgs);
		db.delete("TalkSession", whereClause, whereArgs);
		db.delete("TalkBuddy", whereClause, whereArgs);
		db.delete("TalkBuddyRecordTable", whereClause, whereArgs);
		db.delete("MissVoiceMessage", whereClause, whereArgs);
		db.delete("multirates_ratelevel_area_table", whereClause, whereArgs);
		db.delete("multirates_dialog_area", whereClause, whereArgs);

	}

	/**
	 * A null message returns at once. The rest runs on DbWriteThread, so the row appears only
	 * after this task runs.
	 */
	public void saveMessage(final DTMessage massage) {
		if (massage == null) {
			return;
		}

		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {

				int isGroupChat;
				if (massage.isGroupChat()) {
					isGroupChat = 1;
				} else {
					isGroupChat = 0;
				}

				int msgType = massage.getMsgType();
				// Secretary and tip types are checked before the switch, so such a type is saved
				// as text even if a case below also lists it.
				if (UtilSecretary.isSecretaryMsg(msgType)) {
					saveTextMessage(massage, isGroupChat);
				} else if (TipsUtil
						.getInstance().isTipType(msgType)) {
					saveTextMessage(massage, isGroupChat);
				} else {
					// Types not listed fall to default and are not saved. Text, location and
					// voicemail saves skip a message already stored by sender and msgId. Sharing
					// and MMS-voice saves update an existing row instead. Voice and call-state
					// saves always insert.
					switch (msgType) {
						case 1:
						case 1027:
						case 1028:
						case 266:
						case 298:
						case 308:
						case 2513:
						case 8200:
						case 8204:
						case 8292:
						case 8294:
						case 8296:
						case 8298:
						case 8300:
						case 8302:
						case 8304:
						case 8308:
						case 8310:
						case 8316:
						case 10008:
						case 1048608:
						case 1048626:
						case 1048629:
						case 1048600:
						case 1048601:
						case 1048602:
							saveTextMessage(massage, isGroupChat);
							break;
						case 2:
						case 5:
						case 6:
						case 17:
						case 19:
						case 91:
						case 92:
						case 94:
							// These casts require the matching subclass; a message of the wrong
							// class throws ClassCastException inside the task.
							saveSharingContentMessage((DtSharingContentMessage) massage);
							break;

						case 336:
							saveMmsVoiceMessage((DtSharingContentMessage) massage);
							break;
						case 592:
							saveVoicemailMessage(massage, 0);
							break;
						case 9:
							saveVoiceMessage(massage, isGroupChat);
							break;

						case 3:
						case 18:
						case 93:
							saveLocationMessage(massage);
							break;

						case 263:
							saveCallStateMessage(massage, isGroupChat);
							break;

						default:
							break;
					}
				}
			}
		});

	}

	/**
	 * Runs on the calling thread, normally inside saveMessage's task. If a message with the same
	 * sender and msgId is already stored, nothing is written, so a resent message does not update
	 * the stored row.
	 */
	public void saveTextMessage(DTMessage massage, int isGroupChat) {
		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				massage.getConversationId());
		contentValues.put("conversationUserId",
				massage.getConversationUserId());
		contentValues.put("type", massage.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content",
				massage.getContent());
		contentValues.put("timestamp",
				massage.getMsgTimestamp());
		contentValues.put("isRead",
				massage.getIsReadFlag());
		contentValues.put("msgState",
				massage.getMsgState());
		contentValues.put("isSync",
				massage.getMsgIsSync());
		contentValues.put("msgFlag", massage.getMsgFlag());
		contentValues.put("time", massage.getMsgTime());
		contentValues.put("senderId",
				massage.getSenderId());
		contentValues.put("msgId", massage.getMsgId());
		contentValues.put("conversationType",
				massage.getConversationType());
		contentValues.put("senderType",
				massage.getMsgSenderType());
		// reserved5 stores the broadcast read-user list as text.
		contentValues.put("reserved5", massage.broadcastReadUserToString());

		// Conversation type 3 requires a DtSmsTextMessage, whose conversation phone number goes
		// into data1.
		if (massage.getConversationType() == 3) {
			DtSmsTextMessage smsMassage = (DtSmsTextMessage) massage;
			TZLog.d(TAG, "save text message phone number = " + smsMassage.getConversationPhoneNumber());
			contentValues.put(
					"data1",
					smsMassage.getConversationPhoneNumber());
		}

		if (!DbMessageManager
				.isMessageExist(massage.getSenderId(),
						massage.getMsgId())) {
			sqliteDB.insert("dt_message", null,
					contentValues);
		}

	}

	/**
	 * Stores an empty content plus the map snapshot in the sImg columns and coordinates in
	 * longitude and latitude. The zoom level goes into data1, and nothing is written if the sender
	 * and msgId are already stored.
	 */
	public final void saveLocationMessage(DTMessage message) {
		int isGroupChat;
		if (message.isGroupChat()) {
			isGroupChat = 1;
		} else {
			isGroupChat = 0;
		}

		// Location messages must be DtSharingContentMessage and also implement ILocation, as the
		// cast below assumes.
		DtSharingContentMessage stampMassage = (DtSharingContentMessage) message;

		String smallClipName = stampMassage.getSmallClipName();
		if (smallClipName == null) {
			smallClipName = "";
		}

		long smallClipId = stampMassage.getSmallClipId();
		int smallClipSize = stampMassage.getSmallClipSize();

		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				message.getConversationId());
		contentValues.put("conversationUserId",
				message.getConversationUserId());
		contentValues.put("type", message.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content", "");
		contentValues.put("timestamp",
				message.getMsgTimestamp());
		contentValues.put("isRead",
				message.getIsReadFlag());
		contentValues.put("msgState",
				message.getMsgState());
		contentValues.put("isSync",
				message.getMsgIsSync());
		contentValues.put("msgFlag", message.getMsgFlag());
		contentValues.put("time", message.getMsgTime());
		contentValues.put("senderId",
				message.getSenderId());
		contentValues.put("msgId", message.getMsgId());
		contentValues.put("conversationType",
				message.getConversationType());
		contentValues.put("senderType",
				message.getMsgSenderType());

		contentValues.put("sImgId", smallClipId);
		contentValues.put("sImgPath",
				smallClipName);
		contentValues
				.put("sImgSize", smallClipSize);

		ILocation location = (ILocation) stampMassage;
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();

		// The double coordinates go into text columns, so TEXT affinity stores them as their text
		// form.
		contentValues.put("longitude", longitude);
		contentValues.put("latitude", latitude);
		contentValues.put("data1",
				location.getZoomLevel());

		contentValues.put("reserved5",
				message.broadcastReadUserToString());

		// Type 18 requires a DTSmsMmsMessage, and the URLs go into data3 to data5 as in
		// updateMmsMessageUrls.
		if (stampMassage.getMsgType() == 18) {
			DTSmsMmsMessage smsMassage = (DTSmsMmsMessage) message;
			contentValues.put("data2",
					smsMassage.getTargetPhoneNumber());
			contentValues.put("data3",
					smsMassage.getThumbnailUrl());
			contentValues.put("data4",
					smsMassage.getContentUrl());
			contentValues.put("data5",
					smsMassage.getHtmlfileUrl());
		}

		// Type 93 stores S3 URLs plus the big clip. The path comes from getBigClipPath here, while
		// saveSharingContentMessage uses getBigClipName.
		if (stampMassage.getMsgType() == 93) {
			contentValues.put("data3",
					stampMassage.getS3ThumbnailUrl());
			contentValues.put("data4",
					stampMassage.getS3ContentUrl());

			String bigClipName = stampMassage.getBigClipPath();
			if (bigClipName == null) {
				bigClipName = "";
			}

			long bigClipId = stampMassage.getBigClipId();
			int bigClipSize = stampMassage.getBigClipSize();

			contentValues.put("bImgId", bigClipId);
			contentValues.put("bImgPath",
					bigClipName);
			contentValues.put("bImgSize",
					bigClipSize);
		}

		if (!DbMessageManager.isMessageExist(message.getSenderId(),
				message.getMsgId())) {
			sqliteDB.insert("dt_message", null,
					contentValues);
		}

	}

	/**
	 * Builds the row on the calling thread and inserts it at once when new. An existing row is
	 * changed through updateMessage, which posts the update to DbWriteThread, so when called
	 * inside saveMessage's task the update runs after this task ends.
	 */
	public final void saveMmsVoiceMessage(DtSharingContentMessage message) {
		int isGroupChat;
		if (message.isGroupChat()) {
			isGroupChat = 1;
		} else {
			isGroupChat = 0;
		}

		DTSmsMmsMessage smsMassage = (DTSmsMmsMessage) message;
		String content = message.getContent();
		if (content == null) {
			content = "";
		}

		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				message.getConversationId());
		contentValues.put("conversationUserId",
				message.getConversationUserId());
		contentValues.put("type", message.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content", content);
		contentValues.put("timestamp",
				message.getMsgTimestamp());
		contentValues.put("isRead",
				message.getIsReadFlag());
		contentValues.put("msgState",
				message.getMsgState());
		contentValues.put("isSync",
				message.getMsgIsSync());
		contentValues.put("msgFlag", message.getMsgFlag());
		contentValues.put("time", message.getMsgTime());
		contentValues.put("senderId",
				message.getSenderId());
		contentValues.put("msgId", message.getMsgId());
		contentValues.put("conversationType",
				message.getConversationType());
		contentValues.put("senderType",
				message.getMsgSenderType());
		// reserved7 takes the duration and data6 the voice file path.
		contentValues.put("reserved7",
				smsMassage.getDurationTime()); // would store voice duration time
		contentValues.put("data6",
				smsMassage.getVoicePath());
		// reserved4 gets the current time, the stamp deleteExpiredMessages compares against its
		// 30-day bound.
		contentValues.put("reserved4",
				String.valueOf(System.currentTimeMillis()));
		contentValues.put("reserved5",
				message.broadcastReadUserToString());

		TZLog.d(TAG,
				"insertMmsVoiceMessage durationTime:"
						+ smsMassage.getDurationTime());

		if (smsMassage.getMsgType() == 336) {
			contentValues.put("data2",
					smsMassage.getTargetPhoneNumber());
			contentValues.put("data3",
					smsMassage.getThumbnailUrl());
			contentValues.put("data4",
					smsMassage.getContentUrl());
			contentValues.put("data5",
					smsMassage.getHtmlfileUrl());
		}

		// Existence here is keyed by conversationId, conversationUserId and msgId, the same key
		// updateMessage uses, not the sender plus msgId key of isMessageExist.
		Cursor cursor = sqliteDB
				.rawQuery(
						"select * from dt_message where conversationId=? and conversationUserId=? and msgId=?",
						new String[] { message.getConversationId(),
								message.getConversationUserId(),
								message.getMsgId() });
		if ((cursor != null) && (cursor.getCount() != 0)) {
			updateMessage(message, contentValues);
		} else {
			sqliteDB.insert("dt_message", null,
					contentValues);
		}
		if (cursor != null) {
			cursor.close();
		}

	}

	/**
	 * saveMessage passes isGroupChat 0. The recording is kept in the bImg columns: recording id in
	 * bImgId, file path in bImgPath and duration in bImgSize. Caller number, private number and
	 * call session id go into data1 to data3.
	 */
	public void saveVoicemailMessage(DTMessage message, int isGroupChat) {

		DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) message;

		String content = voicemailMessage.getContent();
		if (content == null) {
			content = "";
		}

		SQLiteDatabase sqliteDB = getInstance().getDatabase();

		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				voicemailMessage.getConversationId());
		contentValues.put("conversationUserId",
				voicemailMessage.getConversationUserId());
		contentValues.put("type", voicemailMessage.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("senderId", voicemailMessage.getSenderId());
		contentValues.put("msgId", voicemailMessage.getMsgId());
		contentValues.put("isRead", voicemailMessage.getIsReadFlag());
		contentValues.put("msgState", voicemailMessage.getMsgState());
		contentValues.put("conversationType", voicemailMessage.getConversationType());
		contentValues.put("senderType", voicemailMessage.getMsgSenderType());
		contentValues.put("content", content);
		contentValues.put("timestamp", voicemailMessage.getMsgTimestamp());
		contentValues.put("msgFlag", voicemailMessage.getMsgFlag());
		contentValues.put("time", voicemailMessage.getMsgTime());
		contentValues.put("isSync", voicemailMessage.getMsgIsSync());
		int duration = 0;
		String path = "";
		// With no recording model, the path stays empty and the duration 0.
		RecordingModel model = voicemailMessage.getRecordingModel();
		if (model != null) {
			if (model.getFilePath() != null) {
				path = model.getFilePath();
			}
			duration = model.getDuration();
		}

		contentValues.put("bImgId", voicemailMessage.getRecordingId());
		contentValues.put("bImgPath", path);
		contentValues.put("bImgSize", duration);
		contentValues.put("data1", voicemailMessage.getCallerNumber());
		contentValues.put("data2", voicemailMessage.getPrivateNumber());
		contentValues.put("data3", voicemailMessage.getCallSessionId());

		// A voicemail already stored for the same sender and msgId is not overwritten.
		if (!DbMessageManager.isMessageExist(voicemailMessage.getSenderId(), voicemailMessage.getMsgId())) {

			sqliteDB.insert("dt_message", null, contentValues);
			TZLog.d(TAG, "saveMessageToDBForVoicemail..." + "id=" + voicemailMessage.getRecordingId());
		}
	}

	/**
	 * Stores both clips, the video path and the video URI, the last as text in reserved10 or as an
	 * empty string. Per-type extras follow, and the row is inserted at once when new or updated
	 * through the queued updateMessage when it exists.
	 */
	public final void saveSharingContentMessage(DtSharingContentMessage message) {
		int type = message.getMsgType();
		int isGroupChat;
		if (message.isGroupChat()) {
			isGroupChat = 1;
		} else {
			isGroupChat = 0;
		}

		String smallClipName = message.getSmallClipName();
		if (smallClipName == null) {
			smallClipName = "";
		}

		String bigClipName = message.getBigClipName();
		if (bigClipName == null) {
			bigClipName = "";
		}
		long smallClipId = message.getSmallClipId();
		int smallClipSize = message.getSmallClipSize();

		long bigClipId = message.getBigClipId();
		int bigClipSize = message.getBigClipSize();

		String videoPath = message.getVideoPath();

		String content = message.getContent();
		if (content == null) {
			content = "";
		}

		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				message.getConversationId());
		contentValues.put("conversationUserId",
				message.getConversationUserId());
		contentValues.put("type", message.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content", content);
		contentValues.put("timestamp",
				message.getMsgTimestamp());
		contentValues.put("isRead",
				message.getIsReadFlag());
		contentValues.put("msgState",
				message.getMsgState());
		contentValues.put("isSync",
				message.getMsgIsSync());
		contentValues.put("msgFlag", message.getMsgFlag());
		contentValues.put("time", message.getMsgTime());
		contentValues.put("senderId",
				message.getSenderId());
		contentValues.put("msgId", message.getMsgId());
		contentValues.put("conversationType",
				message.getConversationType());
		contentValues.put("senderType",
				message.getMsgSenderType());

		contentValues.put("sImgId", smallClipId);
		contentValues.put("sImgPath",
				smallClipName);
		contentValues
				.put("sImgSize", smallClipSize);

		contentValues.put("bImgId", bigClipId);
		contentValues.put("bImgPath", bigClipName);
		contentValues.put("bImgSize", bigClipSize);
		contentValues.put("videoPath", videoPath);

		if (message.getVideoUri() != null ) {
			contentValues.put("reserved10", message.getVideoUri().toString());
		} else {
			contentValues.put("reserved10", "");
		}
		contentValues.put("reserved5",
				message.broadcastReadUserToString());

		// Types 17 and 19 require a DTSmsMmsMessage, whose target number and URLs go into data2 to
		// data5.
		if (type == 17 || type == 19) {
			DTSmsMmsMessage smsMassage = (DTSmsMmsMessage) message;
			contentValues.put("data2",
					smsMassage.getTargetPhoneNumber());
			contentValues.put("data3",
					smsMassage.getThumbnailUrl());
			contentValues.put("data4",
					smsMassage.getContentUrl());
			contentValues.put("data5",
					smsMassage.getHtmlfileUrl());
		}

		if (type == 94 || type == 91
				|| type == 93 || type == 92) {
			contentValues.put("data3",
					message.getS3ThumbnailUrl());
			contentValues.put("data4",
					message.getS3ContentUrl());
		}

		// Only types 6, 19 and 92 get a reserved4 stamp here; deleteExpiredMessages removes them
		// once the stamp is older than 30 days.
		if (type == 6 || type == 19 || type == 92) {
			contentValues.put("reserved4",
					String.valueOf(System.currentTimeMillis()));
		}

		DatabaseHelper dbHelper = getInstance();
		dbHelper.getDatabase();
		Cursor cursor = sqliteDB
				.rawQuery(
						"select * from dt_message where conversationId=? and conversationUserId=? and msgId=?",
						new String[] { message.getConversationId(),
								message.getConversationUserId(),
								message.getMsgId() });
		// A null cursor is treated like no match, so the row is inserted.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			sqliteDB.insert("dt_message", null,
					contentValues);
		} else {
			updateMessage(message, contentValues);
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Always inserts, with no existence check, so saving the same voice message twice leaves two
	 * rows; updateVoiceMessage changes an existing one. Duration goes into data5, path into data6,
	 * object id into reserved1, state into reserved2, and the time of saving into reserved4.
	 */
	public void saveVoiceMessage(DTMessage voiceMassage, int isGroupChat) {
		DtVoiceMessage dtVoiceMessage = (DtVoiceMessage) voiceMassage;
		String content = voiceMassage.getContent();
		if (content == null) {
			content = "";
		}

		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				voiceMassage.getConversationId());
		contentValues.put("conversationUserId",
				voiceMassage.getConversationUserId());
		contentValues.put("type",
				voiceMassage.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content", content);
		contentValues.put("timestamp",
				voiceMassage.getMsgTimestamp());
		contentValues.put("isRead",
				voiceMassage.getIsReadFlag());
		contentValues.put("msgState",
				voiceMassage.getMsgState());
		contentValues.put("isSync",
				voiceMassage.getMsgIsSync());
		contentValues.put("msgFlag",
				voiceMassage.getMsgFlag());
		contentValues.put("time",
				voiceMassage.getMsgTime());
		contentValues.put("senderId",
				voiceMassage.getSenderId());
		contentValues.put("msgId",
				voiceMassage.getMsgId());
		contentValues.put("conversationType",
				voiceMassage.getConversationType());
		contentValues.put("senderType",
				voiceMassage.getMsgSenderType());

		contentValues.put("data5",
				dtVoiceMessage.getDuration());
		contentValues.put("data6",
				dtVoiceMessage.getVoiceFilePath());
		contentValues.put("reserved1",
				dtVoiceMessage.getVoiceObjectId());
		contentValues.put("reserved2",
				dtVoiceMessage.getVoiceMessageState());
		contentValues.put("reserved4",
				String.valueOf(System.currentTimeMillis()));

		sqliteDB.insert("dt_message", null,
				contentValues);

	}

	/**
	 * Always inserts. replaceCallStateMessage deletes the old row first when a bubble changes. The
	 * call id, state and duration go into data2 to data4.
	 */
	public void saveCallStateMessage(DTMessage message, int isGroupChat) {

		DtCallStateBubbleMessage dtCallStateBubbleMessage = (DtCallStateBubbleMessage) message;

		String content = message.getContent();
		if (content == null) {
			content = "";
		}

		SQLiteDatabase sqliteDB = getInstance().getDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put("conversationId",
				message.getConversationId());
		contentValues.put("conversationUserId",
				message.getConversationUserId());
		contentValues.put("type", message.getMsgType());
		contentValues.put("isGroupChat", isGroupChat);
		contentValues.put("content", content);
		contentValues.put("timestamp",
				message.getMsgTimestamp());
		// Call-state bubbles are stored as read whatever the message's own flag says.
		contentValues.put("isRead", 1);
		contentValues.put("msgState",
				message.getMsgState());
		contentValues.put("isSync",
				message.getMsgIsSync());
		contentValues.put("msgFlag", message.getMsgFlag());
		contentValues.put("time", message.getMsgTime());
		contentValues.put("senderId",
				message.getSenderId());
		contentValues.put("msgId", message.getMsgId());
		contentValues.put("conversationType",
				message.getConversationType());
		contentValues.put("senderType",
				message.getMsgSenderType());
		contentValues.put("data2",
				dtCallStateBubbleMessage.getCallId());
		contentValues.put("data3",
				dtCallStateBubbleMessage.getCallState());
		contentValues.put("data4",
				dtCallStateBubbleMessage.getCallDuration());

		sqliteDB.insert("dt_message", null,
				contentValues);
	}

	/**
	 * delete messages in assigned conversation
	 */
	public void deleteConversationMessages(final Conversation dtConversation) {

		// On DbWriteThread, without a transaction, these steps run in order: delete the messages,
		// clear a group's last-access row, reset the conversation's timestamp and
		// reserved5/reserved6, and store the sticky flag as off.
		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String sql1 = "delete from dt_message where conversationId = ?;";
				String sql2 = "update dt_conversation set timestamp = 0 reserved5 = null"
						+ "reserved6 = null where conversationId = \""
						+ dtConversation.getUserId() + "\";";

				// Messages are deleted by the conversation's getUserId() value, while the
				// conversation row further down is updated by getConversationId().
				getDatabase().execSQL(sql1, new Object[] { dtConversation.getUserId() });
				if (dtConversation.isGroup()) {
					String deleteWhere = "conversationUserId = ?";
					String[] deleteWhereArgs = new String[] { dtConversation.getUserId() };

					SQLiteDatabase db = getDatabase();

					db.delete("last_access_conversation_table", deleteWhere, deleteWhereArgs);
				}
				ContentValues contentValues = new ContentValues();
				contentValues.put("timestamp", 0);
				contentValues.putNull("reserved5");
				contentValues.put("reserved6", 0);

				SQLiteDatabase db = getDatabase();
				db.update("dt_conversation", contentValues,
						"conversationId = ?",
						new String[] { dtConversation.getConversationId() });
				saveConversationSetting(dtConversation.getUserId(), dtConversation.getConversationId(), false);
			}
		});
	}

	/**
	 * Removes every member row of the conversation on DbWriteThread.
	 */
	public void deleteConversationManager(final String conversationId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				String[] whereArgs = { conversationId };
				getDatabase().delete("dt_conversation_manager", "conversationId = ?", whereArgs);
			}
		});
	}

	public void updateConversationSendFacebook(final String conversationId,
			final int isSendFacebookMsg) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("isSendFacebookMsg",
						isSendFacebookMsg);

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversationId });
			}
		});
	}

	/**
	 * Writes both columns as given, so a null name clears the stored privateGroupName, unlike
	 * updateConversationValidity.
	 */
	public void updateConversationNameAndUnknown(final String conversationId,
			final String privateGroupName, final int unknownStatus) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("privateGroupName", privateGroupName);
				contentValues.put("isUnknown", unknownStatus);

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversationId });
			}
		});
	}

	/**
	 * A null conversation returns before posting. The task writes reserved1 to reserved4 and
	 * reserved7, with null texts stored as empty strings, to the row keyed by getUserId(), then
	 * saves the signature settings in the same task.
	 */
	public void updateConversationSettings(final Conversation conversation) {

		if (conversation == null) {
			return;
		}

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String trans = "";
				if (conversation.getReservedText() != null) {
					trans = conversation.getReservedText();
				}
				String subscribers = "";

				if (conversation.getExtraText() != null) {
					subscribers = conversation.getExtraText();
				}
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("reserved1",
						conversation.getReservedInt1());
				contentValues.put("reserved2",
						trans);
				contentValues.put("reserved3",
						conversation.getReservedFloat());
				contentValues.put("reserved4",
						conversation.getReservedInt2());
				contentValues.put("reserved7",
						subscribers);
				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversation.getUserId() });
				saveConversationSettingSignature(conversation);
			}
		});

	}

	/**
	 * Writes the same reserved1 to reserved4 values as updateConversationSettings, without
	 * reserved7 and without the signature step.
	 */
	public void updateConversationExtra(final Conversation conversation) {

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String trans = "";
				if (conversation.getReservedText() != null) {
					trans = conversation.getReservedText();
				}

				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("reserved1",
						conversation.getReservedInt1());
				contentValues.put("reserved2",
						trans);
				contentValues.put("reserved3",
						conversation.getReservedFloat());
				contentValues.put("reserved4",
						conversation.getReservedInt2());

				db.update("dt_conversation",
						contentValues, null, null);
			}
		});
	}

	/**
	 * reserved5 takes the extra string and reserved6 the long; resetConversationTimestamp and
	 * deleteConversationMessages set them back.
	 */
	public void updateConversationExtraTwo(final Conversation conversation) {

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String extra = conversation.getExtra();
				long reserved6 = conversation.getReservedLong();

				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("reserved5",
						extra);
				contentValues.put("reserved6",
						reserved6);

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversation.getUserId() });
			}
		});
	}

	/**
	 * Writes the unknown status and its message count to the row keyed by getUserId().
	 */
	public void updateConversationUnknownCount(final Conversation conversation) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("isUnknown", conversation.getUnknown());
				contentValues.put("msgCountForUnknown", conversation.getUnknownMsgCount());

				db.update("dt_conversation",
						contentValues,
						"conversationId = ?",
						new String[] { conversation.getUserId() });
			}
		});
	}

	/**
	 * groupVersion is written only for groups, so a one-to-one conversation keeps its stored
	 * version. The single update runs in a transaction whose exceptions are caught, so a failure
	 * leaves the row unchanged.
	 */
	public void updateConversationGroup(final Conversation conversation) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				int count = conversation.getMemberCount();
				ContentValues contentValues = new ContentValues();
				contentValues.put("userCount", count);

				if (conversation.isGroup()) {
					contentValues
							.put("groupVersion",
									conversation.getGroupVersion());
				}
				contentValues.put("isValid",
						conversation.getValidState());

				String[] whereArgs = new String[] {conversation.getConversationId()};
				db.beginTransaction();
				try {
					db.update("dt_conversation", contentValues,
							"conversationId = ?",
							whereArgs);
					db.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					db.endTransaction();
				}

			}
		});
	}

	/**
	 * Sets userCount for the conversation on DbWriteThread; a thrown exception is caught and the
	 * update rolled back.
	 */
	public void updateConversationUserCount(final int userCount, final String conversationId) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = getInstance().getDatabase();

				ContentValues contentValues = new ContentValues();
				contentValues.put("userCount", userCount);

				String[] whereArgs = new String[] { conversationId };
				db.beginTransaction();
				try {
					db.update("dt_conversation", contentValues,
							"conversationId = ?",
							whereArgs);
					db.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					db.endTransaction();
				}
			}
		});
	}

	/**
	 * Queued form of updateConversationTimestamp.
	 */
	public void updateConversationTimestampAsync(final DTMessage message) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				updateConversationTimestamp(message);
			}
		});
	}

	/**
	 * Runs on the calling thread and matches the conversationId column against the message's
	 * conversationUserId. An exception is caught and rolled back, leaving the old timestamp.
	 */
	public void updateConversationTimestamp(DTMessage message) {
		SQLiteDatabase db = getInstance().getDatabase();

		ContentValues contentValues = new ContentValues();
		contentValues.put("timestamp", message.getMsgTimestamp());

		String[] whereArgs = new String[] { message.getConversationUserId() };
		db.beginTransaction();
		try {
			db.update("dt_conversation", contentValues,
					"conversationId = ?",
					whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each pair is (msgId, senderId). Pairs with no stored message are skipped, so the result can
	 * be shorter than the input and positions do not line up.
	 */
	public ArrayList<DTMessage> getMessagesFromPairs(
			ArrayList<Pair<String, String>> pairList) {
		ArrayList<DTMessage> messageList = new ArrayList<DTMessage>();

		for (Pair<String, String> pair : pairList) {
			DTMessage dtMessage = DbMessageManager.getMessageBySenderAndMsgId(
					pair.second, pair.first);

			if (dtMessage != null) {
				messageList.add(dtMessage);
			}
		}

		return messageList;
	}

	/**
	 * Removes one member row, matched by conversationId and userId, on DbWriteThread.
	 */
	public void deleteConversationManagerMember(final ConversationMember member) {

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				String sql1 = "delete from dt_conversation_manager where conversationId = ? and userId = ?;";

				getDatabase().execSQL(sql1, new Object[] { member.getConversationId(), member.getUserId() });
			}
		});
	}

	/**
	 * 插入conversation
	 *
	 * @param conversation
	 */
	public void insertConversation(final Conversation conversation) {
		// The values are read from the conversation on the calling thread, so later changes to it
		// do not reach the queued insert.
		long timeStamp = 0;
		int isGroupConversation = 0;
		if (conversation.getLastMessage() != null) {
			timeStamp = conversation.getLastMessage().getMsgTimestamp();
		}

		if (conversation.isGroup()) {
			isGroupConversation = 1;
		}

		String groupOwnerId = "";
		if (conversation.getGroupOwnerId() != null) {
			groupOwnerId = conversation.getGroupOwnerId();
		}

		String privateGroupName = "";
		if (conversation.getPrivateGroupName() != null) {
			privateGroupName = conversation.getPrivateGroupName();
		}

		int unknownStatus = conversation.getUnknown();
		int unknownMsgCount = conversation.getUnknownMsgCount();
		//插入创建的conversation
		ContentValues contentValue = new ContentValues();
		contentValue.put("conversationId",
				conversation.getConversationId());
		contentValue.put("conversationUserId",
				conversation.getUserId());
		contentValue.put("conversationType",
				conversation.getConversationType());
		contentValue.put("isGroup",
				isGroupConversation);
		contentValue.put("groupOwnerId",
				groupOwnerId);
		contentValue.put("userCount",
				conversation.getMemberCount());
		contentValue.put("groupVersion",
				conversation.getGroupVersion());
		contentValue.put("isUnknown", unknownStatus);
		contentValue.put("msgCountForUnknown",
				unknownMsgCount);
		contentValue.put("timestamp", timeStamp);
		contentValue.put("isValid",
				conversation.getValidState());
		contentValue.put("privateGroupName",
				privateGroupName);
		contentValue.put("isSendFacebookMsg",
				conversation.getSendFacebookMsg());

		// Conversation type 3 requires a GroupConversation. Its private number replaces
		// groupOwnerId, and a non-empty group name replaces privateGroupName.
		if (conversation.getConversationType() == 3) {
			GroupConversation phoneNumGroupConversation = (GroupConversation) conversation;
			String privaeNum = phoneNumGroupConversation.getPrivateNumber();
			TZLog.d(TAG, "insertDBConversationData privaeNum = " + privaeNum);
			contentValue.put(
					"groupOwnerId",
					privaeNum);
			if (phoneNumGroupConversation.getGroupName() != null && !phoneNumGroupConversation.getGroupName().isEmpty()) {
				contentValue.put("privateGroupName",
						phoneNumGroupConversation.getGroupName());
			}

		}

		final ContentValues contentValues = contentValue;

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();

				SQLiteDatabase db = dbHelper.getDatabase();

				// Inserts without checking for an existing row, so a second call for the same
				// conversation adds a second row.
				db.insert("dt_conversation", null,
						contentValues);
			}
		});
	}

	/**
	 * update the message from the DTMessage
	 *
	 * @param message
	 * @param contentValues
	 */
	public void updateMessage(final DtSharingContentMessage message,
			final ContentValues contentValues) {
		// A null message or null values returns without posting anything.
		if (message == null) {
			return;
		}

		if (contentValues == null) {
			return;
		}

		DbWriteThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				SQLiteDatabase sqliteDB = getInstance().getDatabase();

				// The key is msgId, conversationId and conversationUserId, the same three fields
				// the save methods use to decide between update and insert.
				String where = "msgId = ? and conversationId = ? and conversationUserId = ?";
				String[] whereArgs = new String[] { message.getMsgId(),
						message.getConversationId(),
						message.getConversationUserId() };

				// Exceptions during the update are caught and the transaction rolled back, so a
				// failure leaves the row as stored.
				sqliteDB.beginTransaction();
				try {
					sqliteDB.update("dt_message",
							contentValues, where, whereArgs);
					sqliteDB.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					sqliteDB.endTransaction();
				}

			}
		});

	}

	/**
	 * save a pstn sms group member to db
	 *
	 * @param member
	 */
	public final void doUpdatePstnSmsGroupConversationMember(final RawConversationMember member) {
		TZLog.d(TAG, "doUpdatePstnSmsGroupConversationMember " + member.toString());
		// Runs on the calling thread. doUpdatePstnSmsGroupConversation calls it inside its member
		// transaction; the update methods below queue it on DbWriteThread.
		SQLiteDatabase sqliteDB = getInstance().getDatabase();

		String userName = "";
		if (member.getUsername() != null) {
			userName = member.getUsername();
		}

		// insert to db
		ContentValues contentValue = new ContentValues();
		contentValue.put("conversationId",
				member.getConversationId());
		contentValue.put("userId",
				member.getUserId());
		contentValue.put("elraniaId",
				member.getElraniaId());
		contentValue.put("username", userName);
		// reserved1 holds the raw source id, which together with conversationId identifies the
		// member, and reserved2 its raw type as text.
		contentValue.put("reserved1",
				member.getSrcRawId());
		contentValue.put("reserved2",
				"" + member.getSrcRawType());

		// check if user existed.

		int count = 0;
		Cursor cursor = sqliteDB
				.rawQuery(
						"select count(*) from dt_conversation_manager where conversationId = ? and reserved1 = ?",
						new String[] { member.getConversationId(),
								"" + member.getSrcRawId() });

		if (cursor != null) {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}

			cursor.close();
		}

		// An existing row for the same conversation and raw id is updated instead of duplicated.
		if (count > 0) {
			// update
			int row = sqliteDB
					.update("dt_conversation_manager",
							contentValue,
							"conversationId = ? and reserved1 = ?",
							new String[] { member.getConversationId(),
									member.getSrcRawId() });

			if (row <= 0) {
				TZLog.e(TAG,
						"doUpdatePstnSmsGroupConversationMember update failed row = "
								+ row);
			}
		} else {
			// insert
			long ret = sqliteDB.insert(
					"dt_conversation_manager", null,
					contentValue);

			if (ret == -1) {
				TZLog.e(TAG,
						"doUpdatePstnSmsGroupConversationMember insert failed row = "
								+ ret);
			}
		}
	}

	/**
	 * update a pstn sms member.
	 *
	 * @param member
	 */
	public void updatePstnSmsGroupMember(final RawConversationMember member) {
		// Queued form of doUpdatePstnSmsGroupConversationMember for a single member.
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				doUpdatePstnSmsGroupConversationMember(member);
			}
		});
	}

	/**
	 * update a list of pstn sms members.
	 */
	public void updatePstnSmsGroupMembers(
			final ArrayList<RawConversationMember> members) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Each member is written separately, with no transaction, so members before a
				// failing one stay saved.
				for (RawConversationMember member : members) {
					doUpdatePstnSmsGroupConversationMember(member);
				}
			}
		});

	}

	/*
	 * delete from conversation manager table.
	 */
	public final void deletePstnSmsGroupConversationMember(RawConversationMember member) {
		TZLog.d(TAG, "doUpdatePstnSmsGroupConversationMember " + member.toString());
		SQLiteDatabase sqliteDB = getInstance().getDatabase();

		// Uses the same conversationId plus reserved1 key as the member upsert; row is the number
		// of rows removed.
		int row = sqliteDB
				.delete("dt_conversation_manager",
						"conversationId = ? and reserved1 = ?",
						new String[] { member.getConversationId(),
								member.getSrcRawId() });

		TZLog.d(TAG, "deletePstnSmsGroupConversationMember row = " + row);

	}

	/**
	 * Queued form of deletePstnSmsGroupConversationMember.
	 */
	public void deletePstnSmsGroupMember(final RawConversationMember member) {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				deletePstnSmsGroupConversationMember(member);
			}
		});
	}

	public ArrayList<String> getDuplicatePhoneNumbersByType(int type) {
		ArrayList<String> list = new ArrayList<String>();
		String trimType = "reserved1";
		// Type 1 reads reserved2 and every other type reads reserved1. The column name is chosen
		// from two fixed strings, never from caller text.
		if (type == 1) {
			trimType = "reserved2";
		}
		Cursor cursor = getInstance().getDatabase().rawQuery(
				"select " + trimType + " from dupcd_phonenumber ", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int index = 0;
				String phoneNumber = cursor.getString(index);
				list.add(phoneNumber);
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Null or invalid numbers return false. Otherwise true when the type's column (reserved2 for
	 * type 1, reserved1 otherwise) holds the exact number.
	 */
	public boolean isDuplicatePhoneNumberByType(String phoneNumber, int type) {
		if (phoneNumber == null) {
			return false;
		}
		if (!KeyboardUtil.isValidPhoneNumber(phoneNumber)) {
			return false;
		}
		boolean isDuplicatePhoneNumber = false;

		String trimType = "reserved1";
		if (type == 1) {
			trimType = "reserved2";
		}

		Cursor cursor = getInstance().getDatabase().rawQuery(
				"select " + trimType + " from dupcd_phonenumber where "
						+ trimType + "=?", new String[] { phoneNumber });
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isDuplicatePhoneNumber = true;
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return isDuplicatePhoneNumber;
	}

	/**
	 * A null or empty number returns. SmsManager's stored value for the number is read, raised by
	 * one in SmsManager on the calling thread, and the same value is written to the table on
	 * DbWriteThread.
	 */
	public void incrementUnBindSmsCount(String privateNumber) {
		if (privateNumber == null || privateNumber.isEmpty()) {
			return;
		}
		final long lastTime = SmsManager.getInstance().getLastSentTime(privateNumber);
		SmsManager.getInstance().setSentTime(privateNumber, lastTime + 1);

		final String finalPrivateNumber = privateNumber;
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// A value above 0 updates the existing row, and 0 or less inserts one. For
				// example, stored 0 inserts a row with count 1, and stored 4 updates the row to 5.
				if (lastTime > 0) {
					DatabaseHelper dbHelper = DatabaseHelper.getInstance();

					SQLiteDatabase db = dbHelper.getDatabase();

					ContentValues contentValues = new ContentValues();

					contentValues.put("messagecount", lastTime + 1);
					db.update("unbind_user_sms_count_table", contentValues, "privatenumber=?", new String[] { finalPrivateNumber });
				} else {
					DatabaseHelper dbHelper = DatabaseHelper.getInstance();

					SQLiteDatabase db = dbHelper.getDatabase();
					ContentValues contentValues = new ContentValues();
					contentValues.put("privatenumber", finalPrivateNumber);
					contentValues.put("messagecount", lastTime + 1);

					db.insert("unbind_user_sms_count_table", null, contentValues);
				}
			}
		});

	}

	/**
	 * Synchronous. When the auto-delete preference is on, every row of types 6, 19, 92 and 9 gets
	 * the current time in reserved4, which starts their 30-day window; otherwise they get 0.
	 */
	public void updateMessageReserved4() {
		long now = System.currentTimeMillis();
		if (VariousStatusPrefs.isAutoDeleteVideoVoice()) {
			String sql = "update dt_message set reserved4=" + String.valueOf(now)
					+ " where type in (6,19,92,9)";
			getDatabase().execSQL(sql);
		} else {
			String sql = "update dt_message set reserved4=" + String.valueOf(0) + " where type in (6,19,92,9)";
			getDatabase().execSQL(sql);
		}
	}

	/**
	 * Called by SQLiteOpenHelper when the file's version is below 3. It creates only the three
	 * plan tables. The constructor repeats these definitions right after opening, so a change to
	 * one of these tables has to be made in both places.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TZLog.d(TAG, "DB: onUpgrade...begin: oldVersion=" + oldVersion + " newVersion=" + newVersion);
		if (newVersion >= 3) {
			TZLog.d("Telos", "DB onUpgrade version:: 3");
			db.execSQL("CREATE TABLE if not exists private_phone_plan(plan_id integer primary key not null,"
					+ "product_id text,"
					+ "plan_type integer,"
					+ "plan_name text,"
					+ "plan_desc text,"
					+ "phone_number text,"
					+ "country_code integer,"
					+ "iso_country_code text,"
					+ "target_title text,"
					+ "target_url text,"
					+ "excluded_area text,"
					+ "total_minutes integer,"
					+ "used_minutes_in integer,"
					+ "used_minutes_out integer,"
					+ "total_texts integer,"
					+ "used_texts_in integer,"
					+ "used_texts_out integer,"
					+ "expiration long,"
					+ "price double,"
					+ "price_type integer,"
					+ "period integer,"
					+ "period_type integer,"
					+ "start_time long,"
					+ "end_time long,"
					+ "buf_expire_time long,"
					+ "status integer,"
					+ "payment_type integer,"
					+ "subscription_receipt text,"
					+ "unique(phone_number) on conflict REPLACE)");
			db.execSQL("CREATE TABLE if not exists private_phone_coupon(id text,"
					+ "plan_id integer primary key,"
					+ "country_code integer,"
					+ "iso_country_code text,"
					+ "phone_type integer)");
			db.execSQL("CREATE TABLE if not exists international_plan(plan_id integer primary key not null,"
					+ "product_id text,"
					+ "plan_type integer,"
					+ "plan_name text,"
					+ "iso_countrycode varchar(10),"
					+ "total_minutes integer,"
					+ "used_minutes_in integer,"
					+ "used_minutes_out integer,"
					+ "total_texts integer,"
					+ "used_texts_in integer,"
					+ "used_texts_out integer,"
					+ "price double,"
					+ "currency text,"
					+ "start_time long,"
					+ "end_time long,"
					+ "status integer,"
					+ "subscription_receipt text)");
		}
	}

	/**
	 * Left empty; the constructor's create statements, which run right after opening, also build
	 * every table on a new file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

}
