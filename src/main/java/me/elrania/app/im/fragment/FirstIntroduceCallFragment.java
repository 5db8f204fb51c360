/*
 * Inflates the first call-introduction page and fills its content text view from a string resource
 * rendered as HTML.
 */
package me.elrania.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

public class FirstIntroduceCallFragment extends Fragment {

    public TextView contentText;
    public View rootView;

    public FirstIntroduceCallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(LayoutRes2.fragment_introduce_call_first, container, false);

        contentText = (TextView) rootView.findViewById(IdRes.tv_first_content);
        // Line breaks in the resource become <br> before HTML parsing, which would otherwise treat
        // a newline as plain whitespace; any other markup in the string is kept in the Spanned
        // result.
        String text1 = getString(StringIds.introduce_first_call_content).replaceAll("\n","<br>");
        contentText.setText(Html.fromHtml(text1));
        return rootView;
    }

}
