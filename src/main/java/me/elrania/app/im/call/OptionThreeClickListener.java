/*
 * Click handler on the duplicate-country-code dialog's second row layout. It dismisses the keypad
 * dialog, then asks PstnCallManager to start a call to number1 with null as the first argument.
 */
package me.elrania.app.im.call;

import android.view.View;

import app.call.PstnCallManager;
import app.dialog2.KeypadDuplicateCountryCodeDialog;

public class OptionThreeClickListener implements View.OnClickListener {
    public final DuplicateCountryCodeDialog duplicateDialog;
    public final KeypadDuplicateCountryCodeDialog keypadDialog;

    public OptionThreeClickListener(DuplicateCountryCodeDialog duplicateDialog, KeypadDuplicateCountryCodeDialog keypadDialog) {
        this.duplicateDialog = duplicateDialog;
        this.keypadDialog = keypadDialog;
    }

    @Override
    public void onClick(View view) {                    //call number1
        keypadDialog.dismiss();
        PstnCallManager.getInstance().startPstnCall(null, duplicateDialog.number1);
    }
}
