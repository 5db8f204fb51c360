/*
 * Image worker for default head images keyed by HeadImageKey: createImage asks HeadImgMgr to
 * render one, while getDrawable and isCached only look in the memory cache under the key's
 * version-and-size string.
 */
package app.headimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.image.ImageWorker;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class DefaultHeadImageWorker extends ImageWorker {

	public DefaultHeadImageWorker(Context ctx) {
		super(ctx);
	}

	@Override
	public Bitmap createImage(Object param) {
		if (param instanceof HeadImageKey) {
			HeadImageKey key = (HeadImageKey)param;
			return HeadImgMgr.getInstance().getDefaultHeadImage(key);
		} 
		TZLog.w("DefaultHeadImageWorker", "wrong param: " + param);
		return null;
	}

	public BitmapDrawable getDrawable(HeadImageKey key) {
		// Gives null when nothing is cached under the key; this method does not create the image.
		return getImageCache().getBitmapFromMemCache(String.valueOf(key));
	}

	public boolean isCached(HeadImageKey key) {
		return getImageCache().getBitmapFromMemCache(String.valueOf(key)) != null;
	}


}
