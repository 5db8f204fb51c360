/*
 * Static helpers for owned private numbers. Most of the work is blocking: deciding whether a
 * called number is blocked for a private number, and editing that number's block list, whitelist
 * and callBlockSetting bits. A changed item is then either sent through
 * GaldeRiaNumberManager.updateNumberSettingWithTag with a timed wait dialog, or handed to
 * GaldeRiaSettingMuteActivity as the GaldeRiaItemOfMine extra. Block state lives in the item
 * fields useBlock, callBlockHandle, callBlockSetting, blockNumberList and blockAllWhiteList, and
 * the GaldeRiaNumberManager bit helpers read and build callBlockSetting values. Other helpers map
 * pay types to UI type codes, price UI types 5 and 6 through OrderPriceManager, format numbers for
 * display and handle small text tasks.
 */
package app.galderia;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.widget.Toast;

import contacts.ContactFieldKeys;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.OrderPriceManager;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.util.PhoneTypeUtil;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaBuyActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaUtil {	
	
	public static String LOG_TAG = "GaldeRiaUtil";
	
	/**
	 * Matches only exact three-character strings from the fixed set. Null or empty gives false,
	 * and so does a longer string such as "8005".
	 */
	public static boolean isTollFreeNumber(String mAreaCode) {
		String areaCode = mAreaCode;
		if (areaCode == null || ("").equals(areaCode)) return false;
		final String TOLL_FREE_NUMBERS[] = {"800", "888", "877", "866", "855"};
		for (String s : TOLL_FREE_NUMBERS) {
			if (s.equals(areaCode)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Reports whether saving newItem would change oldItem's block setup, and gives false if either
	 * item is null. A useBlock change always counts. When both callBlockSetting values are 0, the
	 * remaining fields are ignored, so lists that differ under an off setting do not count.
	 * Otherwise handle, setting, allowReceiveSMS and both lists are compared, the lists in order
	 * through isSameList.
	 */
	public static boolean isBlockSettingChanged(GaldeRiaItemOfMine oldItem, GaldeRiaItemOfMine newItem) {
		if (oldItem != null && newItem != null) {
			if (oldItem.useBlock != newItem.useBlock)
				return true;

			if ((oldItem.getCallBlockSetting() == 0) && (newItem.getCallBlockSetting() == 0))
				return false;

			if (oldItem.getCallBlockHandle() != newItem.getCallBlockHandle())
				return true;

			if (oldItem.getCallBlockSetting() != newItem.getCallBlockSetting())
				return true;

			if (oldItem.allowReceiveSMS != newItem.allowReceiveSMS)
				return true;

			if (!isSameList(oldItem.getBlockNumberList(), newItem.getBlockNumberList()))
				return true;

			if (!isSameList(oldItem.getBlockAllWhiteList(), newItem.getBlockAllWhiteList()))
				return true;
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns quietly when checkNetworkAvailable reports no network. Otherwise it blocks a single
	 * called number, with no number list and the fixed request code 4101.
	 */
	public static void gotoBlockSettingsChecked(DTActivity activity, String privateNumber, String calledNumber) {
		if (NetworkUtil.checkNetworkAvailable(activity) == false)
			return;
		
		GaldeRiaUtil.gotoBlockSettings(activity, privateNumber, null, calledNumber, 4101);
	}
	
	/**
	 * True when voicemail is in use or its status is 1. Both block flows open the settings screen
	 * only when neither value is 1.
	 */
	public static boolean hasVoicemail(GaldeRiaItemOfMine item) {
		return item.getUseVoicemail() == 1 || item.getVoicemailStatus() == 1;
	}
	
	/**
	 * Adds blockedNumber to the item's block list, skipping null, empty and duplicates, and
	 * assigns the fields of the item passed in. Returns an intent for the mute settings screen
	 * carrying that item, or null when the item is null.
	 */
	public static Intent buildBlockNumberIntent(GaldeRiaItemOfMine item, String blockedNumber) {
		if (item != null) {
			ArrayList<String> blockNumberList = (ArrayList<String>) item.getBlockNumberList();
			if (blockNumberList == null) {
				blockNumberList = new ArrayList<String>();
			}
			if (blockedNumber != null && !("".equals(blockedNumber)) && !blockNumberList.contains(blockedNumber)) {
				blockNumberList.add(blockedNumber);
			}
			item.blockNumberList = blockNumberList;

			int callBlockSetting = item.getCallBlockSetting();
			// Only 0 and 2 change: 0 becomes 4 and 2 becomes 6, which is the same as OR-ing in 4
			// for these two values. Any other setting is kept as it is.
			if (callBlockSetting == 0) {
				item.callBlockSetting = 4;
			} else if (callBlockSetting == 2) {
				item.callBlockSetting = 6;
			}

			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingBlockActivity...item != null...");
			Intent intent = new Intent(DTApplication.getInstance(), GaldeRiaSettingMuteActivity.class);
			// IncomingType is 1 here, while gotoBlockSettings and the unblock prompt pass 3.
			intent.putExtra("IncomingType", 1);
			intent.putExtra("GaldeRiaItemOfMine", item);
			
			// FromSmsOrRecords is set only when hasVoicemail is false.
			if (!hasVoicemail(item)) {
				intent.putExtra("FromSmsOrRecords", true);
			}
			return intent;
		} else {
			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingBlockActivity...item == null...");
			return null;
		}
	}
	
	/**
	 * Phone status 3 maps to UI type 9 and status 2 to 8, and the pay type is not consulted for
	 * these. Any other status goes through mapPayTypeToUi, so for example pay type 2 gives 3.
	 */
	public static int getGaldeRiaUiType(GaldeRiaItemOfMine item) {
		int returnValue = 0;
		int status = GaldeRiaNumberManager.getInstance().getPhoneStatus(item);
		if (status == 3) {
			returnValue = 9;
		} else if (status == 2) {
			returnValue = 8;
		} else {
			int payType = item.getPayType();
			returnValue = mapPayTypeToUi(payType);
		}
		return returnValue;
	}
	/**
	 * For UI type 5 the price depends on the number of active numbers. With none, a country code
	 * of 1 and online status 0 or 1, selected type 1 uses getPriceType2 and any other selected
	 * type uses getTotalPriceForDays(0). Every other case prices the active count with
	 * getTotalPriceForDays. Type 6 uses getPriceType3, and any other type gives 0.
	 */
	public static int getNumberCount(int typeUI) {
		int count = 0;
		if (typeUI == 5) {
			int selectNumCount = GaldeRiaDataManager.getInstance().getActivePhoneNumbers().size();			
			short countryCode = DTSystemContext.getCountryCode();
			int onlineStatus = AppInfo.getInstance().getOnlineStatus();
			boolean isUsAndOnline = ((countryCode == 1) && (onlineStatus == 0 || onlineStatus == 1));
			if (selectNumCount != 0 || !isUsAndOnline) {
				count = OrderPriceManager.getInstance().getTotalPriceForDays(selectNumCount);
			} else {
				if (GaldeRiaDataManager.getInstance().getSelectedType() == 1) {
					count = OrderPriceManager.getInstance().getPriceType2();
				} else {
					count = OrderPriceManager.getInstance().getTotalPriceForDays(0);
				}
			}
		} else if (typeUI == 6) {
			count = OrderPriceManager.getInstance().getPriceType3();
		}
		
		return count;
	}
	
	/**
	 * Types 5 and 6 return the getNumberCount price. Any other type returns the manager's
	 * available number count.
	 */
	public static int getAvailableCount(int typeUI) {
		int avaliableCount = 0;
		if (typeUI == 5) {
			avaliableCount = getNumberCount(typeUI);
		} else if (typeUI == 6) {
			avaliableCount = getNumberCount(typeUI);
		} else {
			avaliableCount = GaldeRiaNumberManager.getInstance().getAvailableNumberCount();
		}
		
		return avaliableCount;
	}
	
	/**
	 * Makes only the first occurrence of linkContent clickable, and returns null when text does
	 * not contain it. Example: text "Tap here now" with linkContent "here" gets a span from 4 to
	 * 8.
	 */
	public static SpannableString setSpanOnText(ClickableSpan span, String text, String linkContent) {
			if (text.contains(linkContent)) {
				int mStart = text.indexOf(linkContent);
				int mEnd = mStart + linkContent.length();
				SpannableString ss = new SpannableString(text);
				ss.setSpan(span, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				return ss;
			} else {
				return null;
			}
	}
	
	/**
	 * Pay type 1 maps to 12, types 2, 3, 5 and 7 map to 7, type 6 maps to 6, and any other value
	 * gives 0.
	 */
	public static int getUiTypeForExpired(int payType) {
		TZLog.d(LOG_TAG, "GetUiTypeForExpiredPrivateNum payType = " + payType); 
		int nextValue = 0;
		switch (payType) {
		case 1:
			nextValue = 12;
			break;
		case 2:
		case 3:
		case 5:
		case 7:
			nextValue = 7;
			break;
		case 6:
			nextValue = 6;
			break;
		}
		return nextValue;
	}
	
	/**
	 * Blocks the called numbers for one private number by editing a clone of its item. In
	 * whitelist mode (bit 1) the numbers are removed from the whitelist. For the literal
	 * 99999999999 bit 8 is set. Otherwise the numbers are added to the block list without
	 * duplicates and bit 4 is set. An empty or null privateNumber, or an unknown one, does nothing
	 * beyond a log line.
	 */
	public static void gotoBlockSettings(DTActivity activity, String privateNumber, ArrayList<String> calledNumberList, String calledNumber, int requestCode) {
		if (privateNumber == null || privateNumber.isEmpty())
			return;

		GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(privateNumber);
		if (item != null) {
			// Read from the original item before any edits, so the check near the end can tell
			// whether this call is what turned blocking on.
			boolean wasBlockEnabled = GaldeRiaNumberManager.getInstance().hasCallBlockSetting(item);
			GaldeRiaItemOfMine newItem = (GaldeRiaItemOfMine) item.clone();
			if (GaldeRiaNumberManager.getInstance().hasCallBlockBit1(newItem)) {
				// A null whitelist leaves the clone unchanged in this branch, but the flow still
				// continues to the screen or the update.
				ArrayList<String> allWhiteList = newItem.getBlockAllWhiteList();
				if (allWhiteList != null) {
					if (calledNumberList != null && calledNumberList.size() > 0) {
						for (String calledMobile : calledNumberList) {
							allWhiteList.remove(calledMobile);
						}
					}

					if (calledNumber != null && !("".equals(calledNumber))) {
						allWhiteList.remove(calledNumber);
					}
					newItem.blockAllWhiteList = allWhiteList;
				}
			} else if ("99999999999".equals(calledNumber)) {
				// The bit helpers are given the original item, so the new setting is built from
				// its callBlockSetting before this call.
				newItem.callBlockSetting = GaldeRiaNumberManager.getInstance().withCallBlockBit8(item, true);
			} else {
				ArrayList<String> blockNumberList = newItem.getBlockNumberList();
				if (blockNumberList == null) {
					blockNumberList = new ArrayList<String>();
				}
				if (calledNumberList != null && calledNumberList.size() > 0) {
					for (String calledMobile : calledNumberList) {
						if (!blockNumberList.contains(calledMobile)) {
							blockNumberList.add(calledMobile);
						}
					}
				}

				if (calledNumber != null && !("".equals(calledNumber)) && !blockNumberList.contains(calledNumber)) {
					blockNumberList.add(calledNumber);
				}
				newItem.blockNumberList = blockNumberList;
				newItem.callBlockSetting = GaldeRiaNumberManager.getInstance().withCallBlockBit4(item, true);
			}

			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingBlockActivity, privateNum:" + privateNumber);
			// Without voicemail the user confirms on the settings screen, which reports back
			// through requestCode. The method returns before any direct update.
			if (newItem.getUseVoicemail() != 1 && newItem.getVoicemailStatus() != 1) {
				Intent intent = new Intent(activity, GaldeRiaSettingMuteActivity.class);
				intent.putExtra("FromSmsOrRecords", true);
				intent.putExtra("IncomingType", 3);
				intent.putExtra("GaldeRiaItemOfMine", newItem);
				activity.startActivityForResult(intent, requestCode);
				return;
			}

			// When this call turns blocking on for the first time, useBlock and callBlockHandle
			// are also set to 1, so the saved item is active at once.
			if (!wasBlockEnabled && GaldeRiaNumberManager.getInstance().hasCallBlockSetting(newItem)) {
				newItem.useBlock = 1;
				newItem.callBlockHandle = 1;
			}
			// Sent with tag 100, the same tag the unblock flow uses. If the wait dialog times out,
			// the network error dialog is shown.
			GaldeRiaNumberManager.getInstance().updateNumberSettingWithTag(newItem, 100);
			activity.showTimedDialogSimple(30000, StringIds.wait, new DTActivity.TimeoutListener() {
				@Override
				public void onTimeout() {
					DialogUtil.showNetworkHttpErrorDialog();
				}
			});
		} else {
			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingBlockActivity, item is null, privateNum:" + privateNumber);
		}
	}
	
	/**
	 * Counts a char as CJK when it falls in any listed block. Because general punctuation and
	 * halfwidth/fullwidth forms are included, an em dash or a fullwidth comma also returns true. A
	 * supplementary-plane ideograph arrives as surrogate chars, which fall in none of these
	 * blocks.
	 */
	public static boolean isCjkChar(char c){  
        UnicodeBlock ub = UnicodeBlock.of(c);  
        if(ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS||  
                ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS||  
                ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A||  
                ub == UnicodeBlock.GENERAL_PUNCTUATION ||  
                ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION ||  
                ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){  
            return true;  
        }else {  
            return false;  
        }
    }  
      
    /**
     * Scans char by char and stops at the first match. An empty string returns false.
     */
    public static boolean containsCjk(String text){  
        char[] ch = text.toCharArray();  
        int len = ch.length;  
        if(len<=0){  
            return false;  
        }else{  
            for (int i = 0; i < len; i++) {  
                if(isCjkChar(ch[i])){  
                    return true;  
                }  
            }  
            return false;  
        }  
    }
    
    /**
     * Reverses gotoBlockSettings, but edits the stored item itself instead of a clone. In
     * whitelist mode the numbers are added to the whitelist and the item is sent. Otherwise the
     * literal 99999999999 clears bit 8. If bit 2 is set and a number is not in contacts, the user
     * is asked first and nothing is sent. If not, the numbers leave the block list and the item is
     * sent. A null list in the chosen branch means nothing is sent.
     */
    public static void gotoUnblockSettings(final DTActivity activity, final String privateNumber, ArrayList<String> calledNumberList, String calledNumber, final int requestCode) {
		if (privateNumber == null || privateNumber.isEmpty())
			return;

		final GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(privateNumber);
		if (item != null) {
			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingUnBlockActivity, privateNum:" + privateNumber);
			
			if (GaldeRiaNumberManager.getInstance().hasCallBlockBit1(item)) {
				ArrayList<String> allWhiteList = (ArrayList<String>) item.getBlockAllWhiteList();
				if (allWhiteList != null) {
				
					if (calledNumberList != null && calledNumberList.size() > 0) {
						for (String calledMobile : calledNumberList) {
							if (!allWhiteList.contains(calledMobile)) {
								allWhiteList.add(calledMobile);
							}
						}
					}

					if (calledNumber != null && !("".equals(calledNumber)) && !allWhiteList.contains(calledNumber)) {
						allWhiteList.add(calledNumber);
					}

					GaldeRiaNumberManager.getInstance().updateNumberSettingWithTag(item, 100);
					activity.showTimedDialogSimple(30000, StringIds.wait, new DTActivity.TimeoutListener() {
						@Override
						public void onTimeout() {
							DialogUtil.showNetworkHttpErrorDialog();
						}
					});
					return;
				}
			} else {
				if ("99999999999".equals(calledNumber)
						&& GaldeRiaNumberManager.getInstance().hasCallBlockBit8(item)) {
					item.callBlockSetting = GaldeRiaNumberManager.getInstance().
							withCallBlockBit8(item, false);
				}
				// Only numbers missing from contacts trigger the prompt. When every number checked
				// is a contact, the code goes on to the block-list removal below.
				if (GaldeRiaNumberManager.getInstance().hasCallBlockBit2(item)) {
					String firstNumber = null;
					boolean hasUnKnowNumber = false;
					// Only the first entry of calledNumberList is looked up in contacts. A
					// non-null calledNumber other than the unknown-number literal is also checked
					// and becomes the number offered for the contact card.
					if (calledNumberList != null && calledNumberList.size() > 0) {
						firstNumber = calledNumberList.get(0);
						hasUnKnowNumber = (ContactDataMgr.getInstance().findContactByPhone(firstNumber) == null);
					}

					if (calledNumber != null && !"99999999999".equals(calledNumber)) {
						if (ContactDataMgr.getInstance().findContactByPhone(calledNumber) == null) {
							hasUnKnowNumber = true;
						}
						firstNumber = calledNumber;
					}
					if (hasUnKnowNumber) {
						// Copied to a final local because the anonymous listener captures it.
						final String finalFirstNumber = firstNumber;
						// The button labelled cancel opens the settings screen for a result. The
						// button labelled OK adds the number as a system contact through
						// sendContactCard.
						CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.warning),
								activity.getString(StringIds.private_phone_block_setting_unblock_stranger_tip),
								null, activity.getString(StringIds.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent intent = new Intent(activity, GaldeRiaSettingMuteActivity.class);
										intent.putExtra("FromSmsOrRecords", true);
										intent.putExtra("IncomingType", 3);
										intent.putExtra("GaldeRiaItemOfMine", item);
										activity.startActivityForResult(intent, requestCode);
									}
								}, activity.getString(StringIds.ok), 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										GaldeRiaUtil.sendContactCard(activity, finalFirstNumber);
									}
								});
						return;
					}
				}

				ArrayList<String> blockNumberList = (ArrayList<String>) item.getBlockNumberList();
				if (blockNumberList != null) {
					if (calledNumberList != null && calledNumberList.size() > 0) {
						for (String calledMobile : calledNumberList) {
							blockNumberList.remove(calledMobile);
						}
					}

					if (calledNumber != null && !("".equals(calledNumber))) {
						blockNumberList.remove(calledNumber);
					}

					// Bit 4 is cleared only when the list ends up empty. For example, unblocking A
					// from [A, B] keeps bit 4 set.
					if (blockNumberList.size() == 0) {
						item.callBlockSetting = GaldeRiaNumberManager.getInstance().withCallBlockBit4(item, false);
					}
					// Read after the possible clear. When no bits are left, useBlock is switched
					// off as well.
					if (item.callBlockSetting == 0) {
						item.useBlock = 0;
					}
					GaldeRiaNumberManager.getInstance().updateNumberSettingWithTag(item, 100);
					activity.showTimedDialogSimple(30000, StringIds.wait, new DTActivity.TimeoutListener() {
						@Override
						public void onTimeout() {
							DialogUtil.showNetworkHttpErrorDialog();
						}
					});
				}
			}

		} else {
			TZLog.i(LOG_TAG, "GotoGaldeRiaSettingUnBlockActivity...item == null...privateNum="
					+ privateNumber);
		}
	}

	/**
	 * Builds a contact holding one phone, labelled with the label for phone type 1, and passes it
	 * to ContactManager.insertSystemContact. No name or other fields are set.
	 */
	public static void sendContactCard(Activity activity, String calledNumber) {
		ContactBean contactBean = new ContactBean();
		ArrayList<Map<String, String>> phones = new ArrayList<Map<String, String>>();
		String label = activity.getString(PhoneTypeUtil.getPhoneTypeLabel(1));
		Map<String, String> phoneMap = new HashMap<String, String>();
		phoneMap.put(ContactFieldKeys.personPhoneLabel, label);
		phoneMap.put(ContactFieldKeys.personPhone, calledNumber);
		phones.add(phoneMap);
		contactBean.setPhoneArray(phones);
		ContactManager.insertSystemContact(activity, contactBean);
	}
	
	/**
	 * Returns quietly when no network is available. Otherwise it unblocks a single called number
	 * with request code 4101.
	 */
	public static void gotoUnblockSettingsChecked(DTActivity activity, String privateNumber, String calledNumber) {
		if (NetworkUtil.checkNetworkAvailable(activity) == false)
			return;
		
		GaldeRiaUtil.gotoUnblockSettings(activity, privateNumber, null, calledNumber, 4101);
	}
	
	/**
	 * Decides whether calledNumber counts as blocked for privateNumber; an unknown item or no
	 * block setting gives false. In whitelist mode the number is blocked unless it is whitelisted.
	 * Otherwise the literal 99999999999 is blocked only with bit 8 set. With bit 2, any number not
	 * found in contacts is blocked, and a contact is blocked only when it is on the block list.
	 * Without bit 2, only block-list entries are blocked.
	 */
	public static boolean isNumberBlocked(String privateNumber, String calledNumber) {
		GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().findMineByNumber(privateNumber);
		boolean needBlock = false;
		if(item == null) {
			return needBlock;
		}
		if (GaldeRiaNumberManager.getInstance().hasCallBlockSetting(item)) {
			if (GaldeRiaNumberManager.getInstance().hasCallBlockBit1(item)) {//all white list
				ArrayList<String> allWhiteList = (ArrayList<String>) item.getBlockAllWhiteList();
				if (allWhiteList != null && allWhiteList.size() > 0 && allWhiteList.contains(calledNumber)) {
					// in the white list, not blocked
				} else {
					needBlock = true;
				}
			} else {
				if ("99999999999".equals(calledNumber)) {
					if (GaldeRiaNumberManager.getInstance().hasCallBlockBit8(item)) {
						needBlock = true;
					} else {
						// unknown numbers are not blocked
					}
				} else {
					if (GaldeRiaNumberManager.getInstance().hasCallBlockBit2(item)) {
						boolean notInContact = (ContactDataMgr.getInstance().findContactByPhone(calledNumber) == null);
						if (notInContact) {
							needBlock = true;
						} else if (!needBlock) {
							ArrayList<String> blockNumberList = (ArrayList<String>) item.getBlockNumberList();
							if (blockNumberList != null && blockNumberList.size() > 0
									&& blockNumberList.contains(calledNumber)) {
								needBlock = true;
							}
						}
					} else {
						ArrayList<String> blockNumberList = (ArrayList<String>) item.getBlockNumberList();
						if (blockNumberList != null && blockNumberList.size() > 0
								&& blockNumberList.contains(calledNumber)) {
							needBlock = true;
						}
					}
				}
			}
		}
		return needBlock;
	}
	
	/**
	 * Null and empty lists count as equal. Two non-empty lists must hold equal elements in the
	 * same order, so [A, B] and [B, A] differ.
	 */
	public static boolean isSameList(ArrayList<String> one, ArrayList<String> two) {
		if ((one == null || one.isEmpty()) && (two == null || two.isEmpty())) {
			return true;
		}

		if (one == null && two != null && two.size() != 0) {
			return false;
		}

		if (one != null && one.size() != 0 && two == null) {
			return false;
		}

		if (one == null || two == null) {
			return false;
		}

		return Arrays.equals(one.toArray(), two.toArray());
	}
	
	/**
	 * Example: 1 and 212 give "(1) 212-xxxx". The first group holds whatever the first argument
	 * is.
	 */
	public static String formatMaskedNumber(int countryCode, int areaCode) {
		return String.format("(%s) %s-xxxx", countryCode, areaCode);
	}
	
	/**
	 * Null gives an empty string. For country code 1, the digits after the country and area codes
	 * are split as three plus the rest. For example, phone 12125550123 with area 212 gives prefix
	 * "1212", rest "5550123" and the result "(212) 555-0123". Other countries drop a leading
	 * country code and add "+": 44 with 447911123456 gives "+44 7911123456". A number without that
	 * prefix is returned as it is.
	 */
	public static String formatApplyNumber(GaldeRiaInfoCanApply numberInfo) {
		String number;
		if (numberInfo == null) {
			number = "";
		} else {
			if (numberInfo.countryCode == 1) {
				String phone = numberInfo.phoneNumber;
				String country = String.format("%s%s", numberInfo.countryCode, numberInfo.areaCode);
				String code = phone.substring(country.length());
				String area = code.substring(0, 3);
				String number1 = code.substring(3);
				number = String.format("(%s) %s-%s", numberInfo.areaCode, area, number1);
			} else {
				String countryCodeStr = "" + numberInfo.countryCode;
				if (numberInfo.phoneNumber.startsWith(countryCodeStr)) {
					String phone = numberInfo.phoneNumber;
					String localNumber = phone.substring(String.valueOf(numberInfo.countryCode)
							.length());

					number = "+" + numberInfo.countryCode + " " + localNumber;
				} else {
					number = numberInfo.phoneNumber;
				}
			}
		}
		return number;
	}
	
	
	public static String getFormattedNumber(GaldeRiaItemOfMine privateNumber) {
		String phoneNumber = privateNumber.getPhoneNumber();
		return DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
	}
	
	/**
	 * Like getNumberCount, but without the country and online special case. Type 5 always prices
	 * the active count, type 6 uses getPriceType3, and any other type gives 0.
	 */
	public static int getPurchasableCount(int purchableType) {
		if (purchableType == 5) {
			int selectNumCount = GaldeRiaDataManager.getInstance().getActivePhoneNumbers().size();
			return OrderPriceManager.getInstance().getTotalPriceForDays(selectNumCount);
		} else if (purchableType == 6) {
			return OrderPriceManager.getInstance().getPriceType3();
		}
		return 0;
	}
	
	public static void showSetupResultToast(Context context, boolean isSuccess) {
		String success = context.getString(StringIds.set_up_seccessfully);
		String failed = context.getString(StringIds.set_up_private_phone_setting_failed);
		String showString = isSuccess ? success : failed;
		Toast.makeText(context, showString, Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Types 1 and 7 give 11, type 3 gives 7, types 5 and 6 map to themselves, and any other value
	 * gives 0.
	 */
	public static int getPayTypeForUi(int type) {
		int payType = 0;
		switch (type) {
		case 1:
		case 7:
			payType = 11;
			break;
		case 3:
			payType = 7;
			break;
		case 5:
			payType = 5;
			break;
		case 6:
			payType = 6;
			break;
		default:
			break;
		}
		return payType;
	}
	
	/**
	 * Pay types 1, 5, 6 and 7 map to the same UI number, and pay type 2 maps to UI 3. Type 3 and
	 * any unlisted value give UI 2.
	 */
	public static int mapPayTypeToUi(int payType) {
		int uiType = 0;
		switch (payType) {
		case 1:
			uiType = 1;
			break;
		case 2:
			uiType = 3;
			break;
		case 5:
			uiType = 5;
			break;
		case 6:
			uiType = 6;
			break;
		case 7:
			uiType = 7;
			break;
		case 3:
		default:
			uiType = 2;
			break;
		}
		return uiType;
	}
	
	/**
	 * Opens the purchase screen with the item and the UI type as extras. It uses startActivity, so
	 * no result comes back.
	 */
	public static void gotoBuyActivity(Activity activity, int type, GaldeRiaItemOfMine item) {
		Intent intent = new Intent(activity, GaldeRiaBuyActivity.class);
		intent.putExtra("GaldeRiaItemOfMine", item);
		intent.putExtra("TypeUI", type);
		activity.startActivity(intent);
	}
}
