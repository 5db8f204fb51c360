/*
 * Replaces ImageView's own drawing with a width-fit rendering: onDraw paints the drawable into an
 * offscreen bitmap the size of the view, stretched to the full view width with its height
 * following the aspect ratio, then draws that bitmap at the top-left corner.
 */
package me.elrania.app.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageview extends ImageView {
	public ScaleImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable drawable = this.getDrawable();
        int height = drawable != null ? drawable.getIntrinsicHeight() : 0;
        int width = drawable != null ? drawable.getIntrinsicWidth() : 0;
        
        String heightMessage = "height is --->"+height;
        String widthMessage = "width is ---->"+width;
    }

    public ScaleImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    // Draws the drawable scaled to the view's width, keeping its aspect ratio.
    private Bitmap getBitmap(){
        Drawable drawable = this.getDrawable();
        // The bitmap matches the view's size, so any area the drawable does not cover stays
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int rate = this.getWidth()/drawable.getIntrinsicWidth();
        // Integer arithmetic, for example a 100x50 drawable in a 300-wide view gets bounds
        // 0,0,300,150; a scaled height above the view's height is cut off by the bitmap.
        drawable.setBounds(0, 0, this.getWidth(), this.getWidth()*drawable.getIntrinsicHeight()/drawable.getIntrinsicWidth());
        drawable.draw(canvas);
        return bitmap;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if (this.getDrawable() != null) {
            // super.onDraw is never called, so ImageView's usual scaling does not apply, and a new
            // bitmap is built on every draw.
            canvas.drawBitmap(getBitmap(), 0, 0, new Paint());
        }
    }
}
