package client.app.core.lib.privatephone;

import app.galderia.GaldeRiaDataManager;

import java.util.ArrayList;

import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * Questions about the user's private phone numbers, answered from the list GaldeRiaDataManager
 * keeps.
 */
public class PrivatePhoneManager {
    private static final PrivatePhoneManager instance = new PrivatePhoneManager();

    public static PrivatePhoneManager getInstance() {
        return instance;
    }

    public boolean hasGaldeRiaNumber() {
        return GaldeRiaDataManager.getInstance().getLocalListSize() > 0;
    }

    /**
     * The user's first number in list order, or null without one.
     */
    public GaldeRiaItemOfMine getGaldeRia() {
        ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getSortedLocalList();
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public GaldeRiaItemOfMine findByPhoneNumber(String phoneNumber) {
        return GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
    }

    /**
     * The first of the user's numbers in that country, or null.
     */
    public GaldeRiaItemOfMine findByIsoCountryCode(String isoCountryCode) {
        if (isoCountryCode == null) {
            return null;
        }
        for (GaldeRiaItemOfMine item : GaldeRiaDataManager.getInstance().getLocalList()) {
            if (item.packageServiceId != null && isoCountryCode.equalsIgnoreCase(item.getIsoCountryCode())) {
                return item;
            }
        }
        return null;
    }
}
