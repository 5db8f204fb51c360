/*
 * Shows the no-rings feedback screen: it styles a settings link, offers the battery-optimization
 * dialog from DialogUtil on every view creation, opens the notification settings screen when the
 * link is tapped, and closes the host activity on continue.
 */
package me.elrania.app.im.view.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;

import me.elrania.app.im.activity.NotificationSettingActivity;

public class NoRingsFragment extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_no_rings, container, false);
        TextView settingView = view.findViewById(IdRes.tv_setting);
        Button confirmButton = view.findViewById(IdRes.btn_continue);
        settingView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        styleSettingLink(settingView);
        // Runs each time the view is created, so the dialog can appear again after the fragment's
        // view is recreated.
        DialogUtil.showIgnoreBatteryOptimizeDialog(getActivity(), false);
        return view;
    }

    /**
     * Everything from index 2 to the end is colored and underlined, leaving the first two
     * characters plain; for a 10-character string, characters 2 through 9 are styled.
     */
    public final void styleSettingLink(TextView settingView) {
        String text = getString(StringIds.feedback_norings_setting);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.blue_deep)), 2, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), 2, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        settingView.setText(spannableStringBuilder);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == IdRes.tv_setting) {
            FragmentActivity activity = getActivity();
            if(activity != null) {
                // The activity serves as the intent's context and is checked first, because the
                // fragment may already be detached.
                startActivity(new Intent(activity, NotificationSettingActivity.class));
            }
        } else if(id == IdRes.btn_continue) {
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        }
    }

}
