package me.syvovik.app.im.datatype;

/**
 * The raw answer of a REST call: the JSON text the server sent, with the packed cookie and tag of
 * the request.
 */
public class DTCommonRestCallResponse extends DTRestCallBase {

    public String responseData;

    @Override
    public String toString() {
        return "DTCommonRestCallResponse{" + "responseData=" + responseData + "}" + " " + super.toString();
    }
}
