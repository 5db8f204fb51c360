/*
 * Shows the talk screen's empty state when there is no channel, with entries to pick members, open
 * talk settings and check the background-mode state. A click on the add-user area or the talk
 * button starts member selection through the host activity. The background-mode icon toggles a
 * popup that a Handler hides after three seconds, and tapping the popup hides it and opens
 * settings. onResume reloads the icon and label from TalkManager's background-mode flag, so a
 * change made in settings shows when the user returns.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsLogger;
import app.talk.TalkManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.activity.TalkSelectMemberActivity;
import me.elrania.app.im.activity.TalkSettingActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TalkNoneChannelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TalkNoneChannelFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ImageButton bgModeButton;
    public View bgModePopView;
    public TextView bgModeText;
    public ImageView bgModeIcon;
    /**
     * Created in onCreate, so it posts to the main thread's looper, where the popup view may
     * safely be changed.
     */
    public Handler handler;

    public TalkNoneChannelFragment() {
        // Required empty public constructor
    }

    public static TalkNoneChannelFragment newInstance(String param1, String param2) {
        TalkNoneChannelFragment fragment = new TalkNoneChannelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        handler = new Handler();
        AnalyticsLogger.getInstance().logEventFull("Talk", "empty_fragment_opened", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes2.fragment_talk_none_channel, container, false);
        View addUserView = view.findViewById(IdRes.ll_add_user);
        View talkView = view.findViewById(IdRes.ib_talk);
        View talkSetting = view.findViewById(IdRes.ib_talk_setting);
        // bgModeButton and bgModeIcon are looked up by the same id and so refer to one view: the
        // image that updateBgModeView swaps is the same button that toggles the popup.
        bgModeButton = (ImageButton) view.findViewById(IdRes.ib_talk_bg_mode);
        bgModePopView = view.findViewById(IdRes.ll_bg_mode_pop);
        bgModeText = (TextView) view.findViewById(IdRes.tv_bg_mode);
        bgModeIcon = (ImageView) view.findViewById(IdRes.ib_talk_bg_mode);

        bgModeIcon.setOnClickListener(this);
        addUserView.setOnClickListener(this);
        talkView.setOnClickListener(this);
        talkSetting.setOnClickListener(this);
        bgModeButton.setOnClickListener(this);
        bgModePopView.setOnClickListener(this);
        return view;
    }

    /**
     * Reads the flag fresh from TalkManager on every call, so the view shows the state only as it
     * was when this ran.
     */
    public final void updateBgModeView() {
        if (TalkManager.getInstance().isBgModeOn()) {
            bgModeIcon.setImageResource(DrawableRes.bg_talk_bgmm);
            bgModeText.setText(StringIds.talk_bg_mode_on);
        } else {
            bgModeIcon.setImageResource(DrawableRes.bg_talk_bgmm_off);
            bgModeText.setText(StringIds.talk_bg_mode_off);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.ll_add_user || id == IdRes.ib_talk) {
            AnalyticsLogger.getInstance().logEventFull("Talk", "start_select_member_from_empty_fragment", null, 0L);
            // Started through the activity with request code 1010, so the result goes to the host
            // activity's onActivityResult and not to this fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), TalkSelectMemberActivity.class), 1010);
        } else if (id == IdRes.ib_talk_bg_mode) {
            // Showing the popup schedules its auto-hide after 3000 ms. Hiding it by hand removes
            // that pending task, so an old task cannot close a popup the user opens again too
            // early.
            if (bgModePopView.getVisibility() != View.VISIBLE) {
                bgModePopView.setVisibility(View.VISIBLE);
                handler.postDelayed(hidePopRunnable, 3000);
            } else {
                bgModePopView.setVisibility(View.GONE);
                handler.removeCallbacks(hidePopRunnable);
            }
        } else if (id == IdRes.ib_talk_setting) {
            getActivity().startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        } else if (id == IdRes.ll_bg_mode_pop) {
            bgModePopView.setVisibility(View.GONE);
            handler.removeCallbacks(hidePopRunnable);
            startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        }
    }

    /**
     * Hides the background-mode popup once the 3000 ms delay posted in onClick has passed.
     */
    public Runnable hidePopRunnable = new Runnable() {
        @Override
        public void run() {
            bgModePopView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a hide that is still pending so it does not run against the view after the
        // fragment is destroyed.
        handler.removeCallbacks(hidePopRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBgModeView();
    }
}
