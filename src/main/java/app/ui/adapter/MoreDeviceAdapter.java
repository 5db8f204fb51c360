/*
 * Lists the account's devices. The current device, whose id matches TpClient's, is placed first
 * and gets the "my device" title, and every other device shows a remove button. Tapping remove
 * stores that row's id in the deviceId field and opens a prompt dialog. Answering yes opens a
 * confirmation dialog, and confirming that calls deactivateCurrentDevice, which passes the stored
 * id to DeactivateManager. Rows themselves are disabled, so only the remove button reacts to taps.
 * refreshDevices rebuilds the list from DTDeviceElement entries; the constructor calls it with
 * null so that a single row for this phone shows before real data arrives.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.DeactivateManager;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.log.TZLog;

public class MoreDeviceAdapter extends BaseAdapter {
    public Context context;
    /**
     * Kept in display order, with the current device at index 0 when several devices are listed.
     */
    public ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
    /**
     * The id picked for removal. Each remove tap overwrites it, and the confirm dialog reads it
     * later, so it holds the last device tapped.
     */
    public String deviceId;
    /**
     * title is the row label (such as "my device" or a numbered label); deviceName is the text
     * shown below it.
     */
    public class DeviceItem {
    	public String deviceName;
    	public String deviceId;
    	public String title;
		public String getDeviceName() {
			return deviceName;
		}
		public String getDeviceId() {
			return deviceId;
		}
		public String getTitle() {
			return title;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}
		public void setTitle(String title) {
			this.title = title;
		}
    }
    public class DeviceHolder {
    	public TextView contentView;
    	public TextView nameView;
    	public RelativeLayout removeButton;
    	public View dividerView;
    }
    
	/**
	 * context must be assigned before refreshDevices runs, because refreshDevices reads string
	 * resources from it.
	 */
	public MoreDeviceAdapter(Context context) {
		this.context = context;
		refreshDevices(null);
	}
	
	/**
	 * Rows cannot be selected or clicked; interaction happens only through the remove button
	 * listener.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int item) {
		return devices.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(LayoutRes2.more_myaccount_device_item, null);
			holder = new DeviceHolder();
			holder.contentView = (TextView) convertView.findViewById(IdRes.more_my_account_device_content);
			holder.nameView = (TextView) convertView.findViewById(IdRes.more_my_account_device_name);
			holder.removeButton = (RelativeLayout) convertView.findViewById(IdRes.more_my_account_device_remove);
			holder.dividerView = (View) convertView.findViewById(IdRes.more_my_account_divide);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}
		if(getCount() == 1){
			holder.nameView.setText(context.getResources().getString(StringIds.more_myaccount_mydevice_item_name));
		}
		// Hides the divider on the last row only; it is set both ways because rows are recycled.
		if(position == getCount() - 1){
			holder.dividerView.setVisibility(View.GONE);
		}
		else{
			holder.dividerView.setVisibility(View.VISIBLE);
		}
		final DeviceItem item = devices.get(position);
		final String name = item.getDeviceName();
		final String deviceId = item.getDeviceId();
		holder.nameView.setText(item.getTitle());
		holder.contentView.setText(name);
		// The current device cannot remove itself; INVISIBLE keeps the button's space so the row
		// layout does not shift.
		if (deviceId.equals(TpClient.getInstance().getDeviceId())) {
			holder.removeButton.setVisibility(View.INVISIBLE);
		} else {
			holder.removeButton.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind so that it captures this row's id and name and
		// not those of a recycled row.
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoreDeviceAdapter.this.deviceId = deviceId;
				showDeactivateByIdDialog(name);
			}
		});
		return convertView;
	}
	
	/**
	 * Deactivates the id stored by the last remove tap, does nothing when that id is null or
	 * empty, and returns false on every path.
	 */
	public final boolean deactivateCurrentDevice(){
		if(deviceId != null && !"".equals(deviceId)){
			DeactivateManager.getInstance().deactivateDevice(deviceId);
		}
		return false;
	}
	
	public String getDeviceId(){
		return this.deviceId;
	}
	
	public void refreshDevices(ArrayList<DTDeviceElement> devices){
		this.devices.clear();
		// Null, empty and one-element lists all produce a single row whose id is TpClient's device
		// id, even when the one element has another id.
		if(devices == null || devices.size() == 0 || devices.size() == 1){
			DeviceItem item = new DeviceItem();
			item.setDeviceId(TpClient.getInstance().getDeviceId());
			item.setTitle(context.getResources().getString(StringIds.more_myaccount_mydevice_item_name));
			// The name comes from the single element when exactly one exists; otherwise it is the
			// app locale, then the country, then the literal "current phone".
			if(devices == null || devices.size() != 1){
				if(!AppInfo.getInstance().getLocale().isEmpty()){
					item.setDeviceName(AppInfo.getInstance().getLocale());
				}
				else if(!AppInfo.getInstance().getCountry().isEmpty()){
					item.setDeviceName(AppInfo.getInstance().getCountry());
				}
				else{
					item.setDeviceName("current phone");
				}
			}
			else{
				item.setDeviceName(devices.get(0).deviceName);
			}
			this.devices.add(item);
		}
		else if(devices.size() > 1){
			ArrayList<DTDeviceElement> devicesList = new ArrayList<DTDeviceElement>();
			devicesList.addAll(devices);
			// Numbering uses the position in the input list, so the current device's slot is
			// skipped: for input [A, current, B], A is titled "…1: ", B "…3: ", and the current
			// device goes to the top.
			for(int i = 0; i < devicesList.size(); i ++){
				DeviceItem item = new DeviceItem();
				item.setDeviceId(devicesList.get(i).deviceId);
				if(devicesList.get(i).deviceId.equals(TpClient.getInstance().getDeviceId())){
					item.setTitle(context.getResources().getString(StringIds.more_myaccount_mydevice_item_name));
					item.setDeviceName(devicesList.get(i).deviceName);
					this.devices.add(0, item);
				}
				else{
					item.setTitle(context.getResources().getString(StringIds.more_myaccount_mydevice_item) + " " + (i + 1) + ": ");
					item.setDeviceName(devicesList.get(i).deviceName);
					this.devices.add(item);
				}
			}
		}
	}
	
	/**
	 * Does nothing while the app is in the background. "Yes" moves on to the confirmation dialog
	 * and "no" just dismisses; both answers are logged to analytics.
	 */
	public final void showDeactivateByIdDialog(final String deviceName) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        TZLog.w("MoreDeviceAdapter", "showBindPhoneWrongAccessCodeDialogInSignUp");
        CustomDialog.createWithNoteAndTwoButtons(context,
                context.getResources().getString(StringIds.deactivate_by_deviceid),
                context.getResources().getString(StringIds.deactivate_by_deviceid_hint, deviceName), null,
                context.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDeactivateConfirmDialog();

                        AnalyticsLogger.getInstance().logEvent("deactivate", "deactivate_specified_device_tip_yes");
                    }
                }, context.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AnalyticsLogger.getInstance().logEvent("deactivate", "deactivate_specified_device_tip_cancel");
                    }
                });
    }
	
	/**
	 * The second step. "Yes" deactivates the stored deviceId; like the first dialog, it is skipped
	 * while the app is in the background.
	 */
	public final void showDeactivateConfirmDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        TZLog.w("MoreDeviceAdapter", "showBindPhoneWrongAccessCodeDialogInSignUp");
        CustomDialog.createWithNoteAndTwoButtons(context,
                context.getResources().getString(StringIds.deactivate_confirm),
                context.getResources().getString(StringIds.deactivate_confirm_hint),
                context.getResources().getString(StringIds.deactivate_confirm_note),
                context.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deactivateCurrentDevice();

                        AnalyticsLogger.getInstance().logEvent("activate", "deactivate_specified_device_confirm_yes");
                    }
                }, context.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        AnalyticsLogger.getInstance().logEvent("activate", "deactivate_specified_device_confirm_cancel");
                    }
                });
    }
}
