package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The results of a user search.
 */
public class DTSearchUserResponse extends DTRestCallBase {

    public ArrayList<DTSearchItemReponse> searchResult;

    @Override
    public String toString() {
        return "DTSearchUserResponse{" + "searchResult=" + searchResult + "}" + " " + super.toString();
    }
}
