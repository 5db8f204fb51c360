/*
 * Shows a layout with a name field and cancel and continue buttons, and wires only cancel, which
 * dismisses the dialog; callers reach the continue button and the name field through the getters
 * and attach their own handling. sendUpdateMessage posts a message with what = 1 to the handler,
 * which then opens the soft keyboard for the stored activity.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.resources.AppResources;
import app.util.KeyboardUtil;

public class AddNameWarningDialog extends BaseDialog implements View.OnClickListener
{
    public Button cancelButton;
    public EditText nameEdit;
    public Button continueButton;
    public Activity activity;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * dialog, and the keyboard request runs after that thread's current work; any what value other
     * than 1 is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    KeyboardUtil.showSoftInput(activity);
                    break;
            }
        }
        
    };
     
    public AddNameWarningDialog(Activity context, int theme)
    {
        super(context, theme);
        this.activity = context;
        
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == AppResources.IdRes.add_name_cancel)
        {
            dismiss();
        }
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.contacts_warning_add_name);
        
        nameEdit = (EditText)findViewById(AppResources.IdRes.add_name_et);
        cancelButton = (Button)findViewById(AppResources.IdRes.add_name_cancel);
        continueButton = (Button)findViewById(AppResources.IdRes.add_name_continue);
        
        cancelButton.setOnClickListener(this);
    }
    
    /**
     * Returns null until onCreate has run, because the view fields are looked up there.
     */
    public Button getContinueButton()
    {
        return continueButton;
    }
    
    public EditText getNameEdit()
    {
        return nameEdit;
    }
    
    public void sendUpdateMessage()
    {
        Message msg = Message.obtain();
        msg.what =1;
        handler.sendMessage(msg);
    }
}
