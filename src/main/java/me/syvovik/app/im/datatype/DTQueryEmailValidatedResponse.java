package me.syvovik.app.im.datatype;

/**
 * Whether the user's e-mail address was validated, with the confirmation code.
 */
public class DTQueryEmailValidatedResponse extends DTRestCallBase {

    public String confirmCode;

    @Override
    public String toString() {
        return "DTQueryEmailValidatedResponse{" + "confirmCode=" + confirmCode
                + "}" + " " + super.toString();
    }
}
