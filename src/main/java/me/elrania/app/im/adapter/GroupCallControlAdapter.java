/*
 * A list adapter that shows each participant of a group call with controls matching their call
 * state. Count and items are read from the call's participant manager on every query. INIT and
 * CALLING rows show a call button whose tag holds a CallButtonState, and a click either dials or
 * cancels. BUSY rows show that button with no tag, so clicks do nothing. INCALL rows show the mute
 * and end controls, which route to toggleMute and kickUser. Every call-button click ends with
 * notifyDataSetChanged so rows are rebound from the participants' states.
 */
package me.elrania.app.im.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.ContactUtil;
import app.util.MessageTools;
import app.resources.Dimens;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.call.CallParticipant;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;

public class GroupCallControlAdapter extends BaseAdapter {
	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView nameView;
		public LinearLayout rightLayout;
		public ImageButton muteButton;
		public Button endButton;
		public LinearLayout callLayout;
		public Button callButton;
	}
	
	public DTCall call;
	
	/**
	 * Stored as the call button's tag to tell its click handler whether to start or cancel calling
	 * the participant.
	 */
	public enum CallButtonState {
		INIT,
		CALLING;
	}
	
	public GroupCallControlAdapter(DTCall call) {
		this.call = call;
	}
	
	@Override
	public int getCount() {
		return call.getCallParticipantsManager().getParticipantCount();
	}

	@Override
	public Object getItem(int position) {
		return call.getCallParticipantsManager().getParticipantAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the item's root element
			// are not applied.
			convertView = LayoutInflater.from(DTApplication.getInstance()).inflate(LayoutRes2.group_call_control_list_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(IdRes.groupcall_item_name);
			holder.rightLayout = (LinearLayout) convertView.findViewById(IdRes.group_call_control_right_layout);
			holder.muteButton = (ImageButton) convertView.findViewById(IdRes.group_call_control_mute);
			holder.endButton = (Button) convertView.findViewById(IdRes.group_call_control_end);
			
			holder.callLayout = (LinearLayout) convertView.findViewById(IdRes.group_call_control_right_layout_call);
			holder.callButton = (Button) convertView.findViewById(IdRes.group_call_control_call);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CallParticipant participant = call.getCallParticipantsManager().getParticipantAt(position);
		
		// When no fallback name is found, the unknown string resource is shown instead.
		String displayName = MessageTools.getFallbackNameForUser(participant.getParticipantId());
		if (displayName != null) {
			holder.nameView.setText(displayName);
		} else {
			holder.nameView.setText(StringIds.unknown);
		}
		
		Resources resources = DTApplication.getInstance().getResources();
		
		// Every branch sets both layouts' visibility, because a recycled row may still carry
		// another state's settings.
		if (participant.getState() == CallParticipant.CallParticipantState.INIT) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params = holder.callButton.getLayoutParams();
			// INIT fixes the button width to the dimension and shows only the icon background with
			// empty text. CALLING and BUSY reset the width to WRAP_CONTENT so their text fits.
			params.width = (int) resources.getDimension(Dimens.group_call_control_btn_h);
			holder.callButton.setLayoutParams(params);
			holder.callButton.setTag(CallButtonState.INIT);
			holder.callButton.setText("");
			holder.callButton.setBackgroundResource(DrawableRes.contacts_calls);
			
		} else if (participant.getState() == CallParticipant.CallParticipantState.CALLING) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params = holder.callButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.callButton.setLayoutParams(params);
			
			holder.callButton.setBackgroundResource(DrawableRes.bg_ellipse_green);
			holder.callButton.setTag(CallButtonState.CALLING);
			holder.callButton.setText(StringIds.call_calling);
			
		} else if (participant.getState() == CallParticipant.CallParticipantState.INCALL) {
			if (call.isUserMuted(participant.getParticipantId())) {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.callLayout.setVisibility(View.GONE);
				holder.muteButton.setImageResource(DrawableRes.icon_mute_normal);
			} else {
				holder.rightLayout.setVisibility(View.VISIBLE);
				holder.callLayout.setVisibility(View.GONE);
				holder.muteButton.setImageResource(DrawableRes.icon_sound_normal);
			}
			
			holder.endButton.setText(StringIds.call_out_end);
			
		} else if (participant.getState() == CallParticipant.CallParticipantState.BUSY) {
			holder.rightLayout.setVisibility(View.GONE);
			holder.callLayout.setVisibility(View.VISIBLE);
			
			ViewGroup.LayoutParams params = holder.callButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.callButton.setLayoutParams(params);
            
            holder.callButton.setBackgroundResource(DrawableRes.bg_ellipse_green);
            holder.callButton.setText(StringIds.call_busy);
            // A null tag makes the click handler return at once, so a busy participant cannot be
            // dialed from this row.
            holder.callButton.setTag(null);
		}
		
		// Listeners are replaced on every bind and capture this position's participant, so a
		// recycled row acts on its current participant.
		holder.muteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMute(participant);
			}
		});
		
		holder.endButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kickUser(participant);
			}
		});
		
		holder.callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For example, a tap on an INIT row whose contact is found calls the user and sets
				// the tag to CALLING. The refresh below then rebinds the row from the
				// participant's state.
				CallButtonState state = (CallButtonState) v.getTag();
				if (state == null) {
					return;
				}
				switch (state) {
				case INIT:
					// Only participants with a contact entry are dialed; otherwise the tag stays
					// INIT and nothing is sent.
					if (ContactUtil.lookupContact(participant.getParticipantId()) != null) {
						call.callUser(participant.getParticipantId());
						v.setTag(CallButtonState.CALLING);
					}
					break;
				case CALLING:
					call.cancelCallUser(participant.getParticipantId());
					v.setTag(CallButtonState.INIT);
					break;
				default:
					break;
				}
				
				
				// Runs even when nothing changed. On rebind, rows still in INIT or CALLING get
				// their tag reset from the participant's state, which replaces the tag set just
				// above.
				GroupCallControlAdapter.this.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
	
	public final void kickUser(CallParticipant participant) {
		call.kickoffUserFromCall(participant.getParticipantId());
	}
	
	public final void toggleMute(CallParticipant participant) {
		
		// Muted participants are unmuted and the rest are muted. An unmute is refused with a long
		// toast when there are already 8 or more active speakers: with 8 the participant stays
		// muted, while with 7 the unmute goes through.
		if (call.isUserMuted(participant.getParticipantId())) {
			// at most 8 active speakers
			if (call.getActiveSpeakerCount() >= 8) {
				Toast.makeText(DTApplication.getInstance(), StringIds.call_promote_speaker_failed, Toast.LENGTH_LONG).show();
				return;
			}
			call.unmuteUser(participant.getParticipantId());
		} else {
			call.muteUser(participant.getParticipantId());
		}
	}

}
