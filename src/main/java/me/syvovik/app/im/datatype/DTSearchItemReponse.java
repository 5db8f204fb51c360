package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * One result of a user search: what was looked for and the user found.
 */
public class DTSearchItemReponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public DTSearchItem searchItem;
    public DTUserInfo searchedUser;

    @Override
    public String toString() {
        return "DTSearchItemReponse{" + "searchItem=" + searchItem + ", searchedUser=" + searchedUser + "}";
    }
}
