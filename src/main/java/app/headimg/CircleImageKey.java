/*
 * Keys a circular head image by the user's head-image version, portrait name and category;
 * toString, the cache key, omits category.
 */
package app.headimg;

import me.elrania.app.im.headimg.HeadImgMgr;

public class CircleImageKey {
	public int headImgId;
	public int category;
	public String name;
	
	public CircleImageKey(long userId, String portraitName, int category) {
		headImgId = HeadImgMgr.getHeadImgVersion(userId);
		
		this.category = category;
		this.name = portraitName;
	}
	
	@Override
	public String toString() {
		return headImgId + name;
	}
}
