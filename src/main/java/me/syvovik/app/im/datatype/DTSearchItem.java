package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * What a user search looks for: the key and how to match it.
 */
public class DTSearchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String searchKey;
    public int searchType;

    @Override
    public String toString() {
        return "DTSearchItem{" + "searchKey=" + searchKey + ", searchType=" + searchType + "}";
    }
}
