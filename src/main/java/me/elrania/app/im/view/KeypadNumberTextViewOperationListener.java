/*
 * Callback contract for keypad text context-menu operations.
 */
package me.elrania.app.im.view;

public interface KeypadNumberTextViewOperationListener {
    public enum OperationCode{
        PASTE,
        COPY,
        CUT,
    }
    public void onOperation(OperationCode code);
}
