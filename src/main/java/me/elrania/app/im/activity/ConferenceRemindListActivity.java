/*
 * Shows the attendees of one conference call, lets the creator invite more people and shows the
 * reminder notifications stored for the conference. The conference comes from the intent, then
 * from ConferenceStore, and otherwise from a server list query whose answer arrives as an EventBus
 * event. Invites go out to ConferenceContactListActivity, come back through onActivityResult, are
 * merged into a copy of the conference and sent as a modify command. The modify response either
 * commits that copy or throws it away. Notifications are read from the database on DbWriteThread
 * and passed to the adapter through the main-thread handler.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.adapter.ConferenceRemindAdapter;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.ConferenceCallModifyHolder;
import app.data.setting.ConferenceCallRemindHolder;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ConferenceStore;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyCmd;
import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.datatype.conference.ConferenceNotifycation;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceRemindListActivity extends DTActivity implements View.OnClickListener {

	/**
	 * Rows shown by the adapter and counted in the title; built from the intent list, or by
	 * loadAttendees when the conference had to be looked up.
	 */
	public ArrayList<ConferenceCallContactModel> attendees = new ArrayList<ConferenceCallContactModel>();
	/**
	 * Contacts chosen in the last invite round; they join attendees only after the server accepts
	 * the modify command.
	 */
	public ArrayList<ConferenceCallContactModel> selectedContacts = new ArrayList<ConferenceCallContactModel>();
	public ConferenceRemindAdapter adapter;
	public ArrayList<ConferenceNotifycation> notifications;
	public ListView listView;
	public LinearLayout inviteButton;
	public LinearLayout backButton;
	public String conferenceId;
	public Conference conference;
	/**
	 * Parsed from the same JSON as conference, so it is a separate object and not the same
	 * reference.
	 */
	public Conference pendingConference;
	/**
	 * Conference with the newly selected invitees added; it waits here until the modify response
	 * decides whether it replaces conference.
	 */
	public Conference editedConference;

	public TextView titleView;

	/**
	 * Fills conference, conferenceId and attendees from the launching intent. If any of the three
	 * extras is missing, attendees stays empty so that onCreate falls back to the cache or the
	 * server.
	 */
	public final void readIntentExtras() {
		ArrayList<ConferenceCallContactModel> list = (ArrayList<ConferenceCallContactModel>) getIntent()
				.getSerializableExtra("attendees_list");
		conferenceId = getIntent().getStringExtra("conference_id");
		conference = (Conference) getIntent().getSerializableExtra(
				"conference");
		if (list != null && conferenceId != null && conference != null) {
			pendingConference = new Conference();
			pendingConference.parseJson(conference.getJson());
			attendees.addAll(list);
		}
	}
	
	public final void initViews() {
		listView = (ListView) findViewById(IdRes.conference_call_remind_list_listview);
		backButton = (LinearLayout) findViewById(IdRes.conference_call_remind_list_back);
		backButton.setOnClickListener(this);
		
		inviteButton = (LinearLayout) findViewById(IdRes.conference_call_remind_list_invite);
		// Only the conference creator gets a working invite button; for anyone else, or with no
		// conference, the button is hidden.
		if (this.conference != null
				&& this.conference.creatorId.equals(AppInfo.getInstance()
						.getUserNumber())) {
			inviteButton.setOnClickListener(this);
		} else {
			inviteButton.setVisibility(View.GONE);
		}
		titleView = (TextView) findViewById(IdRes.conference_call_remind_title);
		titleView.setText(getString(StringIds.conference_call_remind_attendees,
				new Object[] { attendees.size() }));
		adapter = new ConferenceRemindAdapter(this, attendees);
		// Reminders are turned on only for status 0 or 1. Any other status also hides the invite
		// button, even for the creator.
		if (this.conference != null && (this.conference.status == 0
				|| this.conference.status == 1)) {
			adapter.setRemindEnabled(true);
		} else {
			adapter.setRemindEnabled(false);
			inviteButton.setVisibility(View.GONE);
		}
		adapter.setConference(conference);
		listView.setAdapter(adapter);
		// Notifications are keyed by conference id, so without a conference there is nothing to
		// load.
		if (this.conference != null) {
			loadNotificationsAsync();
		}
	}

	/**
	 * Rebuilds attendees from the conference's three user lists: type 1 for app users, 2 for phone
	 * users and 3 for email users. When a contact lookup fails, it builds a placeholder model from
	 * the user id and name, the phone number or the email, so every row has a model.
	 */
	public final void loadAttendees() {
		if (conference == null) {
			return;
		}
		attendees.clear();
		ArrayList<ContactListItemModel> contactableList = new ArrayList<ContactListItemModel>();
		for (ElraniaUser user : conference.elraniaUsers) {
			ContactListItemModel model = ContactDataMgr.getInstance()
					.getElraniaUserById(Long.parseLong(user.userId));
			// contactableList keeps at most the first three models, found or placeholder, across
			// all three loops. Past three, found models are still used for the row but are not
			// collected.
			if (model == null || contactableList.size() >= 3) {
				if (model == null) {
					model = new ContactListItemModel();
					model.setUserId(Long.parseLong(user.userId));
					model.setContactName(user.userName);
					if (contactableList.size() < 3) {
						contactableList.add(model);
					}
				}
			} else {
				contactableList.add(model);
			}
			ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
			contactModel.setContactModel(model);
			contactModel.setType(1);
			contactModel.setUserId(user.userId);
			contactModel.setUserName(user.userName);
			// The current user is left out of the list, but phone and email users are always
			// added.
			if (!user.userId.equals(AppInfo.getInstance().getUserNumber())) {
				attendees.add(contactModel);
			}
		}

		for (PhoneUser user : conference.phoneUsers) {
			ContactListItemModel model = ContactDataMgr.getInstance()
					.findContactByPhone(user.phoneNumber);
			if (model == null || contactableList.size() >= 3) {
				if (model == null) {
					model = new ContactListItemModel();
					model.setContactName(user.phoneNumber);
					if (contactableList.size() < 3) {
						contactableList.add(model);
					}
				}
			} else {
				contactableList.add(model);
			}
			ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
			contactModel.setContactModel(model);
			contactModel.setType(2);
			contactModel.setPhoneNum(user.phoneNumber);
			contactModel.setCountryCode(user.countryCode);
			attendees.add(contactModel);
		}

		for (EmailUser user : conference.emailUsers) {
			ContactListItemModel model = ContactDataMgr.getInstance()
					.findContactByEmail(user.email);
			if (model == null || contactableList.size() >= 3) {
				if (model == null) {
					model = new ContactListItemModel();
					model.setContactName(user.email);
					if (contactableList.size() < 3) {
						contactableList.add(model);
					}
				}
			} else {
				contactableList.add(model);
			}
			ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
			contactModel.setContactModel(model);
			contactModel.setType(3);
			contactModel.setEmail(user.email);
			attendees.add(contactModel);
		}
	}

	/**
	 * Parses each non-empty JSON string and stops at the first whose id matches conferenceId,
	 * making it the current conference and rebuilding attendees. If none matches, conference keeps
	 * its old value.
	 */
	public final void findConferenceInList(String[] conferences) {
		if (conferences == null || conferences.length == 0
				|| conferences.length <= 0) {
			return;
		}
		for (int i = 0; i < conferences.length; i++) {
			if (conferences[i] == null || conferences[i].isEmpty()) {
				continue;
			}
			Conference conference = new Conference();
			conference.parseJson(conferences[i]);
			if (conferenceId.equals(conference.conferenceId)) {
				this.conference = conference;
				pendingConference = new Conference();
				pendingConference.parseJson(conferences[i]);
				loadAttendees();
				return;
			}
		}
	}

	public final void queryConferenceList() {
		DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
		cmd.isOwner = 3;
		TpClient.getInstance().queryConferenceCallList(cmd);
	}

	/**
	 * Answer to queryConferenceList, sent when neither the intent nor the cache held the
	 * conference. It caches the whole list, picks this conference out of it and only then builds
	 * the views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ConferenceCallListHolder holder) {
		cancelPendingDialog();
		DTConferenceCallListResponse response = holder.getResponse();
		if (response.getErrCode() == 0 && response.getResult() == 1) {
			ConferenceStore.saveConferences(response.localCache);
			findConferenceInList(response.localCache);
			initViews();
		} else {
			Toast.makeText(this, StringIds.conference_call_get_list_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread and can touch the
	 * adapter that the background read cannot.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter != null) {
				adapter.setNotifications(notifications);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The database read runs on DbWriteThread and must not touch views; it stores the result in
	 * notifications and signals the handler. Requires conference to be non-null.
	 */
	public void loadNotificationsAsync() {
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				notifications = DatabaseHelper.getInstance()
						.getConferenceNotifications(conference.conferenceId);
				handler.sendEmptyMessage(0);

			}
		});
	}

	/**
	 * Sends the full attendee set of the given conference, the existing users plus the new ones,
	 * together with its theme, outline, plan time and remind value. The parameter hides the field
	 * of the same name.
	 */
	public final void modifyConference(Conference pendingConference) {
		if (pendingConference == null) {
			return;
		}
		showWaitingDialog(StringIds.wait);
		DTConferenceCallModifyCmd cmd = new DTConferenceCallModifyCmd();
		cmd.conferenceId = pendingConference.conferenceId;
		cmd.thmem = pendingConference.theme;
		cmd.outLine = pendingConference.outline;
		cmd.planTime = pendingConference.planTime;
		cmd.remind = pendingConference.remind;
		String iso639 = DTSystemContext.getISOLanguageCode();
		cmd.language = iso639;
		cmd.platformType = 1;
		cmd.fromCountryCode = DTSystemContext.getISOCode();
		cmd.attendees = DTConferenceCallModifyCmd.toJsonRep(
				pendingConference.elraniaUsers,
				pendingConference.phoneUsers, pendingConference.emailUsers);
		TpClient.getInstance().modifyConferenceCall(cmd);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ConferenceCallModifyHolder holder) {
		cancelPendingDialog();
		DTConferenceCallModifyResponse rsp = holder.getResponse();
		// On success the edited copy becomes the conference and is written to ConferenceStore.
		// Only then are the selected contacts shown and the title count refreshed.
		if (rsp.getErrCode() == 0 && rsp.getResult() == 1) {
			conference = editedConference;
			editedConference = null;
			ConferenceStore.putConference(conference.conferenceId,
					conference.getJson());
			attendees.addAll(selectedContacts);
			adapter.setContacts(attendees);
			adapter.notifyDataSetChanged();
			titleView.setText(getString(
							StringIds.conference_call_remind_attendees,
							new Object[] { attendees.size() }));
		} else if (rsp.getErrCode() == 2503) {
			// Error 2503 reports the attendee limit, which the response supplies in maxAttendees.
			// Every failure drops the edited copy and leaves conference and attendees unchanged.
			editedConference = null;
			Toast.makeText(
					this,
					getString(StringIds.conference_call_schedule_max_attendees_response,
							new Object[] { rsp.maxAttendees }),
					Toast.LENGTH_SHORT).show();
		} else {
			editedConference = null;
			Toast.makeText(this,
					StringIds.conference_call_modify_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1005 is the request code used by the invite button; any other result is ignored.
		if (requestCode == 1005
				&& resultCode == RESULT_OK) {
			if (data != null
					&& data.getSerializableExtra("selected_list") != null) {
				selectedContacts.clear();
				editedConference = new Conference();
				// A JSON round trip gives an independent copy, so adding invitees leaves the
				// current conference untouched until the server confirms.
				editedConference.parseJson(conference.getJson());
				selectedContacts
						.addAll((ArrayList<ConferenceCallContactModel>) data
								.getSerializableExtra("selected_list"));
				if (selectedContacts.size() > 0) {
					for (ConferenceCallContactModel model : selectedContacts) {
						if (model.getType() == 1) {
							ElraniaUser newUser = new ElraniaUser();
							newUser.userId = model.getUserId();
							newUser.userName = model.getUserName();
							editedConference.elraniaUsers.add(newUser);
						} else if (model.getType() == 2) {
							PhoneUser newPhone = new PhoneUser();
							newPhone.phoneNumber = model.getPhoneNum();
							// Country code order: the one on the contact, else one derived from
							// the number, else the device's country code. For example, an empty
							// code with no match in the number falls through to
							// DTSystemContext.getCountryCode().
							if (model.getCountryCode() != null
									&& !model.getCountryCode().isEmpty()) {
								newPhone.countryCode = model.getCountryCode();
							} else {
								String countryCode = DtUtil
										.getCountryCodeByPhoneNumber(model
												.getPhoneNum());
								if (countryCode == null
										|| countryCode.isEmpty()) {
									countryCode = String.valueOf(DTSystemContext.getCountryCode());
								}
								newPhone.countryCode = countryCode;
							}
							editedConference.phoneUsers.add(newPhone);
						} else if (model.getType() == 3) {
							EmailUser newEmail = new EmailUser();
							newEmail.email = model.getEmail();
							editedConference.emailUsers.add(newEmail);
						}
					}
				}
				// Runs even when the selection is empty, in which case the unchanged copy is sent.
				modifyConference(editedConference);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.conference_call_remind_list_invite) {
			Intent intent = new Intent(this, ConferenceContactListActivity.class);
			ArrayList<String> ids = new ArrayList<String>();
			// Existing attendees are passed as an exclude list of user ids, phone numbers or
			// emails, one per attendee type.
			for (ConferenceCallContactModel model : attendees) {
				if (model.getType() == 1) {
					ids.add(model.getUserId());
					continue;
				}
				if (model.getType() == 2) {
					ids.add(model.getPhoneNum());
					continue;
				}
				if (model.getType() == 3) {
					ids.add(model.getEmail());
				}
			}
			intent.putExtra("exclude_list", ids);
			startActivityForResult(intent,
					1005);
		} else if (id == IdRes.conference_call_remind_list_back) {
			// The conference id is returned only when a conference was resolved; otherwise the
			// activity just finishes with the default result.
			if (conference != null) {
				Intent intent = new Intent();
				intent.putExtra("conference_id", conference.conferenceId);
				this.setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_conference_call_remind_list);
		readIntentExtras();
		// The cached JSON is tried before the network. Only a missing or empty cache entry shows
		// the wait dialog and queries the server, and the views are built when that answer
		// arrives.
		if (attendees.size() == 0 || conference == null) {
			String confereneeStr = ConferenceStore.getConference(conferenceId);
			if (confereneeStr == null || confereneeStr.isEmpty()) {
				showWaitingDialog(StringIds.wait);
				queryConferenceList();
			} else {
				findConferenceInList(new String[] { confereneeStr });
				initViews();
			}
		} else {
			initViews();
		}
		// Registration comes after the list query is sent, so the list, modify and remind events
		// are only received once onCreate has finished.
		EventBus.getDefault().register(this);
	}

	/**
	 * Result of a reminder request; it clears any wait dialog and reports success or failure with
	 * a toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ConferenceCallRemindHolder holder) {
		cancelPendingDialog();
		DTRestCallBase rsp = holder.getResponse();
		if (rsp.getErrCode() == 0 && rsp.getResult() == 1) {
			Toast.makeText(this, StringIds.conference_call_remind_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, StringIds.conference_call_remind_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
