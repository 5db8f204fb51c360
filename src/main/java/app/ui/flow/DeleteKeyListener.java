package app.ui.flow;

/**
 * Listener notified when the delete key is pressed
 */
public interface DeleteKeyListener {
    /**
     * Called once for each DEL key-down reaching PickerTextView's editor.
     */
    public void onDeleteKey();
}
