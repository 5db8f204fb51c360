package me.elrania.app.im.view.contactpicker;

import android.widget.LinearLayout;

public class ContactPickerView extends LinearLayout {
}
