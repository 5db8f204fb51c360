/*
 * Drawable that fills a rounded rectangle with a solid colour and a paint shadow layer. The
 * rectangle is inset from its bounds by the shadow offset so the shadow has room. The inset
 * rectangle is recomputed on each non-empty bounds change and drawn as is in draw.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import me.elrania.app.im.view.shadow.ShadowProperty;

public class ShadowDrawable extends Drawable {

	public ShadowProperty shadowProperty;
	public Paint paint;
	public RectF shadowRect;
	public RectF bounds = new RectF();

	public int shadowOffset;
	public int width;
	public int height;
	public float radiusX;
	public float radiusY;

	public ShadowDrawable(ShadowProperty sp, int color, float radiusX,
			float radiusY) {

		shadowProperty = sp;
		shadowOffset = sp.getShadowOffset();
		this.radiusX = radiusX;
		this.radiusY = radiusY;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setShadowLayer(sp.getShadowRadius(), sp.getShadowDx(),
				sp.getShadowDy(), sp.getShadowColor());

		// Empty until the first non-empty bounds arrive.
		shadowRect = new RectF();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(shadowRect, radiusX, radiusY, paint);
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		
		// Zero or negative sizes are ignored, keeping the previous rectangle.
		if (bounds.right - bounds.left <= 0 || bounds.bottom - bounds.top <= 0) {
			return;
		}
		
		this.bounds.left = bounds.left;
		this.bounds.right = bounds.right;
		this.bounds.top = bounds.top;
		this.bounds.bottom = bounds.bottom;

		width = (int) (this.bounds.right - this.bounds.left);
		height = (int) (this.bounds.bottom - this.bounds.top);

		// Relative to 0,0 rather than bounds.left and top; e.g. bounds 0,0,200,100 with offset 10
		// give 10,10,190,90.
		shadowRect = new RectF(shadowOffset, shadowOffset, width - shadowOffset, height - shadowOffset);

		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	public int getOpacity() {
		return 0;
	}

}
