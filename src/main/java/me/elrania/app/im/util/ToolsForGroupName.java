/*
 * Checks a proposed group name and reports problems as dialogs. checkGroupName removes leading
 * whitespace, then tests length, forbidden characters, whether a group with that name already
 * exists in the local contact database, and login state, in that order, and returns the first
 * failure as a Type. The two alert wrappers map each Type to a titled dialog plus a boolean, and
 * differ in whether an existing name is accepted.
 */
package me.elrania.app.im.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.callhistory.db.DBContactManager;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.KeyboardUtil;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;

public class ToolsForGroupName {
	
	/**
	 * A message whose what is 1 hides the keyboard of the application's current activity; the
	 * no-argument Handler binds to the looper of the thread that first loads this class.
	 */
	private static Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				KeyboardUtil.hideKeyboard(DTApplication.getInstance().getDtActivity());
			}
		}
		
	};
	
	public static enum Type {
		NAME_LENGTH_ERROR,
		NAME_EXIST,
		SPEICAL_CHAR,
		NETWORK_FAILED,
		CORRECT
	}
	
	public static Type checkGroupName(String name) {

		Type type = Type.CORRECT;
		
		// name must not be null; only leading whitespace is removed, so trailing spaces count
		// toward the length, for example "  a " becomes "a " with length 2, which passes.
		name = trimLeadingSpaces(name);
		if(name.equals("") || name.length() < 2 || name.length() > 64){
			type = Type.NAME_LENGTH_ERROR;
		} else if (name.contains("'") || name.contains("\\") || name.contains(";") || name.contains("=")) {
			type = Type.SPEICAL_CHAR;
		} else if (DBContactManager.isGroupNameExist(name)) {
			type = Type.NAME_EXIST;
		} else if(!AppConnectionManager.getInstance().isLogined()){
			type = Type.NETWORK_FAILED;
		} 
		
		return type;
	}
	
	public static String trimLeadingSpaces(String src){
		// \A anchors at the very start of the input, so whitespace inside or at the end is kept.
		return src.replaceAll("\\A\\s+", "");
	}
	
	public static boolean checkGroupNameWithAlert(String name, Activity context) {
		Type type = checkGroupName(name);
		switch (type) {
			case NAME_LENGTH_ERROR:
				showAlertDialog(context, StringIds.error, StringIds.group_name_length_error_notice);
				return false;
			case NAME_EXIST:
				showAlertDialog(context, StringIds.warning, StringIds.group_name_exist);
				return false;
			case SPEICAL_CHAR:
				showAlertDialog(context, StringIds.warning, StringIds.group_name_contains_speical_char);
				return false;
			case NETWORK_FAILED:
				showAlertDialog(context, StringIds.warning, StringIds.operation_not_allowed_network_poor);
				return false;
			case CORRECT:
				return true;
		}
		return false;
	}
	
	/**
	 * Returns at once without waiting for the user; the close button only dismisses the dialog.
	 */
	public static void showAlertDialog(Activity context, int titleId, int messageId) {
		CustomDialog.createWithNoteAndPrimaryButton(context, context.getResources().getString(titleId), 
				context.getResources().getString(messageId), null, 
				context.getResources().getString(StringIds.close), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	public static boolean checkGroupNameAllowExisting(String groupName,Activity context) {
		Type type = checkGroupName(groupName);
		switch (type) {
			case NAME_LENGTH_ERROR:
				showAlertDialog(context, StringIds.error, StringIds.group_name_length_error_notice);
				return false;
			case SPEICAL_CHAR:
				showAlertDialog(context, StringIds.warning, StringIds.group_name_contains_speical_char);
				return false;
			case NETWORK_FAILED:
				showAlertDialog(context, StringIds.warning, StringIds.operation_not_allowed_network_poor);
				return false;
			case NAME_EXIST:
				// An existing name takes precedence over the login check in checkGroupName, so the
				// login state has to be tested again here before accepting the name.
				if (!AppConnectionManager.getInstance().isLogined()) {
					showAlertDialog(context, StringIds.warning, StringIds.operation_not_allowed_network_poor);
					return false;
				}
				return true;
			case CORRECT:
				return true;
		}
		return false;
	}
	
}
