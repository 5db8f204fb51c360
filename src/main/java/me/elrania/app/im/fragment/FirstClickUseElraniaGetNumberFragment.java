/*
 * Guide page whose description string is rendered as HTML, with one bottom button that starts
 * GaldeRiaGetActivity and then finishes the host activity.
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

import me.elrania.app.im.activity.GaldeRiaGetActivity;

public class FirstClickUseElraniaGetNumberFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    public static FirstClickUseElraniaGetNumberFragment newInstance() {
        return new FirstClickUseElraniaGetNumberFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes2.fragment_get_phone_number, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Newlines are turned into <br> tags because Html.fromHtml treats raw newlines as spaces.
        String text = getString(StringIds.how_to_use_elrania_navigate2_content_text1).replaceAll("\n","<br>");

        TextView repeatText = (TextView) rootView.findViewById(IdRes.getphonenumber_textview);
        repeatText.setText(Html.fromHtml(text));

        Button earncredits_button = (Button) rootView.findViewById(IdRes.bottom_button);
        earncredits_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.bottom_button) {
            // Finishing after the start takes the guide off the back stack, so pressing back from
            // the new screen skips it.
            GaldeRiaGetActivity.start(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
