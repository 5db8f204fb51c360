/*
 * Image worker that draws circular head images from CircleImageKey parameters through HeadImgMgr
 * and checks its own memory cache by the key's string form.
 */
package app.headimg;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.ImageWorker;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class CircleImageWorker extends ImageWorker {

	public CircleImageWorker(Context ctx) {
		super(ctx);
	}

	@Override
	public Bitmap createImage(Object param) {
		if (param instanceof CircleImageKey) {
			CircleImageKey key = (CircleImageKey)param;
			return HeadImgMgr.getInstance().getCircleImage(key.headImgId, key.name, key.category);
		} 
		TZLog.w("CircleImageWorker", "wrong param: " + param);
		// Any other parameter type is logged and yields no bitmap.
		return null;
	}

	public boolean isCached(CircleImageKey key) {
		// String.valueOf uses the key's toString, so keys with equal version and name but
		// different category share one entry.
		return getImageCache().getBitmapFromMemCache(String.valueOf(key)) != null;
	}
}
