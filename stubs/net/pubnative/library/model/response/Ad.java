// Stand-in for the PubNative SDK's Ad: the fields every served ad has.
package net.pubnative.library.model.response;

public class Ad {
    public String clickUrl;
    public String confirmationUrl;
}
