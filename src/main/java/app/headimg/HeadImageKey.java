/*
 * Keys a default head image by the user's head-image version, read at construction, and size;
 * toString omits the user id.
 */
package app.headimg;

import me.elrania.app.im.headimg.HeadImgMgr;

public class HeadImageKey {
	public boolean bigImage;
	public long userId;
	public int imageVersion;

	public HeadImageKey(boolean isbig, long uid) {
		bigImage = isbig;
		userId = uid;
		imageVersion = HeadImgMgr.getHeadImgVersion(userId);
	}
	
	@Override
	public String toString() {
		return imageVersion + "-" + bigImage;
	}
}
