package me.syvovik.app.im.datatype.message;

/**
 * Sends keypad tones to the gateway during a call.
 */
public class DtPstnCallDTMFMessage extends DtPstnCallCommonMessage {

    private static final long serialVersionUID = 1L;

    private String eventList;

    public String getEventList() {
        return eventList;
    }

    public void setEventList(String eventList) {
        this.eventList = eventList;
    }

    @Override
    public String toString() {
        return "DtPstnCallDTMFMessage{" + "eventList=" + eventList + "}" + " " + super.toString();
    }
}
