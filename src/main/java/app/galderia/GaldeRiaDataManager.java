/*
 * Keeps the in-memory state of phone-number items in two lists shared through a singleton:
 * localList and serverList. loadListDataFromDB reads the database on the calling thread, then
 * rebuilds both lists on the main thread and broadcasts that loading is done. syncWithServerList
 * and updateServerList reconcile fetched server lists with these lists and write the differences
 * through GaldeRiaDbUtil. The remaining getters filter localList by isExpire, payType, portStatus
 * and suspend flags. sortList orders either a copy or localList itself, and fills in givenName for
 * unnamed items.
 */
package app.galderia;

import android.content.Intent;
import android.text.TextUtils;

import app.core.AppInfo;
import app.core.SystemInfo;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.sort.GaldeRiaComparator;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaDataManager {
	
    public String TAG = "GaldeRiaDataMgr";
	/**
	 * These hold only what the setters put in; nothing is persisted until saveSelectedType or
	 * saveSelectedNumberAndTime is called.
	 */
	public String selectedNumber;
	public int selectedType;
	public double selectedTime;
	
	/**
	 * clearLocalList and replaceLocalList empty and refill this same object, and only recreate it
	 * when it is null, so a reference obtained from getLocalList keeps tracking the live list.
	 */
	public ArrayList<GaldeRiaItemOfMine> localList = new ArrayList<GaldeRiaItemOfMine>();
	/**
	 * Holds the last list accepted by setServerList or updateServerList; findItemByPhoneNumber
	 * falls back to it.
	 */
	public ArrayList<GaldeRiaItemOfMine> serverList = new ArrayList<GaldeRiaItemOfMine>();
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	public static volatile GaldeRiaDataManager instance = null;
	
	public static GaldeRiaDataManager getInstance() {
		if (instance == null) {
			synchronized (GaldeRiaDataManager.class) {
				if (instance==null) {
					instance = new GaldeRiaDataManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * An item counts as active when getIsExpire() returns 0. The method returns true at the first
	 * such item, and false for an empty list.
	 */
	public boolean hasActiveNumber() {
		if (localList == null) {
			return false;
		}
		
		for (GaldeRiaItemOfMine mine : localList) {
			TZLog.d(TAG, "number=" + mine.getPhoneNumber() + " isExpire=" + mine.getIsExpire());
			if (mine.getIsExpire() == 0) {
				return true;
			}
		}
		return false;
	}
	
	public void loadListDataFromDB() {
		TZLog.d(TAG, "loadListDataFromDB...start");
		// Both database reads run on the calling thread; only the list updates are posted, so the
		// changes made here happen on the main thread.
		final ArrayList<GaldeRiaItemOfMine> dbList = GaldeRiaDbUtil.getMyGaldeRiaList();
		final Map<String, String> dbGreetingMap = GaldeRiaDbUtil.getVoicemailGreetingMap();
		
		DTApplication.getInstance().postOnMain(new Runnable() {
			
			@Override
			public void run() {
				// Emptying localList first makes the database contents replace what was there
				// instead of being merged into it.
				clearLocalList();
				if (dbList != null) {
					TZLog.d(TAG, "loadListDataFromDB...ok...size=" + dbList.size());
					// The merge keeps items for which isPayTypeKnown returns true, and
					// setServerList keeps those for which it returns false. Both copy references
					// into their own lists, so dbList is cleared only after both have run;
					// clearing it earlier would make both return early on an empty list.
					mergeIntoLocalList(dbList);
					setServerList(dbList);
					dbList.clear();
				} else {
					TZLog.d(TAG, "loadListDataFromDB...ok...dbList == null");
				}
				
				if (dbGreetingMap != null) {
					VoicemailManager.getInstance().putAllGreetingPaths(dbGreetingMap);
					dbGreetingMap.clear();
				} else {
					TZLog.d(TAG, "loadListDataFromDB...ok...dbGreetingMap == null");
				}
				
				// Sent even when either database read returned null.
				DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_LIST_LOADED));
			}
		});
	}
	
	/**
	 * localList is searched before serverList, so a number present in both returns the local item.
	 * Returns null when the number is in neither list.
	 */
	public GaldeRiaItemOfMine findItemByPhoneNumber(String number) {
		for (GaldeRiaItemOfMine item : localList) {
			if (item.phoneNumber.equals(number)) {
				return item;
			}
		}
		
		for (GaldeRiaItemOfMine item : serverList) {
			if (item.phoneNumber.equals(number)) {
				return item;
			}
		}
		
		return null;
	}
	
	public void removeItemFromList(String phoneNumber) {
		// Removes only the first match. The break right after remove ends the for-each before its
		// iterator can throw ConcurrentModificationException.
		for (GaldeRiaItemOfMine item : localList) {
			String localNumber = item.getPhoneNumber();
			if (localNumber.equals(phoneNumber)) {
				localList.remove(item);
				break;
			}
		}
	}
	
	/**
	 * Persists whatever setSelectedType stored last, or 0 if it was never called.
	 */
	public void saveSelectedType() {
		LocalInfoPrefs.saveGaldeRiaFreeChance(selectedType);
	}
	
	public void saveSelectedNumberAndTime() {
		LocalInfoPrefs.saveGaldeRiaCoupon(selectedNumber, selectedTime);
	}
	
	public void setSelectedNumber(String num) {
		this.selectedNumber = num;
	}
	
	public void setSelectedTime(double time) {
		this.selectedTime = time;
	}
	
	public void setSelectedType(int type) {
		this.selectedType = type;
	}
	
	/**
	 * Clears and then copies, so localList keeps its identity. A null phoneList leaves it empty.
	 */
	public void replaceLocalList(ArrayList<GaldeRiaItemOfMine> phoneList) {
		clearLocalList();
		if (phoneList != null) {
			localList.addAll(phoneList);
		}
	}
	
	/**
	 * Moves the caller ID away from suspendingNumber. The loop sets it to the first local number
	 * that is non-empty and differs from suspendingNumber: with local numbers A and B, suspending
	 * A gives caller ID B.
	 */
	public void resetDefaultNumber(String suspendingNumber) {
		if (suspendingNumber == null || suspendingNumber.isEmpty()) {
			return;
		}
		for (GaldeRiaItemOfMine item : localList) {
			String localNumber = item.getPhoneNumber();
			if (localNumber!=null && !localNumber.isEmpty() && !suspendingNumber.equals(localNumber)) {
				AppInfo.getInstance().setCallerId(localNumber);
				LocalInfoPrefs.saveCalleridPhoneNumber();
				break;
			}
		}

		// True only when the caller ID was suspendingNumber and the loop found no other local
		// number. It then falls back to the VoIP number, then to getLastMessage(), and leaves the
		// caller ID unchanged if both are empty.
		if (suspendingNumber.equals(AppInfo.getInstance().getCallerId())) {
			String voipNumber = AppInfo.getInstance().getVoipNumber();
			if (voipNumber != null && !voipNumber.isEmpty()) {
				AppInfo.getInstance().setCallerId(voipNumber);
				LocalInfoPrefs.saveCalleridPhoneNumber();
				return;
			} else {
				String lastPhoneNumber = AppInfo.getInstance().getLastMessage();
				if (lastPhoneNumber != null && !lastPhoneNumber.isEmpty()) {
					AppInfo.getInstance().setCallerId(lastPhoneNumber);
					LocalInfoPrefs.saveCalleridPhoneNumber();
					return;
				}
			}
		}
	}
	
	/**
	 * Collections.sort is stable. The gainTime pass therefore survives as the order among items
	 * that GaldeRiaComparator ranks equal.
	 */
	public final void sortList(ArrayList<GaldeRiaItemOfMine> listToSort) {
		if (listToSort == null || listToSort.size() == 0) {
			return;
		}
		
		Collections.sort(listToSort, new Comparator<GaldeRiaItemOfMine>() {

			@Override
			public int compare(GaldeRiaItemOfMine lhs,
					GaldeRiaItemOfMine rhs) {
				return Double.compare(lhs.gainTime, rhs.gainTime);
			}
		});
		
		Collections.sort(listToSort, new GaldeRiaComparator());
		
		//update the name display
		int index = 0;
		int itemCount = listToSort.size();
		for (index=0; index<itemCount; ++index) {
			GaldeRiaItemOfMine item = listToSort.get(index);
			// An item without displayName gets the localized label plus its 1-based position in
			// the sorted list, and named items also count toward that position: an unnamed item at
			// index 2 becomes "label 3".
			if (StringUtils.isEmpty(item.displayName)) {
				String num = String.format("%s %d", DTApplication.getInstance().getString(StringIds.private_phone_mgr_name), index+1);
				item.givenName = num;
			}
		}
	}
	
	/**
	 * Updates only the first item with this number and marks it unexpired by setting isExpire to
	 * 0. An unknown number changes nothing.
	 */
	public void updateItemFromList(String number, int payType,
									double gainTime, double payTime,
									double expire, int provision) {
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getPhoneNumber().equals(number)) {
				TZLog.i(TAG, "updateItemFromList...PhoneNumber = " + item.getPhoneNumber());
				item.payType = payType;
				item.gainTime = gainTime;
				item.payTime = payTime;
				item.expireTime = expire;
				item.provision = provision;
				item.isExpire = 0;
				break;
			}
		}
	}
    
    /**
     * The replacement goes to the end of localList, not to the old slot. The break stops iteration
     * right after the list is modified. If no item has the number, item is not added.
     */
    public void replaceItem(GaldeRiaItemOfMine item) {
		if (item == null) {
			return;
		}
		
		for (GaldeRiaItemOfMine temp :localList) {
			if (temp.getPhoneNumber().equals(item.getPhoneNumber())) {
				localList.remove(temp);
				localList.add(item);
				break;
			}
		}
	}
	
	/**
	 * Only the first matching item is changed, and an unknown number is ignored; updateSuspendFlag
	 * follows the same rule.
	 */
	public void updateAutoSuspend(String number, boolean autoSuspend) {
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getPhoneNumber().equals(number)) {
				TZLog.i(TAG, "updateItemFromListAutoSuspend...PhoneNumber = " + item.getPhoneNumber());
				item.mBAutoSuspend = autoSuspend;
				break;
			}
		}
	}
	
	public void updateSuspendFlag(String number, boolean suspendFlag) {
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getPhoneNumber().equals(number)) {
				TZLog.i(TAG, "updateItemFromListSuspendFlag...PhoneNumber = " + item.getPhoneNumber());
				item.suspendFlag = suspendFlag;
				break;
			}
		}
	}
	
	/**
	 * A null or empty input returns before the clear, so the previous serverList survives. Only
	 * items for which isPayTypeKnown returns false are kept.
	 */
	public void setServerList(ArrayList<GaldeRiaItemOfMine> serverList) {
		if (serverList == null || serverList.size() == 0) {
			return;
		}
		
		if (this.serverList == null) {
			return;
		}
		
		this.serverList.clear();
		//filter
		for (GaldeRiaItemOfMine item : serverList) {
			if (GaldeRiaNumberManager.getInstance().isPayTypeKnown(item)) {
				continue;
			}
			
			this.serverList.add(item);
		}
	}
	
	public void addToLocalList(GaldeRiaItemOfMine item) {
		localList.add(item);
	}
	
	public void mergeIntoLocalList(ArrayList<GaldeRiaItemOfMine> serverList) {
		if (serverList == null || serverList.size() == 0) {
			return;
		}
		
		if (this.localList == null) {
			return;
		}
		
		//filter
		ArrayList<GaldeRiaItemOfMine> unknownTypeList = new ArrayList<GaldeRiaItemOfMine>();
		// unknownTypeList collects only the items for which isPayTypeKnown returns true.
		for (GaldeRiaItemOfMine item : serverList) {
			if (!GaldeRiaNumberManager.getInstance().isPayTypeKnown(item)) {
				continue;
			}
			
			unknownTypeList.add(item);
		}
		
		if (unknownTypeList.size() == 0) {
			return;
		}
		
		// A number already in localList is updated in place through updateLocalItem, so existing
		// references see the new values; any other item is appended. When localList is empty, the
		// filtered items are added directly.
		if(localList != null && localList.size() > 0) {
			for(GaldeRiaItemOfMine newItem : unknownTypeList) {
				if (!updateLocalItem(newItem)) {
					addToLocalList(newItem);
				}
			}
		}else{
			localList.addAll(unknownTypeList);
		}
	}
	
	/**
	 * A null serverLists makes findItemInList return null for every local item, so every local
	 * item takes the missing-from-server branch.
	 */
	public void syncWithServerList(ArrayList<GaldeRiaItemOfMine> serverLists) {
		if (serverLists == null) {
			TZLog.i(TAG, "checkListForInsertDB, serverLists is null.");
		} else {
			TZLog.i(TAG, "checkListForInsertDB, serverLists size:" + serverLists.size());
		}
		
		if(localList != null && localList.size() > 0) {
			TZLog.i(TAG, "checkListForInsertDB, localLists size:" + localList.size());
			ArrayList<GaldeRiaItemOfMine> reserveNumberList = new ArrayList<GaldeRiaItemOfMine>();
			
			for (GaldeRiaItemOfMine item : localList) {
				GaldeRiaItemOfMine sameItem = findItemInList(serverLists, item.getPhoneNumber());
				//in local, not in server
				if (sameItem == null) {
					//save in db
					TZLog.i(TAG, "checkListForInsertDB, local expire number:" + item.getPhoneNumber());
					// A missing item with payType 7 and portStatus 0 or 2 stays untouched and is
					// not queued. Any other missing item is marked expired, loses primaryFlag, and
					// is queued for saving; if its payType was 7, it becomes 2. Example: payType 7
					// with portStatus 1 ends as payType 2 with isExpire 1.
					if (item.getPayType() == 7
							&& (item.getPortStatus() == 0 || item.getPortStatus() == 2)) {
						//leave this item unchanged
					}else {
						if (item.getPayType() == 7) {
							item.payType = 2;
						}
						
						item.isExpire = 1;
						item.primaryFlag = false;
						reserveNumberList.add(item);
					}
					
					// Runs once for each local item missing from the server list, including items
					// left unchanged.
					SmsManager.getInstance().notifyGaldeRiaNumberChanged();
				}else{
					//both in local and server, get extraCharge from server
					if (item.isExtraCharge() == false) {
						// Clears the extra-charge state only when the local item has none and the
						// server item has one.
						if (sameItem.isExtraCharge() == true) {
							SystemInfo.getInstance().clearExtraChargeState(sameItem.getPhoneNumber());
						}
					}
					
					//need get the server suspend flag
					if (sameItem.getPayType() == 7) {
						if (sameItem.isSuspendFlag()) {
							item.suspendFlag = true;
							item.primaryFlag = false;
							//update in db
							reserveNumberList.add(item);
						}
					}
				}
			}

			// Order: the server list is written first, then merged into localList, and the queued
			// local items are written last, after the merge has updated any of them that the
			// server list also contains.
			GaldeRiaDbUtil.saveGaldeRiaList(serverLists);
			
			this.mergeIntoLocalList(serverLists);
			GaldeRiaDbUtil.saveGaldeRiaList(reserveNumberList);
		} else {
			// With an empty localList, the server list replaces it outright and is saved with no
			// expiry marking. A null serverLists leaves localList empty.
			TZLog.i(TAG, "checkListForInsertDB...localLists.size=0");
			this.replaceLocalList(serverLists);
			GaldeRiaDbUtil.saveGaldeRiaList(serverLists);
		}
	}
	
	/**
	 * Matches by phone number, copies the server values onto the existing object, and forces
	 * isExpire to 0. It returns false when nothing matches, so mergeIntoLocalList appends the item
	 * instead.
	 */
	public boolean updateLocalItem(GaldeRiaItemOfMine newItem){
		for (GaldeRiaItemOfMine localItem : localList) {
			if (localItem.getPhoneNumber().equals(newItem.getPhoneNumber())) {
				
				localItem.countryCode = newItem.getCountryCode();
				localItem.areaCode = newItem.getAreaCode();
				localItem.phoneNumber = newItem.getPhoneNumber();
				localItem.payType = newItem.getPayType();
				
				localItem.gainTime = newItem.getGainTime();
				localItem.payTime = newItem.payTime;
				localItem.expireTime = newItem.expireTime;
				
				localItem.displayName = newItem.displayName;
				localItem.primaryFlag = newItem.primaryFlag;
				localItem.suspendFlag = newItem.isSuspendFlag();
				
				localItem.callForwardFlag = newItem.callForwardFlag;
				localItem.forwardNumber = newItem.getForwardNumber();
				localItem.forwardCountryCode = newItem.forwardCountryCode;
				localItem.forwardDestCode = newItem.forwardDestCode;
				localItem.isExpire = 0;
				localItem.provision = newItem.provision;
				localItem.defaultGreetings = newItem.defaultGreetings;
				
				localItem.voicemailStatus = newItem.getVoicemailStatus();
				localItem.voicemailExpireTime = newItem.voicemailExpireTime;
				localItem.useVoicemail = newItem.getUseVoicemail();
				localItem.voicemailId = newItem.getVoicemailId();
				localItem.voicemailGreetingPath = newItem.voicemailGreetingPath;
				
				localItem.autoSMSReply = newItem.autoSMSReply;
				localItem.autoSMSContent = newItem.autoSMSContent;
				
				localItem.useBlock = newItem.useBlock;
				localItem.callBlockHandle = newItem.getCallBlockHandle();
				localItem.callBlockSetting = newItem.getCallBlockSetting();
				localItem.setFilterSetting(newItem.getFilterSetting());
				localItem.blockNumberList = newItem.getBlockNumberList();
				localItem.orderPrice = newItem.getOrderPrice();
				localItem.autoRenew = newItem.autoRenew;
				localItem.activityEndTime = newItem.activityEndTime;
				localItem.gvSuspend = newItem.gvSuspend;
				localItem.blockAllWhiteList = newItem.blockAllWhiteList;
				localItem.allowReceiveSMS = newItem.allowReceiveSMS;
				
				localItem.subscriberName = newItem.subscriberName;
				localItem.zipCode = newItem.zipCode;
				
				localItem.portoutPrice = newItem.portoutPrice;
				localItem.portoutInfo = newItem.portoutInfo;
				localItem.portouted = newItem.portouted;
				localItem.accountNumber = newItem.accountNumber;
				localItem.pin = newItem.pin;
				localItem.portoutExpireTime = newItem.portoutExpireTime;
				
				localItem.providerId = newItem.providerId;
				
				return true;
			}
		}
		return false;
	}
	

	/**
	 * A null list yields null; otherwise the first item with the number is returned.
	 */
	public GaldeRiaItemOfMine findItemInList(
			ArrayList<GaldeRiaItemOfMine> list, String number) {
		if (list == null) {
			return null;
		}
		
		for (GaldeRiaItemOfMine item : list) {
			if (item.getPhoneNumber().equals(number)) {
				return item;
			}
		}
		
		return null;
	}
	
	public void updateServerList(ArrayList<GaldeRiaItemOfMine> newServerList,
								 ArrayList<GaldeRiaItemOfMine> localMyNumberList) {
		// A null list is ignored, leaving serverList and the database as they were.
		if (newServerList == null) {
			return;
		}
		
		// An empty new list deletes from the database each old server item whose number is not in
		// localMyNumberList, then clears serverList. Numbers still in localMyNumberList keep their
		// rows.
		if (newServerList.size() == 0) {
			if(serverList.size() != 0) {
				//need check
				for(GaldeRiaItemOfMine item : serverList) {
					if (findItemInList(localMyNumberList, item.getPhoneNumber()) == null) {
						GaldeRiaDbUtil.deleteByPhoneNumber(item.getPhoneNumber());
					}
				}
				serverList.clear();
			}
		}else {
			// insertList gets new numbers that are absent from serverList, and deleteList gets old
			// numbers that are absent from the new list. Numbers in both are replaced in memory
			// but not written again. Example: old {A,B} and new {B,C} delete A, insert C, and
			// leave B's row alone.
			ArrayList<GaldeRiaItemOfMine> insertList = new ArrayList<GaldeRiaItemOfMine>();
			ArrayList<GaldeRiaItemOfMine> deleteList = new ArrayList<GaldeRiaItemOfMine>();
			
			//check in list
			for (GaldeRiaItemOfMine newItem : newServerList) {
				GaldeRiaItemOfMine oldItem = findItemInList(serverList, newItem.getPhoneNumber());
				if (oldItem == null) {
					insertList.add(newItem);
				}
			}
			
			//check in server list, deleted from server list.
			for (GaldeRiaItemOfMine oldItem : serverList) {
				GaldeRiaItemOfMine newItem = findItemInList(newServerList, oldItem.getPhoneNumber());
				if (newItem == null) {
					deleteList.add(oldItem);
				}
			}
			
			//update the server list
			serverList.clear();
			serverList.addAll(newServerList);
			
			GaldeRiaDbUtil.deletePhoneList(deleteList);
			GaldeRiaDbUtil.saveGaldeRiaList(insertList);
		}
	}

	/**
	 * Recreates the list when it is null, so later loops over localList can iterate it.
	 */
	public void clearLocalList() {
		if (localList == null) {
			localList = new ArrayList<GaldeRiaItemOfMine>();
		}else {
			localList.clear();
		}
	}
	
	/**
	 * Only items with countryCode 1 and an empty or "DT01001" service id are considered. An
	 * earliestTime of 0 means none has been found yet, so the first such gainTime is always taken.
	 */
	public void findEarliestGainTime() {
		double earliestTime = 0;
		ArrayList<GaldeRiaItemOfMine> sortedList = getSortedLocalList();
		
		for (GaldeRiaItemOfMine item : sortedList) {
			int countryCode = item.countryCode;
			String serviceId = item.packageServiceId;
			if (countryCode != 1) {
				continue;
			}
			
			if (TextUtils.isEmpty(serviceId) || serviceId.equals("DT01001")) {
				double gainTime = item.gainTime;
				if (earliestTime == 0
						|| gainTime < earliestTime) {
					earliestTime = gainTime;
				}
			}
		}
	}
	

	/**
	 * Sorts a shallow copy, so localList keeps its order. The givenName values that sortList fills
	 * in still land on the shared item objects.
	 */
	public ArrayList<GaldeRiaItemOfMine> getSortedLocalList() {
		ArrayList<GaldeRiaItemOfMine> tempList = new ArrayList<GaldeRiaItemOfMine>();
		if (localList != null && localList.size() > 0) {
			tempList.addAll(localList);
		}
	
		sortList(tempList);
		return tempList;
	}
	
	/**
	 * Keeps active items with mBAutoSuspend set and excludes payType 7 regardless of port status.
	 */
	public ArrayList<GaldeRiaItemOfMine> getAutoSuspendList() {
		ArrayList<GaldeRiaItemOfMine> tempList = new ArrayList<GaldeRiaItemOfMine>();
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0 && item.mBAutoSuspend
					&& item.getPayType() != 7) {
				tempList.add(item);
			}
		}
	
		return tempList;
	}
	
	public String getSelectedNumber() {
		return selectedNumber;
	}
	
	public int getSelectedType() {
		return selectedType;
	}
	
	public ArrayList<GaldeRiaItemOfMine> getLocalList() {
		return localList;
	}
	
	
	public int getLocalListSize() {
		if (localList == null) {
			return 0;
		}
		
		return localList.size();
	}
	
	public ArrayList<GaldeRiaItemOfMine> getSortedUnsuspendedList() {
		ArrayList<GaldeRiaItemOfMine> listToGet = new ArrayList<GaldeRiaItemOfMine>();

		// Keeps items that are unexpired and not suspended. A payType 7 item also needs portStatus
		// 1.
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0 && item.isSuspendFlag() == false) {
				if (item.getPayType() == 7) {
					if (item.getPortStatus() == 1) {
						listToGet.add(item);
					}
				} else {
					listToGet.add(item);
				}
			}
		}
		
		if (listToGet.size() != 0) {
			Collections.sort(listToGet, new Comparator<GaldeRiaItemOfMine>() {

				@Override
				public int compare(GaldeRiaItemOfMine lhs,
						GaldeRiaItemOfMine rhs) {
					// The gainTime difference is cast to int, which truncates toward zero:
					// gainTimes 10.2 and 10.9 compare equal and keep their localList order.
					return (int)(lhs.getGainTime() - rhs.getGainTime());
				}
			});
		}
		
		return listToGet;
	}
	
	/**
	 * Uses the same filter as getSortedUnsuspendedList but without the suspendFlag test, and the
	 * same truncating comparator.
	 */
	public ArrayList<GaldeRiaItemOfMine> getSortedActiveList() {
		ArrayList<GaldeRiaItemOfMine> listToGet = new ArrayList<GaldeRiaItemOfMine>();

		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0) {
				if (item.getPayType() == 7) {
					if (item.getPortStatus() == 1) {
						listToGet.add(item);
					}
				} else {
					listToGet.add(item);
				}
			}
		}
		if (listToGet.size() != 0) {
			Collections.sort(listToGet, new Comparator<GaldeRiaItemOfMine>() {

				@Override
				public int compare(GaldeRiaItemOfMine lhs,
						GaldeRiaItemOfMine rhs) {
					return (int)(lhs.getGainTime() - rhs.getGainTime());
				}
			});
		}
		
		return listToGet;
	}

	
	/**
	 * Uses the same filter as getSortedActiveList but returns numbers in localList order,
	 * unsorted.
	 */
	public ArrayList<String> getActivePhoneNumbers() {
		ArrayList<String> listToGet = new ArrayList<String>();
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0 ) {
				if (item.getPayType() == 7) {
					if (item.getPortStatus() == 1) {
						listToGet.add(item.getPhoneNumber());
					}
				} else {
					listToGet.add(item.getPhoneNumber());
				}
			}
		}
		return listToGet;
	}
	
	/**
	 * Returns the first item with primaryFlag set, or null when there is none.
	 */
	public GaldeRiaItemOfMine getPrimaryItem() {
		for (GaldeRiaItemOfMine item : localList) {
			if (item.primaryFlag) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Searches localList only, unlike findItemByPhoneNumber. A null or empty number returns null.
	 */
	public GaldeRiaItemOfMine getItemByPhoneNumber(String phoneNumber) {
		TZLog.d(TAG, "getGaldeRiaItemForPhoneNum, phone number:" + phoneNumber);
		
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			return null;
		}
		
		for (GaldeRiaItemOfMine item : localList) {
			TZLog.d(TAG, "listData phone number:" + item.getPhoneNumber());

			if (phoneNumber.equals(item.getPhoneNumber())) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Sorts localList itself, so every holder of the list sees the new order and the filled-in
	 * givenName values.
	 */
	public ArrayList<GaldeRiaItemOfMine> getSortedLocalListInPlace() {
		if(localList != null && localList.size() > 0) {
			sortList(localList);
		}
		
		return localList;
	}
	
	public ArrayList<GaldeRiaItemOfMine> getServerList() {
		return serverList;
	}
	
	/**
	 * Uses the same filter as getSortedUnsuspendedList, without sorting.
	 */
	public ArrayList<GaldeRiaItemOfMine> getUnsuspendedList() {
		ArrayList<GaldeRiaItemOfMine> listToGet = new ArrayList<GaldeRiaItemOfMine>();

		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0 && item.isSuspendFlag() == false) {
				if (item.getPayType() == 7) {
					if (item.getPortStatus() == 1) {
						listToGet.add(item);
					}
				} else {
					listToGet.add(item);
				}
			}
		}
		
		return listToGet;
	}
	
	/**
	 * Returns the numbers of the getUnsuspendedList items, in localList order.
	 */
	public ArrayList<String> getUnsuspendedPhoneNumbers() {
		ArrayList<String> listToGet = new ArrayList<String>();
		for (GaldeRiaItemOfMine item : localList) {
			if (item.getIsExpire() == 0 && item.isSuspendFlag() == false) {
				if (item.getPayType() == 7) {
					if (item.getPortStatus() == 1) {
						listToGet.add(item.getPhoneNumber());
					}
				} else {
					listToGet.add(item.getPhoneNumber());
				}
			}
		}
		
		return listToGet;
	}

}
