/*
 * Shows a favorited text message from the "content" argument, with emoji spans built by
 * EmojiUtils.
 */
package me.elrania.app.im.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.EmojiUtils;

public class FavoriteMsgTextFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes2.fragment_favorite_message_text, container, false);
        TextView msgText = (TextView) root.findViewById(IdRes.tv_content);
        Bundle extras = getArguments();
        final String content = extras.getString("content");
        SpannableString emojiText = EmojiUtils.buildEmojiSpannable(getActivity(), content);
        // A null result from buildEmojiSpannable falls back to the plain string, so the content is
        // shown either way.
        if (emojiText == null) {
            msgText.setText(content);
        } else {
            msgText.setText(emojiText);
        }
        return root;
    }
}
