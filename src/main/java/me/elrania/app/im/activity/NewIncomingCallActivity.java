package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.call.CallManager;
import app.resources.StringIds;
import me.syvovik.app.im.log.TZLog;

/**
 * Shown when a second call comes in during a call. The type says which choices the user has: to
 * ignore the new call, to end the current call and answer the new one, and, where the new caller
 * can join, to add the caller to the current call. CallManager holds the new call until a choice is
 * made.
 */
public class NewIncomingCallActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "NewIncomingCallActivity";

    public enum NewIncomingCallUIType {
        /** The current call is still being placed. */
        IGNORE_ENDANDANSWER_CALLING,
        IGNORE_ENDANDANSWER,
        /** The caller may join the current group call. */
        IGNORE_ADDTOGROUPCALL_ENDANDANSWER,
        /** The caller may join the current one-to-one call. */
        IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER
    }

    private NewIncomingCallUIType type = NewIncomingCallUIType.IGNORE_ENDANDANSWER;
    private Button ignoreButton;
    private Button endAndAnswerButton;
    private Button addButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra("type");
        if (extra instanceof NewIncomingCallUIType) {
            type = (NewIncomingCallUIType) extra;
        }
        TZLog.i(TAG, "onCreate type=" + type);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView prompt = new TextView(this);
        prompt.setGravity(Gravity.CENTER);
        prompt.setText(getPromptText());
        root.addView(prompt);

        ignoreButton = addButton(root, StringIds.call_button_ignore);
        endAndAnswerButton = addButton(root, StringIds.call_button_endcurrentcallanswer);
        if (type == NewIncomingCallUIType.IGNORE_ADDTOGROUPCALL_ENDANDANSWER) {
            addButton = addButton(root, StringIds.call_ignore_addtogroupcall);
        } else if (type == NewIncomingCallUIType.IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER) {
            addButton = addButton(root, StringIds.call_button_answeraddtocurrentcall);
        }
        setContentView(root);
    }

    private int getPromptText() {
        switch (type) {
            case IGNORE_ENDANDANSWER_CALLING:
                return StringIds.call_ignore_endandanswer_calling;
            case IGNORE_ADDTOGROUPCALL_ENDANDANSWER:
                return StringIds.call_ignore_addtogroupcall_endandanswer;
            case IGNORE_ANSWERADDTOCURRENTCALL_ENDANDANSWER:
                return StringIds.call_ignore_addtocurrentcall_endandanswer;
            default:
                return StringIds.call_ignore_endandanswer;
        }
    }

    private Button addButton(LinearLayout root, int textId) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(this);
        root.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == ignoreButton) {
            CallManager.getInstance().declineIncomingCall();
        } else if (v == endAndAnswerButton) {
            CallManager.getInstance().endCurrentCallForIncoming();
        } else if (v == addButton) {
            CallManager.getInstance().addIncomingUserToCurrentCall();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen ignores the new call, as the ignore button does.
        CallManager.getInstance().declineIncomingCall();
        super.onBackPressed();
    }
}
