/*
 * Shows call-rate feedback tips with two link-styled text views and a continue button; clicks on
 * all three go to one handler, and only the continue button closes the host activity.
 */
package me.elrania.app.im.view.feedback;

import android.app.Activity;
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

import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

public class CallTextRateFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes2.fragment_call_text_rate, container, false);
        TextView tipLink1 = view.findViewById(IdRes.tv_tip1_link);
        TextView tipLink2 = view.findViewById(IdRes.tv_tip2_link);
        Button confirmButton = view.findViewById(IdRes.btn_continue);
        tipLink1.setOnClickListener(this);
        tipLink2.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        styleLinkText(tipLink1);
        styleLinkText(tipLink2);
        return view;
    }

    /**
     * Colors and underlines the string from its first double quote to the end; for the text Tap
     * "here" the spans cover index 4 to the end, which is "here" with its quotes.
     */
    public final void styleLinkText(TextView linkTextView) {
        String trasnferText = getString(StringIds.feedback_calltext_rate_link);
        int start = trasnferText.indexOf("\"");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(trasnferText);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.blue_deep)), start, trasnferText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), start, trasnferText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        linkTextView.setText(spannableStringBuilder);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == IdRes.tv_tip1_link) {
        } else if(id == IdRes.tv_tip2_link) {
        } else if(id == IdRes.btn_continue) {
            // A null activity means the fragment is already detached, so the click is ignored.
            Activity activity = getActivity();
            if(activity != null) {
                activity.finish();
            }
        }
    }
}
