/*
 * Builds the warning dialog shown when a dialed number repeats its country code. show fills a
 * KeypadDuplicateCountryCodeDialog with two candidate numbers that share one code and country
 * name. It wires the close button to dismiss the dialog. It wires the try-call view, the second
 * call icon and the second row layout to the OptionOne, OptionTwo and OptionThree listeners, which
 * read this object's public number fields.
 */
package me.elrania.app.im.call;

import android.app.Activity;
import android.view.View;

import dialog.action.DialogAction;
import app.dialog2.KeypadDuplicateCountryCodeDialog;
import app.resources.StringIds;
import app.resources.StyleRes;

/**
 * Handed to PSTNCallBase's queue-or-show routing as a DialogAction. The PSTNCallBase constructor
 * argument is not kept.
 */
public class DuplicateCountryCodeDialog implements DialogAction {
    public final String countryCode;
    public final String countryName;
    public final String number1;
    public final String number2;

    public DuplicateCountryCodeDialog(final PSTNCallBase pstnCallBase, String code, String name, String number1, String number2) {
        this.countryCode = code;
        this.countryName = name;
        this.number1 = number1;
        this.number2 = number2;
    }

    @Override
    public void show(Activity activity) {
        // The keypad dialog is created again on every show call, so the object can be queued and
        // shown later against whichever activity is current.
        final KeypadDuplicateCountryCodeDialog dialog = new KeypadDuplicateCountryCodeDialog(activity, StyleRes.KeyPadWarningDialog);
        dialog.setHighlights(true, false);

        dialog.setTitle(activity.getResources().getString(StringIds.error));
        dialog.setDescription(activity.getResources().getString(StringIds.dialog_duplicate_country_code_pstn_descript));
        dialog.setNumber1(countryCode, countryName, number1);
        dialog.setNumber2(countryCode, countryName, number2);

        dialog.show();
        // These visibility changes come after dialog.show().
        dialog.getTryCallView().setVisibility(View.VISIBLE);
        dialog.getTipView1().setVisibility(View.VISIBLE);
        dialog.getTipView2().setVisibility(View.VISIBLE);

        dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {           //close dialog
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getTryCallView().setOnClickListener(new OptionOneClickListener(this, dialog));

        // The first row's own call icon is hidden, so the first number is reached only through the
        // try-call view.
        dialog.getCallIcon1().setVisibility(View.GONE);

        dialog.getCallIcon2().setOnClickListener(new OptionTwoClickListener(this, dialog));

        dialog.getLayout2().setOnClickListener(new OptionThreeClickListener(this, dialog));
    }
}
