/*
 * Mutable container for one DTGetElraniaProductListResponse, which starts null until set.
 */
package app.data.setting;

import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;

public class ProductListHolder {

    /**
     * Public, so callers may read or replace it directly instead of through the accessors.
     */
    public DTGetElraniaProductListResponse response;

    public DTGetElraniaProductListResponse getResponse() {
        return response;
    }

    public void setResponse(DTGetElraniaProductListResponse response) {
        this.response = response;
    }
}
