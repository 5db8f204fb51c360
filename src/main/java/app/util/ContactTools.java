/*
 * Moves contacts between chat messages, local files and the contact screens. To share a contact, a
 * ContactBean is turned into JSON and wrapped as the single string of a JSON list. That text is
 * written to a file in the conversation directory, and the file is attached to the outgoing
 * message. loadContactFromJson undoes those steps. queryContactData starts one asynchronous Data
 * query for each kind of contact detail. The open and click methods choose a screen by checking
 * the app's contact store, then the current user's id, then the unknown-user store, whose records
 * the getUnknownContact methods create or complete.
 */
package app.util;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import contacts.ContactFieldKeys;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.UnknownUserManager;
import app.group.GroupUtils;
import app.resources.StringIds;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.ProfileActivity;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTUserInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ContactTools {

	/**
	 * Reads the file as text, parses it as a JSON list of strings, and decodes only the first
	 * element as a ContactBean. This matches the one-element list that saveContactAsMessage
	 * writes. Returns null when the parsed list or the decoded bean is null, and ignores any
	 * further elements.
	 */
	public static ContactBean loadContactFromJson(String dirPath,
			String contactFileName) {
		String textContent = readFileAsString(dirPath, contactFileName);
		TZLog.d("ToolsForContact", "JSON2LocalContact, textContent="
				+ textContent);

		Gson gson = new Gson();
		List<String> array = gson.fromJson(textContent,
				new TypeToken<List<String>>() {
				}.getType());

		if (array == null)
			return null;

		TZLog.d("ToolsForContact", "JSON2LocalContact, array0=" + array.get(0));

		ContactBean bean = gson.fromJson(array.get(0), ContactBean.class);
		if (bean == null) {
			TZLog.i("ToolsForContact", "JSON2LocalContact, bean == null");
			return null;
		}

		return bean;
	}

	/**
	 * Writes the contact to a file, points the message's clip fields at it, then records and sends
	 * the message. If the write fails, the method logs and returns, so the message is neither
	 * added to the chat nor sent.
	 */
	public static void saveContactAsMessage(ContactBean localContact,
			DtSharingContentMessage message) {

		Gson gson = new Gson();
		String strBean = gson.toJson(localContact);
		// Double encoding: the bean's JSON becomes the single string element of a JSON array,
		// which is the shape loadContactFromJson reads back.
		List<String> contactArray = new ArrayList<String>();
		contactArray.add(strBean);
		strBean = gson.toJson(contactArray);

		TZLog.d("ToolsForContact", "LocalContact2JSON...strBean=" + strBean);

		// Joins sender id, message id and contact user id, so sender 12, message 34 and user 56
		// give contact12_34_56. Two messages with different ids therefore write different files.
		String fileName = "contact"
				+ message.getSenderId() + "_" + message.getMsgId() + "_"
				+ localContact.getUserId();

		TZLog.d("ToolsForContact", "LocalContact2JSON...picPath_s=" + fileName);

		// Directory and name are joined by plain concatenation, so the directory must end with a
		// separator. The same joined path is used for writing, for sizing and in the clip path.
		String dirPath = FilePathUtil.getConversationDir(message.getConversationUserId());
		try {
			writeStringToFile(dirPath + fileName, strBean);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		// Type 94 carries the file in the big-clip fields, and every other type uses the
		// small-clip fields. The size is read from the file just written and cast to int.
		if (message.getMsgType() == 94) {
			message.setBigClipId(0L);
			message.setBigClipSize((int) FilePathUtil.getFileSize(dirPath
					+ fileName));
			message.setBigClipName(fileName);
			message.setBigClipPath(dirPath + fileName);			
		} else {
			message.setSmallClipId(0L);
			message.setSmallClipSize((int) FilePathUtil.getFileSize(dirPath
					+ fileName));
			message.setSmallClipName(fileName);
			message.setSmallClipPath(dirPath + fileName);
		}

		// The state is set to 3 only when there is no network. Otherwise the message keeps the
		// state it came in with.
		if (!NetworkUtil.isNetworkConnected()) {
			message.setMsgState(3);
		}

		// The message is added to the chat and the update broadcast goes out before sending, so
		// the chat already holds the message when the send starts.
		ChatManager.getInstance().addMessageToChat(message, true);

		DTApplication
				.getInstance()
				.sendBroadcast(
						new Intent(BroadcastActions.ACTION_CONTACT_UPDATED));

		ChatManager.getInstance().sendMessageByType(message);
	}

	/**
	 * Replaces any existing file: it is deleted, recreated empty, then filled with the string's
	 * bytes in the platform default charset. Any failure while opening or writing is logged and
	 * rethrown as an IOException that wraps the cause. The stream is closed in finally, and a
	 * failing close also propagates as an IOException.
	 */
	public static void writeStringToFile(String filePath, String strWrite)
			throws IOException {
		File file = new File(filePath);

		if (file.exists()) {
			file.delete();
		}

		file.createNewFile();
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			byte[] bytes = strWrite.getBytes();
			fout.write(bytes);
			fout.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (fout != null)
				fout.close();
		}

	}

	/**
	 * Returns null when storage is not mounted or the file is absent, the UTF-8 decoded text on
	 * success, and an empty string when opening or reading fails. Callers can therefore tell a
	 * missing file from a failed read. dir and fileName are concatenated with no separator added.
	 */
	public static String readFileAsString(String dir, String fileName) {
		if (!AppStorage.isStorageMounted()) {
			return null;
		}
		File file = new File(dir + fileName);
		if (!AppStorage.fileExists(dir, fileName)) {
			return null;
		}

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long len = raf.length();
			// Maps the whole file read-only and copies it into an array one byte at a time by
			// absolute index. The array length comes from casting the long file length to int.
			MappedByteBuffer buf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
			byte[] data = new byte[(int) len];
			for (int i = 0; i < data.length; i++) {
				data[i] = buf.get(i);
			}
			String fileContent = new String(data, "utf-8");
			return fileContent;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing runs whether the read returned or failed. A close failure is only logged and
			// does not change the returned value.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return "";
	}

	/**
	 * Starts one asynchronous query on the Data table for each kind of detail of one raw contact,
	 * each filtered by RAW_CONTACT_ID and MIMETYPE. The first int is the token handed to the
	 * handler's completion callback, and it tells the result cursors apart: 0 name, 1
	 * organization, 11 nickname, 2 phone, 3 email, 4 website, 5 postal, 6 birthday, 7 other
	 * events, 9 IM, 10 note.
	 */
	public static void queryContactData(AsyncQueryHandler asyncQuery,
			String contactId) {
		asyncQuery.startQuery(0, null, Data.CONTENT_URI, new String[] {
				StructuredName.PREFIX, StructuredName.FAMILY_NAME,
				StructuredName.PHONETIC_FAMILY_NAME, StructuredName.MIDDLE_NAME,
				StructuredName.GIVEN_NAME, StructuredName.PHONETIC_GIVEN_NAME,
				StructuredName.SUFFIX }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE }, null);

		asyncQuery.startQuery(1, null, Data.CONTENT_URI, new String[] {
				Organization.TITLE, Organization.COMPANY,
				Organization.DEPARTMENT }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, Organization.CONTENT_ITEM_TYPE }, null);

		asyncQuery.startQuery(11, null, Data.CONTENT_URI,
				new String[] { Nickname.NAME }, Data.RAW_CONTACT_ID + "=? and "
						+ Data.MIMETYPE + " =?",
				new String[] { contactId, Nickname.CONTENT_ITEM_TYPE }, null);

		asyncQuery.startQuery(2, null, Data.CONTENT_URI, new String[] {
				Phone.TYPE, Phone.NUMBER }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, Phone.CONTENT_ITEM_TYPE }, null);

		asyncQuery.startQuery(3, null, Data.CONTENT_URI, new String[] {
				Email.TYPE, Email.DATA }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, Email.CONTENT_ITEM_TYPE }, null);
		asyncQuery.startQuery(4, null, Data.CONTENT_URI, new String[] {
				Website.TYPE, Website.URL }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, Website.CONTENT_ITEM_TYPE }, null);
		asyncQuery.startQuery(5, null, Data.CONTENT_URI, new String[] {
				StructuredPostal.TYPE,
				StructuredPostal.COUNTRY, StructuredPostal.REGION,
				StructuredPostal.CITY, StructuredPostal.STREET,
				StructuredPostal.POSTCODE }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, StructuredPostal.CONTENT_ITEM_TYPE }, null);
		// birthday only
		asyncQuery.startQuery(6, null, Data.CONTENT_URI,
				new String[] { Event.START_DATE }, Data.RAW_CONTACT_ID + "=? and "
						+ Data.MIMETYPE + " =? and " + Event.TYPE
						+ "=?", new String[] { contactId,
						Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY) },
				null);
		// all events except the birthday
		asyncQuery.startQuery(7, null, Data.CONTENT_URI, new String[] {
				Event.TYPE, Event.START_DATE }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =? and " + Event.TYPE + "<>?", new String[] { contactId,
				Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY) },
				null);

		asyncQuery.startQuery(9, null, Data.CONTENT_URI, new String[] {
				Im.TYPE, Im.DATA, Im.PROTOCOL }, Data.RAW_CONTACT_ID + "=? and "
				+ Data.MIMETYPE + " =?",
				new String[] { contactId, Im.CONTENT_ITEM_TYPE }, null);

		asyncQuery.startQuery(10, null, Data.CONTENT_URI,
				new String[] { CommonDataKinds.Note.NOTE }, Data.RAW_CONTACT_ID
						+ "=? and " + Data.MIMETYPE + " =?",
				new String[] { contactId, CommonDataKinds.Note.CONTENT_ITEM_TYPE }, null);
	}
	

	/**
	 * Returns the unknown-user record for the model's user id. If no record exists, one is built
	 * from the model's ids, name and contact number, then stored. If a record exists but its name
	 * is null or empty, only the name is filled from the model and stored. A record that already
	 * has a name comes back unchanged.
	 */
	public static DTContact getUnknownContactByModel(ContactListItemModel model){
		DTContact dtContact = UnknownUserManager.getInstance().getContact(model.getUserId());
		if (dtContact == null) {
			TZLog.d("ToolsForContact", "getUnknowContact can't found contact in unknown user list");
			dtContact = new DTContact();
			dtContact.setElraniaId(model.getElraniaId());
			dtContact.setUserId(model.getUserId());
			dtContact.setDisplayName(model.getDisplayName());
			dtContact.setPhoneNumber(model.getContactNum());
			UnknownUserManager.getInstance().updateContact(dtContact);
		} else {
			if (dtContact.getDisplayName() == null || "".equals(dtContact.getDisplayName())) {
				TZLog.d("ToolsForContact", "getUnknowContact exist contact name is empty");
				dtContact.setDisplayName(model.getDisplayName());
				UnknownUserManager.getInstance().updateContact(dtContact);
			}
		}
		return dtContact;
	}
	
	/**
	 * Same lookup-or-create rule as getUnknownContactByModel, keyed by userInfo.userId. A new
	 * record gets an empty phone number, because none is taken from userInfo.
	 */
	public static DTContact getUnknownContactByUserInfo(DTUserInfo userInfo){
		DTContact dtContact = UnknownUserManager.getInstance().getContact(userInfo.userId);
		if (dtContact == null) {
			TZLog.d("ToolsForContact", "getUnknowContact can't found contact in unknown user list");
			dtContact = new DTContact();
			dtContact.setElraniaId(userInfo.publicUserId);
			dtContact.setUserId(userInfo.userId);
			dtContact.setDisplayName(userInfo.displayName);
			dtContact.setPhoneNumber("");
			UnknownUserManager.getInstance().updateContact(dtContact);
		} else {
			if (dtContact.getDisplayName() == null || "".equals(dtContact.getDisplayName())) {
				TZLog.d("ToolsForContact", "getUnknowContact exist contact name is empty");
				dtContact.setDisplayName(userInfo.displayName);
				UnknownUserManager.getInstance().updateContact(dtContact);
			}
		}
		return dtContact;
	}
	
	/**
	 * Same rule again, keyed by the profile's userID. The profile's full name and phone fill a new
	 * record.
	 */
	public static DTContact getUnknownContactByProfile(DTUserProfileInfo dtUserProfileInfo){
		DTContact dtContact = UnknownUserManager.getInstance().getContact(dtUserProfileInfo.userID);
		if (dtContact == null) {
			TZLog.d("ToolsForContact", "getUnknowContact can't found contact in unknown user list");
			dtContact = new DTContact();
			dtContact.setElraniaId(dtUserProfileInfo.elraniaID);
			dtContact.setUserId(dtUserProfileInfo.userID);
			dtContact.setDisplayName(dtUserProfileInfo.fullName);
			dtContact.setPhoneNumber(dtUserProfileInfo.phone);
			UnknownUserManager.getInstance().updateContact(dtContact);
		} else {
			if (dtContact.getDisplayName() == null || "".equals(dtContact.getDisplayName())) {
				TZLog.d("ToolsForContact", "getUnknowContact exist contact name is empty");
				dtContact.setDisplayName(dtUserProfileInfo.fullName);
				UnknownUserManager.getInstance().updateContact(dtContact);
			}
		}
		return dtContact;
	}

	// Returns the 1-based position of the matching label, or the fallback type.
	public static int findStringIndexA(String strA) {
		// Each label is resolved in the current locale and compared exactly, case included. A
		// match on the third entry gives i = 2 and a result of 3. No match also returns the
		// fallback 3, so the two cases look the same to the caller.
		int index = 3;
		for (int i = 0; i < PhoneTypeUtil.arrayA.length; i++) {
			int id = PhoneTypeUtil.arrayA[i];
			String strLang = DTApplication.getInstance().getResources().getString(id);
			if (strA.equals(strLang)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search as findStringIndexA over arrayB, falling back to 3.
	 */
	public static int findStringIndexB(String strB) {
		int index = 3;
		for (int i = 0; i < PhoneTypeUtil.arrayB.length; i++) {
			int id = PhoneTypeUtil.arrayB[i];
			String strLang = DTApplication.getInstance().getResources().getString(id);
			if (strB.equals(strLang)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search over arrayE, falling back to 2.
	 */
	public static int findStringIndexE(String strE) {
		int index = 2;
		for (int i = 0; i < PhoneTypeUtil.arrayE.length; i++) {
			int id = PhoneTypeUtil.arrayE[i];
			String strLang = DTApplication.getInstance().getResources().getString(id);
			if (strE.equals(strLang)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search over arrayD, falling back to 7.
	 */
	public static int findStringIndexD(String strD) {
		int index = 7;
		for (int i = 0; i < PhoneTypeUtil.arrayD.length; i++) {
			int id = PhoneTypeUtil.arrayD[i];
			String strLang = DTApplication.getInstance().getResources().getString(id);
			if (strD.equals(strLang)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}

	/**
	 * Same search over arrayC, falling back to 7.
	 */
	public static int findStringIndexC(String strC) {
		int index = 7;
		for (int i = 0; i < PhoneTypeUtil.arrayC.length; i++) {
			int id = PhoneTypeUtil.arrayC[i];
			String strLang = DTApplication.getInstance().getResources().getString(id);
			if (strC.equals(strLang)) {
				index = i + 1;
				break;
			}
		}
		return index;
	}
	

	
	public static void openContactInfo(Activity activity, DTUserInfo userInfo) {
    	// A known Elrania contact is checked before the own-user check, and only users that are
    	// neither reach the unknown-contact screen.
    	ContactListItemModel itemModel = ContactDataMgr.getInstance().getElraniaUserById(userInfo.userId);
		if (itemModel != null) {
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_ELRANIA, itemModel, 5020);
		} else {
			if(userInfo.userId == AppInfo.getInstance().getUserNumberLong()) {
				ProfileActivity.launch(activity, 2);
				return;
			}
			openUnknownContact(activity, userInfo);
		}
	}

	/**
	 * Same routing as openContactInfo, keyed by the profile's user id and ending in
	 * openUnknownProfileContact.
	 */
	public static void openContactProfile(Activity activity, DTUserProfileInfo dtUserProfileInfo) {
		ContactListItemModel itemModel = ContactDataMgr.getInstance().getElraniaUserById(dtUserProfileInfo.getUserID());
		if (itemModel != null) {
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_ELRANIA, itemModel, 5020);
		} else {
			if(dtUserProfileInfo.getUserID() == AppInfo.getInstance().getUserNumberLong()) {
				ProfileActivity.launch(activity, 2);
				return;
			}
			openUnknownProfileContact(activity, dtUserProfileInfo);
		}
	}
	
	/**
	 * A user id of 0 goes straight to the phone-number path. A non-zero id follows
	 * openContactInfo's order, with one exception for special group types. There, a user who is
	 * neither a known contact nor the current user also takes the phone-number path instead of the
	 * unknown-contact screen.
	 */
	public static void onClickMemberItem(Activity activity, int groupType, ContactListItemModel model){
        if (model.getUserId() != 0) {
            ContactListItemModel itemModel = ContactDataMgr.getInstance()
                    .getElraniaUserById(model.getUserId());
            if (itemModel != null) {
            	ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_ELRANIA, itemModel, 5020);
            } else {
            	if(model.getUserId() == AppInfo.getInstance().getUserNumberLong()) {
                    ProfileActivity.launch(activity, 2);
                    return;
                }
            	
            	if(GroupUtils.isSpecialGroupType(groupType)) {
            		openSystemOrCardContact(activity, model);
            		return;
            	}
            	
            	DTContact dtContact = getUnknownContactByModel(model);
            	TZLog.d("ToolsForContact", "onClickMemberItem displayName = " + dtContact.getDisplayName());
            	DebugLogger.logObject("dtContact should not be null", dtContact);
            	if(dtContact != null){
            		ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_UNKNOWN, dtContact, -1);
            	}
            }
        } else {
        	openSystemOrCardContact(activity, model);
        }
	}
	
	/**
	 * Shows the system contact whose number matches the model's. Without a number or a match, it
	 * shows a card built from the model alone: its display name and one phone entry labelled with
	 * the main-type string. The card is built even when the number is null or empty, and that
	 * value is then stored in the phone entry.
	 */
	public static void openSystemOrCardContact(final Activity activity, ContactListItemModel model) {
		String phoneNumber = model.getContactNum();
    	ContactListItemModel item = null;
    	if(phoneNumber != null && !"".equals(phoneNumber)){
    		item = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
    		if(item != null){
    			TZLog.d("ToolsForContact", "onClickMemberItem found the local conact phoneNumber = " + phoneNumber);
    		}
    	}
		
		if(item != null){
			TZLog.d("ToolsForContact", "onClickMemberItem navigate to system contact");
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_SYSTEM, item, 5020);
		} else {
			ContactBean cardContact = new ContactBean(); 
			ArrayList<Map<String,String>> phoneArray = new ArrayList<Map<String,String>>();
			Map<String,String> phoneMap = new HashMap<String,String>();
			phoneMap.put(ContactFieldKeys.personPhoneLabel, DTApplication.getInstance().getString(StringIds.contacts_type_main));
			phoneMap.put(ContactFieldKeys.personPhone, phoneNumber);
			
			cardContact.setDisplayName(model.getDisplayName());			
			phoneArray.add(phoneMap);
			cardContact.setPhoneArray(phoneArray);
			
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.CARD, cardContact, 0);
		}
	}

	/**
	 * Does nothing for null. Otherwise it gets or creates the unknown-user record and opens the
	 * unknown-contact screen, with -1 as the last argument.
	 */
	public static void openUnknownContact(Activity activity, DTUserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		DTContact dtContact = getUnknownContactByUserInfo(userInfo);
		TZLog.d("ToolsForContact", "onClickMemberItem displayName = " + dtContact.getDisplayName());
		DebugLogger.logObject("dtContact should not be null", dtContact);
		if (dtContact != null) {
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_UNKNOWN, dtContact, -1);
		}
	}

	/**
	 * Profile counterpart of openUnknownContact, with the same null guard.
	 */
	public static void openUnknownProfileContact(Activity activity, DTUserProfileInfo dtUserProfileInfo) {
		if (dtUserProfileInfo == null) {
			return;
		}
		DTContact dtContact = getUnknownContactByProfile(dtUserProfileInfo);
		TZLog.d("ToolsForContact", "onClickMemberItem displayName = " + dtContact.getDisplayName());
		DebugLogger.logObject("dtContact should not be null", dtContact);
		if (dtContact != null) {
			ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_UNKNOWN, dtContact, -1);
		}
	}
}
