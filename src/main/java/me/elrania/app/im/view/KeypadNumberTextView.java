/*
 * Edit text that reports paste, cut and copy menu actions to an optional listener before letting
 * the base class perform them, and can show text with the cursor hidden and the selection at its
 * end.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;

public class KeypadNumberTextView extends NoSoftInputEditText{
    public KeypadNumberTextViewOperationListener operationListener = null;
    
    public KeypadNumberTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        // The listener is told first and the base handler still runs for every id, so listeners
        // observe an operation without blocking it; other menu ids reach only the base class.
        if(id == android.R.id.paste) {
            if(operationListener != null) {
                operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.PASTE);
            }
        }else if(id == android.R.id.cut) {
            if(operationListener != null) {
                operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.CUT);
            }
        }else if(id == android.R.id.copy) {
            if(operationListener != null) {
                operationListener.onOperation(KeypadNumberTextViewOperationListener.OperationCode.COPY);
            }
        }
        return super.onTextContextMenuItem(id);
    }
    
    public void setOperationListener(KeypadNumberTextViewOperationListener operationListener) {
        this.operationListener = operationListener;
    }
    
    public void setTextAndHideCursor(CharSequence chars) {
        setText(chars);
        setCursorVisible(false);
        setSelection(getText().length());
    }
}
