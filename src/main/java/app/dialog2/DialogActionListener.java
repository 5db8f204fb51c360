package app.dialog2;

/**
 * A common interface for dialog. which will be the action listener of the Dialog.
 */
public interface DialogActionListener {
    /**
     * One callback per dialog action, from primary through quaternary.
     */
    public void onPrimaryAction();
    
    public void onSecondaryAction();
    
    public void onTertiaryAction();
    
    public void onQuaternaryAction();
}
