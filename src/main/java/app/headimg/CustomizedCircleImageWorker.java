/*
 * Image worker that turns a supplied Bitmap into a circular one through HeadImgMgr; any non-Bitmap
 * parameter is logged as a warning and gives null.
 */
package app.headimg;

import android.content.Context;
import android.graphics.Bitmap;

import app.image.ImageWorker;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

public class CustomizedCircleImageWorker extends ImageWorker {

	public CustomizedCircleImageWorker(Context ctx) {
		super(ctx);
	}

	@Override
	public Bitmap createImage(Object param) {
		if (param instanceof Bitmap) {
			return HeadImgMgr.getInstance().toCircleImage((Bitmap)param);
		} 
		TZLog.w("CustomizedCircleImageWorker", "wrong param: " + param);
		return null;
	}

}
