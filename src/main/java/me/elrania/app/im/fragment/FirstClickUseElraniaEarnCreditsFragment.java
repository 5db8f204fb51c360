/*
 * Guide page with two exits. Its description, read from a string resource, is rendered as HTML.
 * The close button opens a tips page by URL, and the earn-credits button calls
 * GaldeRiaHelper.openSecretaryWatch. Both buttons then finish the host activity.
 */
package me.elrania.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.telos.galderia.GaldeRiaHelper;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.KeyboardUtil;

import me.elrania.app.im.manager.DTApplication;

public class FirstClickUseElraniaEarnCreditsFragment extends Fragment implements View.OnClickListener{

    private View rootView;

    public static FirstClickUseElraniaEarnCreditsFragment newInstance() {
        return new FirstClickUseElraniaEarnCreditsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes2.fragment_earn_more_credits, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // Html.fromHtml treats raw newlines as spaces, so each \n becomes a <br> tag to keep the
        // resource's line breaks.
        String text = getString(StringIds.how_to_use_elrania_navigate3_content_text1).replaceAll("\n","<br>");

        TextView repeatText = (TextView) rootView.findViewById(IdRes.descript_text_view);
        repeatText.setText(Html.fromHtml(text));

        ImageButton close_button = (ImageButton) rootView.findViewById(IdRes.close_button);
        close_button.setOnClickListener(this);

        Button earncredits_button = (Button) rootView.findViewById(IdRes.earncredits_button);
        earncredits_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.close_button) {
        	// The close button still opens the tips URL, using the application's base context
        	// rather than the activity, before finishing.
        	KeyboardUtil.openUrl(getString(StringIds.how_to_use_elrania_tips_url),
                    getString(StringIds.how_to_use_elrania_tips_title),
					DTApplication.getInstance().getBaseContext());
            getActivity().finish();
        } else if(id == IdRes.earncredits_button) {
        	GaldeRiaHelper.openSecretaryWatch(getActivity(), -1, null);
        	// Finishing right after starting the next screen takes this guide off the back stack,
        	// so pressing back from that screen does not return here.
        	getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
