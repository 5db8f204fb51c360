/*
 * Combines a single-line label with a 1x1 EditText inside a FrameLayout, so the view can hold
 * keyboard focus while only the label shows. Keys reach the hidden field through PickerEditText,
 * whose input connection reports each delete to the DeleteKeyListener. The text watcher moves
 * typed characters into the maxEditText set by the owner and hands focus to it, and Enter hides
 * the keyboard. highlight and unhighlight swap the label background, and getPickerTextWidth
 * measures the stored text for sizing.
 */
package app.ui.flow;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources.Dimens;
import app.resources.DrawableRes;
import app.util.KeyboardUtil;

import me.elrania.app.im.manager.DTApplication;

/**
 * Shows a text label together with a hidden 1x1 EditText that receives keyboard input
 */
public class PickerTextView extends FrameLayout {
    public TextView textView;
    public EditText inputEditText;
    /**
     * Optional target for typed text; while it is null the watcher does nothing and characters
     * stay in the hidden field.
     */
    public EditText maxEditText;
    public String text;
    public DeleteKeyListener delKeyListener;

    public class PickerEditText extends EditText {
        public class DelKeyInputConnection extends InputConnectionWrapper {


            public DelKeyInputConnection(InputConnection target, boolean fullEditor) {
                super(target, fullEditor);
            }

            /**
             * Turns deleteSurroundingText into a synthetic KEYCODE_DEL down event sent through the
             * overridden sendKeyEvent, so the listener hears of deletes made by key events and by
             * this call alike; the key event is still passed on and the surrounding text is then
             * deleted as requested.
             */
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                return super.deleteSurroundingText(beforeLength, afterLength);
            }

            public boolean sendKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();
                int action = event.getAction();
                // Only the down action notifies, so a key press that sends both down and up calls
                // onDeleteKey once.
                if (keyCode == KeyEvent.KEYCODE_DEL && action == KeyEvent.ACTION_DOWN && PickerTextView.this.delKeyListener != null) {
                    PickerTextView.this.delKeyListener.onDeleteKey();
                }
                return super.sendKeyEvent(event);
            }
        }

        public PickerEditText(Context context) {
            super(context);
        }

        public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
            // Each connection the framework requests is wrapped, so deletes are reported whichever
            // keyboard is in use.
            return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs), true);
        }
    }

    public final void initViews(Context context, String text) {
        this.inputEditText = new PickerEditText(context);
        this.inputEditText.setBackgroundResource(DrawableRes.shape_pickertext_stroke);

        // Children are added before their LayoutParams are read, because addView gives them the
        // FrameLayout's default params; before that getLayoutParams returns null.
        addView(this.inputEditText);
        this.textView = new TextView(context);
        this.textView.setBackgroundResource(DrawableRes.shape_pickertext_stroke);

        this.textView.setPadding(20, 0, 20, 2);
        this.textView.setSingleLine();
        this.textView.setText(text);
        addView(this.textView);
        LayoutParams lp = (LayoutParams) this.textView.getLayoutParams();
        // -2 is LayoutParams.WRAP_CONTENT for both dimensions.
        lp.height = -2;
        lp.width = -2;
        lp.setMargins(3, 0, 3, 0);
        this.textView.setLayoutParams(lp);
        float textViewSize = DTApplication.getInstance().getResources().getDimension(Dimens.Text_TextView_S);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize);
        LayoutParams et_lp = (LayoutParams) this.inputEditText.getLayoutParams();
        // A 1 by 1 pixel size pinned to the top keeps the field focusable for the keyboard while
        // it takes almost no space.
        et_lp.height = 1;
        et_lp.width = 1;
        et_lp.gravity = Gravity.TOP;
        this.inputEditText.setLayoutParams(et_lp);
        // Adds the no-suggestions and filter flags on top of the existing input type.
        this.inputEditText.setInputType(this.inputEditText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        this.inputEditText.addTextChangedListener(this.textWatcher);
        this.inputEditText.setOnKeyListener(this.keyListener);
    }

    public OnKeyListener keyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Every key other than Enter returns false so the field handles it normally; Enter is
            // consumed on both down and up, and only the down event hides the keyboard.
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                KeyboardUtil.hideKeyboard(PickerTextView.this.getContext());
            }
            return true;
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Clearing the hidden field runs this method again with empty text, and the length
            // check stops that second call from copying anything.
            if (PickerTextView.this.maxEditText != null && s.length() != 0) {
                PickerTextView.this.inputEditText.setText("");
                PickerTextView.this.maxEditText.setText(s);
                PickerTextView.this.maxEditText.requestFocus();
                PickerTextView.this.inputEditText.clearFocus();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public PickerTextView(Context context, String text) {
        super(context);
        initViews(context, text);
        setPadding(0, 2, 0, 2);
        // Stored after initViews, which sets the label from the parameter directly; getText and
        // getPickerTextWidth read this field.
        this.text = text;
    }

    /**
     * Updates both the stored text and the label, keeping getPickerTextWidth in step with what is
     * shown.
     */
    public void setText(String name) {
        this.text = name;
        this.textView.setText(name);
    }

    public void setMaxEditText(EditText maxEditText) {
        this.maxEditText = maxEditText;
    }

    public View getIMEFocusView() {
        return this.inputEditText;
    }

    public void highlight() {
        this.textView.setBackgroundResource(DrawableRes.shape_pickertext_solid);
    }

    public void unhighlight() {
        this.textView.setBackgroundResource(DrawableRes.shape_pickertext_stroke);
    }

    /**
     * Measures this.text with the label's own paint and adds a fixed 47 pixels to the width of the
     * text bounds.
     */
    public int getPickerTextWidth() {
        TextPaint p = this.textView.getPaint();
        Rect bounds = new Rect();
        p.getTextBounds(this.text, 0, this.text.length(), bounds);
        int width = bounds.width();
        return width + 47;
    }

    public String getText() {
        return this.text;
    }

    public void setOnDelKeyListener(DeleteKeyListener listener) {
        this.delKeyListener = listener;
    }
}
