package me.syvovik.app.im.datatype.message;

import me.elrania.app.im.datatype.message.DTGroupBaseMessage;

/**
 * Changes the bits of a group's flag that the mask selects.
 */
public class DTGroupUpdateFlagMessage extends DTGroupBaseMessage {

    private static final long serialVersionUID = 1L;

    private long mask;
    private long flag;

    public long getMask() {
        return mask;
    }

    public void setMask(long mask) {
        this.mask = mask;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "DTGroupUpdateFlagMessage{" + "mask=" + mask + ", flag=" + flag
                + "}" + " " + super.toString();
    }
}
