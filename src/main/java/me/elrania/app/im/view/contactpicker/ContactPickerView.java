package me.elrania.app.im.view.contactpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "To:" field of the compose and member-picking screens: the chosen contacts as chips (tap a
 * chip to remove it) followed by a text box. Typing goes to the PickerTextWatcher so the screen can
 * filter its list; with auto-add on, text ended by a comma, a semicolon or the enter key (or left
 * when the keyboard hides) goes to the ContactAddListener, and the screen adds the chip with
 * addContact. Removing a chip tells the ContactDelListener. In the SMS screens only phone numbers
 * can be typed; setmFilterEmail refuses typed email addresses.
 *
 * The listener methods have the names the screens use; the picker calls every name, and each has
 * an empty default, so a screen implements the one it likes.
 */
public class ContactPickerView extends LinearLayout {

    public interface ContactAddListener {
        default void onContactAdd(String text) {}

        default void onContactAdded(String text) {}
    }

    public interface ContactDelListener {
        default void onContactDelete(String key, String name) {}

        default void onContactDel(String key, String name) {}

        default void onContactDeleted(String key, String name) {}
    }

    public interface PickerTextWatcher {
        default void onTextChanged(String text) {}

        default void onInputChanged(String text) {}

        default void onPickerTextChanged(String text) {}
    }

    private final LinkedHashMap<String, String> contacts = new LinkedHashMap<>();
    private LinearLayout chipRow;
    private HorizontalScrollView chipScroll;
    private EditText input;
    private ContactAddListener addListener;
    private ContactDelListener delListener;
    private PickerTextWatcher textWatcher;
    private boolean autoAddEnable = true;
    private boolean fromSMSView;
    private boolean filterEmail;
    private String hint = "";

    public ContactPickerView(Context context) {
        super(context);
        init(context);
    }

    public ContactPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        chipScroll = new HorizontalScrollView(context);
        chipScroll.setHorizontalScrollBarEnabled(false);
        chipRow = new LinearLayout(context);
        chipRow.setOrientation(HORIZONTAL);
        chipScroll.addView(chipRow);
        addView(chipScroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setSingleLine(true);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (autoAddEnable && (text.endsWith(",") || text.endsWith(";"))) {
                    commitInput(text.substring(0, text.length() - 1));
                    return;
                }
                notifyTextChanged(text);
                updateInputState();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (autoAddEnable) {
                    commitInput(input.getText().toString());
                }
                return false;
            }
        });
        input.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // backspace in an empty box removes the last chip
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && input.getText().length() == 0 && !contacts.isEmpty()) {
                    String lastKey = null;
                    for (String key : contacts.keySet()) {
                        lastKey = key;
                    }
                    removeContactAndNotify(lastKey);
                    return true;
                }
                return false;
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        updateInputState();
    }

    // ------------------------------------------------------------ listeners

    public void setOnContactAddListener(ContactAddListener listener) {
        this.addListener = listener;
    }

    public void setOnContactDelListener(ContactDelListener listener) {
        this.delListener = listener;
    }

    public void setPickerTextWatcher(PickerTextWatcher watcher) {
        this.textWatcher = watcher;
    }

    private void notifyTextChanged(String text) {
        if (textWatcher != null) {
            textWatcher.onTextChanged(text);
            textWatcher.onInputChanged(text);
            textWatcher.onPickerTextChanged(text);
        }
    }

    private void commitInput(String raw) {
        String text = raw == null ? "" : raw.trim();
        input.setText("");
        if (text.isEmpty() || !accepts(text)) {
            notifyTextChanged("");
            return;
        }
        if (addListener != null) {
            addListener.onContactAdd(text);
            addListener.onContactAdded(text);
        }
        notifyTextChanged("");
    }

    private boolean accepts(String text) {
        if (filterEmail && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return false;
        }
        if (fromSMSView) {
            return text.replaceAll("[\\s\\-()+.]", "").matches("\\d{3,}");
        }
        return true;
    }

    // ------------------------------------------------------------ contacts

    /** Adds (or renames) the chip of one contact. */
    public void addContact(String key, String name) {
        if (key == null) {
            return;
        }
        contacts.put(key, TextUtils.isEmpty(name) ? key : name);
        input.setText("");
        refresh();
    }

    public void addContactItem(String key, String name) {
        addContact(key, name);
    }

    /** Removes a chip without telling the listener (the screen asked for it). */
    public void removeContact(String key) {
        if (key != null && contacts.remove(key) != null) {
            refresh();
        }
    }

    public void removeContactItem(String key) {
        removeContact(key);
    }

    private void removeContactAndNotify(String key) {
        String name = contacts.remove(key);
        refresh();
        if (delListener != null && key != null) {
            delListener.onContactDelete(key, name);
            delListener.onContactDel(key, name);
            delListener.onContactDeleted(key, name);
        }
    }

    public boolean hasContact(String key) {
        return contacts.containsKey(key);
    }

    public ArrayList<String> getContactKeys() {
        return new ArrayList<>(contacts.keySet());
    }

    public int getContactCount() {
        return contacts.size();
    }

    public void clearContacts() {
        contacts.clear();
        refresh();
    }

    public void clearInput() {
        input.setText("");
    }

    public void clearSearchText() {
        clearInput();
    }

    /** Empties chips and text box. */
    public void resetPicker() {
        contacts.clear();
        input.setText("");
        refresh();
    }

    public String getInputText() {
        return input.getText().toString();
    }

    /** Rebuilds the chips from the chosen contacts. */
    public void refresh() {
        chipRow.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (6 * density);
        for (final Map.Entry<String, String> entry : contacts.entrySet()) {
            TextView chip = new TextView(getContext());
            chip.setText(entry.getValue());
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setBackgroundColor(Color.parseColor("#DDEEFF"));
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeContactAndNotify(entry.getKey());
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = pad;
            chipRow.addView(chip, params);
        }
        chipScroll.post(new Runnable() {
            @Override
            public void run() {
                chipScroll.fullScroll(FOCUS_RIGHT);
            }
        });
        updateInputState();
    }

    /** The hint shows only while nothing is chosen or typed. */
    public void updateInputState() {
        input.setHint(contacts.isEmpty() ? hint : "");
        chipScroll.setVisibility(contacts.isEmpty() ? GONE : VISIBLE);
    }

    // ------------------------------------------------------------ options

    public void setAutoAddEnable(boolean enable) {
        this.autoAddEnable = enable;
    }

    public void setHint(String hint) {
        this.hint = hint == null ? "" : hint;
        updateInputState();
    }

    public void setHintColor(int color) {
        input.setHintTextColor(color);
    }

    /** In the SMS screens only phone numbers can be typed. */
    public void setIsFromSMSView(boolean fromSMSView) {
        this.fromSMSView = fromSMSView;
        input.setInputType(fromSMSView ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT);
    }

    public void setmFilterEmail(boolean filterEmail) {
        this.filterEmail = filterEmail;
    }

    // ------------------------------------------------------------ keyboard

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /** Text left in the box when the keyboard hides is taken as a contact (with auto-add on). */
    public void onKeyboardHidden() {
        if (autoAddEnable && input.getText().length() > 0) {
            commitInput(input.getText().toString());
        }
    }
}
