/*
 * Shows a how-to-use page whose description is rendered from a string resource as HTML, with one
 * button that hands control back to another screen. Clicking the button clears the sync flag in
 * AppInfo, broadcasts a layout-switch request carrying layout index 2 and a flag marking it as
 * coming from the how-to-use navigation, and then finishes the hosting activity.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.AppInfo;
import app.util.BroadcastActions;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

public class FirstClickUseElraniaMakeACallFragment extends Fragment implements View.OnClickListener {

    public View rootView;

    public FirstClickUseElraniaMakeACallFragment() {
    }

    public static FirstClickUseElraniaMakeACallFragment newInstance() {
        return new FirstClickUseElraniaMakeACallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(LayoutRes2.fragment_makeacall, container, false);
        setupViews(rootView);
        return rootView;

    }

    public final void setupViews(View rootView) {
        // Newlines would collapse to spaces when the text is parsed as HTML, so each one becomes a
        // <br> before Html.fromHtml to keep the line breaks.
        String desStr = getString(StringIds.how_to_use_elrania_navigate1_content_text1).replaceAll("\n","<br>");
        TextView desTxtView =(TextView)rootView.findViewById(IdRes.descript_text);
        desTxtView.setText(Html.fromHtml(desStr));
        Button makeACallBtn =(Button) rootView.findViewById(IdRes.make_a_call_button);
        makeACallBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // Only the make-a-call button is given this listener, so any other id falls through with
        // no effect.
        if(view.getId() == IdRes.make_a_call_button){
             AppInfo.getInstance().setSync(false);
             Intent intent = new Intent(BroadcastActions.ACTION_SWITCH_LAYOUT);
             intent.putExtra("layout_index",2);
             intent.putExtra("from_how_to_use_navigation",true);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }


}
