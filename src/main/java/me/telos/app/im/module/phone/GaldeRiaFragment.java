/*
 * Shows a preview of the user's private numbers and their plans or, when there are none, an entry
 * for getting a number with a row of country flags. loadData reads the local numbers and plans on
 * a worker thread under a lock on the class object. It trims each list to a preview of at most two
 * and posts message 1 to the handler. updateList then runs on the handler's thread under the same
 * lock and picks which entry to show. onResume asks the server for the list again, and
 * PhoneItemSlot and CallRateInfo events trigger another request or a delayed reload of local data.
 */
package me.telos.app.im.module.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.NetworkUtil;
import app.calling.adapter.GaldeRiaAdapter;
import app.phone.model.PhoneItemSlot;
import app.telos.plan.PlanDao;
import app.shared.im.base.main.plan.ScreenUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.telos.app.im.manager.view.NotRespondTouchListView;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GaldeRiaFragment extends Fragment implements View.OnClickListener, GaldeRiaAdapter.PhoneItemActionListener {
  public LinearLayout noNumberEntry;
  public LinearLayout hasNumberEntry;
  public TextView countText;
  public ImageView alertIcon;
  public NotRespondTouchListView numberList;
  public ImageView flagUs;
  public ImageView flagCa;
  public ImageView flagUk;
  public ImageView flagSweden;
  public ImageView flagBelgium;
  public ImageView flagRussia;
  public ImageView flagSpain;
  public ImageView flagNetherlands;
  /**
   * The full local number list and the plans built for it. loadData's worker thread replaces both
   * wholesale while holding the class lock.
   */
  public ArrayList<GaldeRiaItemOfMine> numbers;
  public ArrayList<PhoneNumberPlan> plans;

  /**
   * The first two entries of numbers and plans. These preview lists, not the full ones, feed the
   * adapter, while countText shows the size of the full number list.
   */
  public ArrayList<GaldeRiaItemOfMine> previewNumbers;
  public ArrayList<PhoneNumberPlan> previewPlans;

  /**
   * Stays null until an updateList call finds preview plans, and each such call rebuilds it.
   * onClick treats null as owning no numbers.
   */
  public GaldeRiaAdapter listAdapter;
  /**
   * Called by GaldeRiaAdapter when a row asks for an action. It always opens
   * TelosGaldeRiaActivity, the same screen a tap on the filled entry opens when at least one
   * number is owned.
   */
  @Override
  public void onActionRequested() {
    Intent phoneIntent = new Intent(getActivity(), TelosGaldeRiaActivity.class);
    startActivity(phoneIntent);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With a null parent, the container's layout params are not applied to the inflated root.
    View fragmentView = inflater.inflate(LayoutRes2.fragment_more_private_phone, null);
    noNumberEntry = (LinearLayout) fragmentView.findViewById(IdRes.fragment_more_private_phone_no_number_entry);
    hasNumberEntry = (LinearLayout) fragmentView.findViewById(IdRes.fragment_more_private_phone_has_number_entry);
    countText = (TextView) fragmentView.findViewById(IdRes.fragment_more_private_phone_count);
    alertIcon = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_alert);
    numberList = (NotRespondTouchListView) fragmentView.findViewById(IdRes.fragment_more_private_phone_list);

    flagUs = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_us);
    flagCa = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_ca);
    flagUk = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_uk);
    flagSweden = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_sweden);
    flagBelgium = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_belgium);
    flagRussia = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_russia);
    flagSpain = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_spain);
    flagNetherlands = (ImageView) fragmentView.findViewById(IdRes.fragment_more_private_phone_flag_netherlands);

    // Only the two entry views get click listeners here; the flags are display-only.
    noNumberEntry.setOnClickListener(this);
    hasNumberEntry.setOnClickListener(this);
    return fragmentView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The isRegistered check stops a second onActivityCreated on this instance from registering
    // again, which EventBus rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    // The first fill of the views comes from local data; onResume then also asks the server.
    loadData();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so coming back from the list or manage screens starts a new fetch of
    // the number list and the balance.
    requestNumberList();
    TpClient.getInstance().getMyBalance();
  }

  @Override
  public void onClick(View v) {
    if (v == hasNumberEntry) {
      // A null adapter means updateList has never shown numbers, so the tap is handled like a tap
      // on the empty entry.
      if (listAdapter != null && listAdapter.getOwnedPhoneCount() > 0) {
        Intent phoneIntent = new Intent(getActivity(), TelosGaldeRiaActivity.class);
        startActivity(phoneIntent);
      } else {
        openNumberEntry();
      }
    } else if (v == noNumberEntry) {
      openNumberEntry();
    }
  }

  // shows as many country flags as fit into the screen width
  public final void updateFlags() {
    ArrayList<String> low = GaldeRiaNumberManager.getInstance().getSupportBicsCountries();
    // The room for flags is the screen width minus 30dp, divided by 45dp per flag and truncated.
    // Example: a 1080px screen at 3x density gives (1080 - 90) / 135 = 7.33, so at most seven
    // flags show.
    int maxFlagCount = (ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dpToPx(getActivity(), 30.0F)) / ScreenUtil.dpToPx(getActivity(), 45.0F);
    TZLog.d("Telos", "GaldeRiaFragment maxFlagCount=" + maxFlagCount + ", screenWidth=" + ScreenUtil.getScreenWidth(getActivity()) + ", eachWidth=" + ScreenUtil.dpToPx(getActivity(), 45.0F));
    // With no supported list, the first three flags show whatever the width limit is.
    if (low == null) {
      flagUs.setVisibility(View.VISIBLE);
      flagCa.setVisibility(View.VISIBLE);
      flagUk.setVisibility(View.VISIBLE);
    } else {
      // US, CA and UK come first, each only while count is below the limit. Each later flag also
      // needs its paired string in the supported list. Flags are only ever set VISIBLE, never
      // hidden, so a flag shown once stays visible on later calls.
      int count = 0;
      if (maxFlagCount > 0) {
        flagUs.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount) {
        flagCa.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount) {
        flagUk.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount && low.contains("32")) {
        flagBelgium.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount && low.contains("7")) {
        flagRussia.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount && low.contains("34")) {
        flagSpain.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount && low.contains("46")) {
        flagSweden.setVisibility(View.VISIBLE);
        ++count;
      }
      if (count < maxFlagCount && low.contains("31")) {
        flagNetherlands.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Does nothing without a network connection. The applying dialog shows only when the manager's
   * active check is true and hasNoTrilNumber is false; in every other case GaldeRiaGetActivity
   * starts.
   */
  public final void openNumberEntry() {
    if (NetworkUtil.isNetworkAvailable(getActivity())) {
      if (GaldeRiaNumberManager.getInstance().isGoogleVoiceActive()
          && !GaldeRiaNumberManager.getInstance().hasNoTrilNumber()) {
        GaldeRiaDialog.showApplyingDialog(getActivity());
      } else {
        GaldeRiaGetActivity.start(getActivity());
      }
    }
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onActivityCreated; after this, neither subscriber method
    // receives events.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Takes View visibility constants for the filled entry and the empty entry, in that order. Its
   * only callers pass one VISIBLE and one GONE.
   */
  public final void setEntryVisibility(int hasNumbers, int noNumbers) {
    hasNumberEntry.setVisibility(hasNumbers);
    noNumberEntry.setVisibility(noNumbers);
  }

  public final void updateList() {
    // Returns early while detached, since the adapter and updateFlags both need the activity.
    if (getActivity() == null) {
      return;
    }
    // Uses the same lock as the loader thread, so the loader cannot swap the lists while the
    // adapter is being built.
    synchronized (GaldeRiaFragment.class) {
      // The choice rests on previewPlans, not previewNumbers. The plans list also includes
      // everything from getPhoneNumberPlans, so an empty number list with stored plans still shows
      // the filled entry.
      if (previewPlans != null && previewPlans.size() > 0) {
        setEntryVisibility(View.VISIBLE, View.GONE);
        // Shows the full count, which can be larger than the at most two rows in the preview.
        countText.setText(String.valueOf(numbers.size()));
        TZLog.i("Telos", "GaldeRiaFragment PlanList========================>");
        for (PhoneNumberPlan plan : previewPlans) {
          TZLog.i("Telos", "Plan:: " + plan);
        }
        listAdapter = new GaldeRiaAdapter(getActivity(), previewNumbers, previewPlans, this);
        numberList.setAdapter(listAdapter);
        // The alert icon is refreshed only on this path; in the empty case it keeps its earlier
        // visibility.
        alertIcon.setVisibility(GaldeRiaHelper.isDelegateAvailable() ? View.VISIBLE : View.GONE);
      } else {
        setEntryVisibility(View.GONE, View.VISIBLE);
        updateFlags();
      }
    }
  }

  // loads numbers and plans off the main thread and keeps at most two of each for the preview
  public final void loadData() {
    new Thread() {
      @Override
      public void run() {
        synchronized (GaldeRiaFragment.class) {
          // Reads local storage off the main thread and hands off through the handler, since the
          // views may only be touched on the thread that owns them.
          numbers = GaldeRiaDataManager.getInstance().getSortedLocalList();
          plans = PlanDao.getPlansOrDefaultForPhoneNumbers(numbers);
          // Extends the list returned by the lookup in place with the stored phone number plans.
          plans.addAll(PlanDao.getPhoneNumberPlans());
          previewNumbers = new ArrayList<>();
          previewPlans = new ArrayList<>();
          // subList(0, 2) keeps the first two in sorted order. Example: five numbers give a
          // preview of two, and countText shows 5.
          if (numbers.size() > 2) {
            previewNumbers.addAll(numbers.subList(0, 2));
          } else {
            previewNumbers.addAll(numbers);
          }
          if (plans.size() > 2) {
            previewPlans.addAll(plans.subList(0, 2));
          } else {
            previewPlans.addAll(plans);
          }
          // Sent while the lock is still held. updateList runs later on the handler's thread and
          // takes the lock again.
          handler.sendEmptyMessage(1);
        }
      }
    }.start();
  }

  /**
   * Bound to the thread that builds the fragment. Message 1 is the loader's signal to rebuild the
   * views, and no other what value does anything.
   */
  public Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          updateList();
      }
      return false;
    }
  });

  public final void requestNumberList() {
    DTGetPrivateNumberListCmd getPrivateNumberListCmd = new DTGetPrivateNumberListCmd();
    TpClient.getInstance().GetPrivateNumberList(getPrivateNumberListCmd);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(PhoneItemSlot slot) {
    // Index 2 (posted by ManageNumberActivity after a delete) and index 3 (after a setting change)
    // start a server fetch. Index 4 reloads local data after a one-second delay on a new
    // main-thread handler.
    if (slot.getIndex() == 2 || slot.getIndex() == 3) {
      requestNumberList();
    } else if (slot.getIndex() == 4) {
      (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Goes through the static helper, which just calls loadData on
                                    // this fragment.
                                    GaldeRiaFragment.reloadData(GaldeRiaFragment.this);
                                }
                            }, 1000L);
    }
  }

  /**
   * These static helpers only forward to, read or write members of the given fragment; each setter
   * returns the value it just stored.
   */
  public static void reloadData(GaldeRiaFragment fragment) {
    fragment.loadData();
  }

  public static void refreshFromHandler(GaldeRiaFragment fragment) {
    fragment.updateList();
  }

  public static ArrayList<GaldeRiaItemOfMine> getNumbers(GaldeRiaFragment fragment) {
    return fragment.numbers;
  }

  public static ArrayList<GaldeRiaItemOfMine> setNumbers(GaldeRiaFragment fragment, ArrayList<GaldeRiaItemOfMine> galdeRiaItemOfMineList) {
    fragment.numbers = galdeRiaItemOfMineList;
    return fragment.numbers;
  }

  public static ArrayList<PhoneNumberPlan> getPlans(GaldeRiaFragment fragment) {
    return fragment.plans;
  }

  public static ArrayList<PhoneNumberPlan> setPlans(GaldeRiaFragment fragment, ArrayList<PhoneNumberPlan> phoneNumberPlanList) {
    fragment.plans = phoneNumberPlanList;
    return fragment.plans;
  }

  public static ArrayList<GaldeRiaItemOfMine> getPreviewNumbers(GaldeRiaFragment fragment) {
    return fragment.previewNumbers;
  }

  public static ArrayList<GaldeRiaItemOfMine> setPreviewNumbers(GaldeRiaFragment fragment, ArrayList<GaldeRiaItemOfMine> previewOfMies) {
    fragment.previewNumbers = previewOfMies;
    return fragment.previewNumbers;
  }

  public static ArrayList<PhoneNumberPlan> getPreviewPlans(GaldeRiaFragment fragment) {
    return fragment.previewPlans;
  }

  public static ArrayList<PhoneNumberPlan> setPreviewPlans(GaldeRiaFragment fragment, ArrayList<PhoneNumberPlan> previewPlans) {
    fragment.previewPlans = previewPlans;
    return fragment.previewPlans;
  }

  public static Handler getHandler(GaldeRiaFragment fragment) {
    return fragment.handler;
  }
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(CallRateInfo rateInfo) {
    // A CallRateInfo of type 2 starts a fresh fetch. ManageNumberActivity handles the same type by
    // swapping in the new phone number.
    if (rateInfo.getType() == 2) {
      requestNumberList();
    }
  }
}
