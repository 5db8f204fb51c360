// Stand-in for the PubNative SDK's AdFormat.
package net.pubnative.library.model;

public enum AdFormat {
    NATIVE, IMAGE, VIDEO
}
