/*
 * Lists blocked users by name, each row with an unblock button. The constructor keeps the caller's
 * list and sorts it in place, so the caller's list changes as well. A tap on the unblock button
 * removes that user from the list, asks UnblockUserManager to unblock them, redraws the list, and
 * sends a broadcast once the list is empty. The manager's profile list size and an analytics event
 * are then logged.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.UnblockUserManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.sort.UserProfileNameComparator;

import java.util.ArrayList;
import java.util.Collections;

import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class UnblockUserAdapter extends BaseAdapter {
	public ArrayList<DTUserProfileInfo> users;
	public Context context;
	
	public UnblockUserAdapter(Context context, ArrayList<DTUserProfileInfo> users) {
		this.context = context;
		this.users = users;
		// Sets a process-wide system property just before the sort. Any exception from the sort is
		// ignored, and the list keeps whatever order it had reached.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		try {
			Collections.sort(users, new UserProfileNameComparator());
		} catch (Exception e) {
		}
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is created once per inflated row and read back from the tag on recycled rows.
		UnblockUserHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(LayoutRes2.unblock_user_item, null);
			holder = new UnblockUserHolder();
			
			holder.photo = (RecyclingImageView) convertView.findViewById(IdRes.unblock_users_img);
			holder.fbBadge = (ImageView) convertView.findViewById(IdRes.unblock_users_img_iv_fb);
			holder.nameText = (TextView) convertView.findViewById(IdRes.unblock_users_name_text);
			holder.unblockButton = (Button) convertView.findViewById(IdRes.unblock_users_button_green);
			
			convertView.setTag(holder);
		} else {
			holder = (UnblockUserHolder) convertView.getTag();
		}
		
		final DTUserProfileInfo info = users.get(position);

		HeadImgMgr.getInstance().showUserHeadImg(info.getUserID(), HeadImgMgr.HeaderType.Elrania, holder.photo,
				info.getFullName());
		
		holder.nameText.setText(info.getFullName());
		
		// A new listener on each bind binds the button to the user shown in this row now.
		holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// remove returns false when the user is already gone, for example after a second
				// tap before the redraw, and then nothing else happens.
				if (!users.remove(info)) {
					return;
				}
            	UnblockUserManager.getInstance().unblockFriend(info.getUserID());
				UnblockUserAdapter.this.notifyDataSetChanged();

				// Fires only when the last user has just been removed.
				if (users.size() == 0) {
					DTApplication.getInstance().getApplicationContext()
							.sendBroadcast(new Intent(UnblockUserManager.emptyBroadcastAction));
				}
				
				TZLog.d("UnblockUser", "unblock manager size= " + UnblockUserManager.getInstance().getProfileInfos().size());
				AnalyticsLogger.getInstance().logEventWithDetails("contact", "unblock_friend_relationship", null, 0L);
            }
		});

		return convertView;
	}
		
	/**
	 * View holder, caches the child views of a row so findViewById is not
	 * called each time the row is bound.
	 */
	public class UnblockUserHolder {
		public RecyclingImageView photo;
		public ImageView fbBadge;
		public TextView nameText;
		public Button unblockButton;
	}
}
