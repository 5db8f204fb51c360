package me.syvovik.app.im.datatype;

/**
 * A REST call as sent over the wire: the api name, its query parameters and the user it is sent
 * for, with the packed cookie and tag of the request it was built from.
 */
public class DTCommonRestCallCmd extends DTRestCallBase {

    public String apiName;
    public String apiParams;
    public long userId;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getApiParams() {
        return apiParams;
    }

    public void setApiParams(String apiParams) {
        this.apiParams = apiParams;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "apiName=" + apiName + " apiParams=" + apiParams + " " + super.toString();
    }
}
