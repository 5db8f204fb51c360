/*
 * Request whose type is set to 3 on construction. The constructor also calls AppInfo.getSubject
 * and does not use the result.
 */
package app.purchase.request;

import app.core.AppInfo;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class PlanTypeRequest extends DTRestCallBase {

    public int type;

    public PlanTypeRequest() {
        AppInfo.getInstance().getSubject();
        type = 3;
    }

    public int getType() {
        return type;
    }
}
