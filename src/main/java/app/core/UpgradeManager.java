package app.core;

import android.content.DialogInterface;

import app.resources.AppResources;
import app.dialog2.CustomDialog;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * This class is for upgrade manager
 */
public class UpgradeManager {
    public static boolean upgrading = false;
    
    public static boolean isUpgrading() {
    	return upgrading;
    }

    public static void setUpgrading(boolean upgrading) {
    	UpgradeManager.upgrading = upgrading;
    }
    
    /**
     * A newer version is in the store and its optional update has not been offered yet: a login
     * again on the same connection marks it due (LoginManager2.checkAppUpdate).
     */
    public static boolean hasUpgrade() {
        return AppInfo.getInstance().showOptionalUpdate;
    }

    /** Offers the optional update; the dialog clears the due mark once shown. */
    public static void showUpgrade() {
        LoginManager2.showOptionalUpdateDialog();
    }

    public static void onUpgradeInfo(String info) {
    	
    	
    	
    }
    
    public static void showMandatoryUpgradeDialog() {
    	final DTActivity activity = DTApplication.getInstance().getDtActivity();
    	if (activity == null || activity.isFinishing()) {
    		return;
    	}
    	String message = activity.getResources().getString(AppResources.StringIds.mandatory_upgrade_content);
    	String confirmText = activity.getResources().getString(AppResources.StringIds.mandatory_upgrade_action_upgrade);
    	String neutralText = activity.getResources().getString(AppResources.StringIds.cancel);
    	
    	CustomDialog.createWithNoteAndTwoButtons(activity, 
    			activity.getResources().getString(AppResources.StringIds.mandatory_upgrade_title), 
    			message,
    			null, 
    			confirmText, 
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TZLog.d("UpgradeManager", "user click upgrade button");
						dialog.dismiss();
						DtUtil.gotoAppStore(activity);
					}
				}, 
				neutralText, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    	
    	UpgradeManager.setUpgrading(false);
    }
    
}
