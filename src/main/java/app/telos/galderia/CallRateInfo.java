package app.telos.galderia;

/**
 * Event posted on the EventBus when something about the user's numbers or credits changed, so
 * open screens refresh. The type says what happened, for example 1 when the credits were
 * refreshed from the More tab, 2 when a number was changed (the new number is the description), 4
 * when a number order finished, 6 when the credits changed and 7 when the private numbers were
 * reloaded.
 */
public class CallRateInfo {
    public int type;
    public String description;
    /**
     * For type 5 (auto-renew switched on a number's settings): the new state of the switch.
     */
    public boolean loaded;

    public CallRateInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
