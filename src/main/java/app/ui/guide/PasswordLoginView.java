/*
 * Inflates the password login layout into this LinearLayout and keeps references to its password
 * field, login button and forgot-password text.
 */
package app.ui.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;

public class PasswordLoginView extends LinearLayout implements View.OnClickListener {

    public EditText passwordEdit;
    public Button loginButton;
    public TextView forgotPasswordView;

    public PasswordLoginView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes2.password_login, this);
        initViews();
    }

    /**
     * Must run after inflation, since each lookup searches the inflated layout; a missing id would
     * leave its field null.
     */
    public final void initViews() {

        passwordEdit = (EditText) findViewById(IdRes.password_login_edit);
        loginButton = (Button) findViewById(IdRes.password_login_btn);
        forgotPasswordView = (TextView) findViewById(IdRes.password_login_forgetpassword);

    }


    @Override
    public void onClick(View v) {

    }
}
