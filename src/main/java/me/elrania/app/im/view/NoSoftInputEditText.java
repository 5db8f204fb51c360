/*
 * Adds methods to EditText that edit its text at the cursor: insert at the cursor, clear
 * everything, delete the selection or the text before the cursor, and backspace.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoSoftInputEditText extends EditText {

    public NoSoftInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the selection, or inserts at the cursor, then puts the cursor after the new text.
     * With "abc", the cursor at 1 and "XY": the result is "aXYbc" with the cursor at 3. If the
     * length does not change, the text is not set again and the cursor is not moved.
     */
    public void insertText(String text) {
        if (text == null) {
            return;
        }
        Editable edit = getText();
        int textLength1 = edit.length();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        edit.replace(start, end, text);
        boolean flag = textLength1 != edit.length();
        if (flag) {
            setText(edit);
            int textLenght2 = text.length() + start;
            if (textLenght2 <= edit.length()) {
                setSelection(start + text.length());
            }
        }
    }

    public void clearText() {
        setText("");
    }
    
    /**
     * 如果有选择区域，删除选择区域的内容，如果没有选择区域，则删除光标之前的全部内容
     */
    public void deleteSelectionOrHead(){
        Editable edit = getText();
        int length = edit.length();
        if (length > 0) {
            int start = getSelectionStart();
            int stop = getSelectionEnd();
            if (stop > start) {
                edit.delete(start, stop);
            } else if(stop>0){
                edit.delete(0, getSelectionEnd());
            }
        }
    }

    public void backspace() {
        Editable edit = getText();
        int length = edit.length();
        if (length > 0) {
            int start = getSelectionStart();
            int stop = getSelectionEnd();
            if (stop > start) {
                edit.delete(start, stop);
            } else if(stop>0){
                edit.delete(getSelectionEnd()-1, getSelectionEnd());
            }
        }
    }
}
