/*
 * EditText that posts an EditTextBackKeyEvent on the default EventBus when the back key reaches it
 * before the input method, then still returns the superclass result so normal back handling
 * continues.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import app.data.setting.EditTextBackKeyEvent;

import org.greenrobot.eventbus.EventBus;

import me.syvovik.app.im.log.TZLog;

public class CustomEditText extends EditText {
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        //重写此方法，实现返回操作
        TZLog.d("CustomEditText", "onKeyPreIme keyCode = " + keyCode + ", event = " + event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the release is posted, giving one event per back press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                EventBus.getDefault().post(new EditTextBackKeyEvent());
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
