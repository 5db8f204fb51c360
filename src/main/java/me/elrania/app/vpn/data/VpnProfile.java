/*
 * Holds one VPN connection profile as a mutable bean: server, name, realm, credentials,
 * certificate and VpnType. It is sent between components as a Parcelable, and CREATOR rebuilds it,
 * so the reader must use the same field order as writeToParcel. clone gives a field-for-field copy
 * that can be edited without changing the original.
 */
package me.elrania.app.vpn.data;

import android.os.Parcel;
import android.os.Parcelable;

import lib.app.core.vpn.data.VpnProfileCreator;

public class VpnProfile implements Parcelable, Cloneable {
    public String server;
    public String name;
    public String realm;
    public String username;
    public String password;
    public String certificate;

    /**
     * Defaults to AD, but setType accepts null, which writeToParcel handles.
     */
    public VpnType type = VpnType.AD;

    public VpnType getType() {
        return this.type;
    }

    public void setType(VpnType vpnType) {
        this.type = vpnType;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String strIPAddress) {
        this.server = strIPAddress;
    }


    public String getUsername() {
        return this.username;
    }

    public void setUsername(String strLoginName) {
        this.username = strLoginName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String strPassword) {
        this.password = strPassword;
    }

    public String getCertificate() {
        return this.certificate;
    }

    public void setCertificate(String strCert) {
        this.certificate = strCert;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String strProfileName) {
        this.name = strProfileName;
    }

    public String getRealm() {
        return this.realm;
    }

    public void setRealm(String strRealm) {
        this.realm = strRealm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written as its ordinal, so the parcel depends on VpnType's declaration
        // order. A null type goes out as AD and comes back as AD, not null.
        if (type != null) {
            dest.writeInt(type.ordinal());
        } else {
            dest.writeInt(VpnType.AD.ordinal());
        }
        // Order is type, name, server, username, password, realm, certificate; changing it breaks
        // whatever reads the parcel.
        dest.writeString(name);
        dest.writeString(server);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(realm);
        dest.writeString(certificate);
    }

    @Override
    public String toString() {
        // Returns only the name, which is null until setName is called.
        return name;
    }

    @Override
    public VpnProfile clone() {
        try {
            return (VpnProfile) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(); // will never happen
        }
    }

    public static final Parcelable.Creator<VpnProfile> CREATOR = new VpnProfileCreator();

}
