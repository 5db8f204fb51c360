/*
 * Wraps a list of FavoriteMessage objects passed in at construction.
 */
package app.data.setting;

import java.util.ArrayList;

import me.elrania.app.im.datatype.FavoriteMessage;

public class FavoriteList {

    public ArrayList<FavoriteMessage> favorites;

    public FavoriteList(ArrayList<FavoriteMessage> list) {

        // Stores the caller's list object itself, so changes through either reference are visible
        // through both.
        this.favorites = list;
    }
}
