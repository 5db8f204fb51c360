package me.elrania.app.im.datatype;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.elrania.app.im.lorvilor.DTLorviLorObject;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTClaimMissingCreditCmd extends DTRestCallBase {
    public String jsonRep;

    /**
     * The offer as JSON, without its underscore-prefixed (local) fields.
     */
    public static String toJsonRep(DTLorviLorObject offer) {
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new DTLorviLorObject.UnderscoreFieldExclusionStrategy())
                .create();
        return gson.toJson(offer);
    }
}
