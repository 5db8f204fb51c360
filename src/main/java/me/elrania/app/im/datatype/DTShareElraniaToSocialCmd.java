/*
 * Request set once through the constructor, with the share type, the social id and the share data
 * taken in that order.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTShareElraniaToSocialCmd extends DTRestCallBase {

    public int shareType;
    public String socialId;
    public String shareData;

    public DTShareElraniaToSocialCmd(int shareT, String socialUserI, String shareDat) {
        shareType = shareT;
        socialId = socialUserI;
        shareData = shareDat;
    }
}
