/*
 * Shows the second call-introduction page: a bottom tip rendered as HTML from a string resource,
 * and a confirm button that finishes the host activity.
 */
package me.elrania.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

public class SecondIntroduceCallFragment extends Fragment implements View.OnClickListener {

    public TextView tipText;
    public View rootView;
    public Button confirmButton;

    public SecondIntroduceCallFragment() {
        // Required empty public constructor
    }


    @Override
    public void onClick(View view) {
        // Only the confirm button has this listener, and a click on it ends the whole host
        // activity, not just this page, so every introduction page hosted there closes with it.
        if (view.getId() == IdRes.button) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the container attaches the returned view itself.
        rootView = inflater.inflate(LayoutRes2.fragment_introduce_call_second, container, false);
        tipText = (TextView) rootView.findViewById(IdRes.tip_bottom);
        confirmButton = (Button) rootView.findViewById(IdRes.button);

        confirmButton.setOnClickListener(this);

        // Newlines become <br> so the line breaks survive HTML parsing.
        String text1 = getResources().getString(StringIds.introduce_second_call_tip_bottom).replaceAll("\n", "<br>");
        tipText.setText(Html.fromHtml(text1));
        return rootView;
    }
}
