package lib.app.core.vpn.data;

import android.os.Parcel;
import android.os.Parcelable;

import me.elrania.app.vpn.data.VpnProfile;
import me.elrania.app.vpn.data.VpnType;

/**
 * Reads a VpnProfile back from a parcel in the order VpnProfile.writeToParcel writes it: type
 * ordinal, name, server, username, password, realm, certificate. An unknown ordinal reads as AD.
 */
public class VpnProfileCreator implements Parcelable.Creator<VpnProfile> {

    @Override
    public VpnProfile createFromParcel(Parcel in) {
        VpnProfile profile = new VpnProfile();
        int ordinal = in.readInt();
        VpnType[] types = VpnType.values();
        profile.setType(ordinal >= 0 && ordinal < types.length ? types[ordinal] : VpnType.AD);
        profile.setName(in.readString());
        profile.setServer(in.readString());
        profile.setUsername(in.readString());
        profile.setPassword(in.readString());
        profile.setRealm(in.readString());
        profile.setCertificate(in.readString());
        return profile;
    }

    @Override
    public VpnProfile[] newArray(int size) {
        return new VpnProfile[size];
    }
}
