/*
 * Renders a stroked white V in a custom View that reports its own size as size by size/2 pixels;
 * the size-taking constructor derives the midpoint, stroke width and paint that onDraw then
 * strokes along three points.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Draws a white downward-pointing chevron, size wide and size/2 tall. */
public class CheckView extends View {
    public int size;
    public int midX, midY;
    public float strokeWidth;
    public Paint paint;
    public Path path;
    public CheckView(Context context, int size){
        this(context);
        this.size = size;
        midX = size/2;
        midY = midX;
        strokeWidth = size/15.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        path = new Path();
    }
    public CheckView(Context context) {
        super(context);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ends sit one stroke width in from the sides and half a stroke down from the top, and
        // the tip sits half a stroke above midY; size 30 gives stroke 2 and points (2,1), (15,14),
        // (28,1).
        path.moveTo(strokeWidth, strokeWidth/2.0f);
        path.lineTo(midX, midY-strokeWidth/2.0f);
        path.lineTo(size-strokeWidth, strokeWidth/2.0f);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size/2);
    }
}
