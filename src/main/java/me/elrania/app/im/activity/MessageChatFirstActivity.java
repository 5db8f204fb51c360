/*
 * Shows a chat hint overlay in which at most one of three hint layouts (push, more, menu) is
 * visible, picked by the first AppInfo flag in that order that is still 0. Tapping a visible hint
 * sets its flag to 1 and saves it through PreferenceStore. It then shows the next hint or closes
 * the screen, so the hints form a chain: push, then more, then menu. The call layout is hidden and
 * this code never shows it again.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.conversation.Conversation;
import app.core.AppInfo;
import app.core.ChatManager;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.PreferenceStore;

public class MessageChatFirstActivity extends DTActivity {
    /**
     * Read once when the activity object is constructed, so it may be null; both chain-advancing
     * handlers check for null before reading its valid state.
     */
    public Conversation conversation = ChatManager.getInstance().getCurrentConversation();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.messages_chat_pop);
        setTopBarBackground(ColorRes.gray_transparent);
        final LinearLayout pushLayout = (LinearLayout) findViewById(IdRes.pop_push_layout);
        final LinearLayout callLayout = (LinearLayout) findViewById(IdRes.pop_call_layout);
        final LinearLayout moreLayout = (LinearLayout) findViewById(IdRes.pop_more_layout);
        final LinearLayout menuLayout = (LinearLayout) findViewById(IdRes.pop_menu_layout);
        // Hide all four first so at most one can become visible below. Example: network type 1,
        // cache size 0 shows only the more hint. If all three flags are nonzero, nothing is shown.
        pushLayout.setVisibility(View.GONE);
        callLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        if (AppInfo.getInstance().getNetworkType() == 0) {
            pushLayout.setVisibility(View.VISIBLE);
        } else if (AppInfo.getInstance().getCacheSize() == 0) {
            moreLayout.setVisibility(View.VISIBLE);
        } else if (AppInfo.getInstance().getSampleRate() == 0) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        pushLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppInfo.getInstance().setNetworkType(1);
                PreferenceStore.savePopChatPush();
                pushLayout.setVisibility(View.GONE);
                // The next hint appears only for an existing conversation whose valid state is 0.
                // Otherwise the overlay closes.
                if (conversation != null && conversation.getValidState() == 0) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }

            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag to 1 makes the check in onCreate skip this hint on later
                // launches.
                AppInfo.getInstance().setCacheSize(1);
                PreferenceStore.savePopChatMore();
                moreLayout.setVisibility(View.GONE);
                if (conversation != null && conversation.getValidState() == 0) {
                    menuLayout.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Last hint of the chain: it sets both sample flags, saves both the menu and the
                // overall pop-chat preferences, then always closes.
                AppInfo.getInstance().setSampleRate(1);
                AppInfo.getInstance().setSampleCount(1);
                PreferenceStore.savePopChatMenu();
                PreferenceStore.savePopChat();
                finish();
                // Passing 0 for both animations suppresses the exit transition; it is called right
                // after finish so it applies to this close.
                MessageChatFirstActivity.this.overridePendingTransition(0,0);
            }
        });
    }
}
