package me.syvovik.app.im.datatype;

/**
 * Whether the user has made a PSTN call.
 */
public class DTQueryHasMadeCallResponse extends DTRestCallBase {

    public boolean hasMadeCall;

    @Override
    public String toString() {
        return "DTQueryHasMadeCallResponse{" + "hasMadeCall=" + hasMadeCall + "}" + " " + super.toString();
    }
}
