package app.shadow;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import me.elrania.app.im.view.shadow.ShadowProperty;

/**
 * Gives a view a ShadowDrawable background. The view is padded by the shadow offset so its content
 * stays inside the drawn shape.
 */
public class ShadowBinder {
	
	//our view
    public View view;
    //our shape drawable
    public ShadowDrawable drawable;
    //src_radius_in_pixel : shadow radius , dx_in_pixel : shadow offset in x-axis , dy_in_pixel : shadow offset in y-axis , color : shadow color
    public ShadowProperty shadowProperty;
    //shapes radius 
    public float cornerRadiusX, cornerRadiusY;
    //shape background color
    public int color;

    /**
     * Stores the parameters and applies the shadow to the target view.
     *
     * @param sProp
     * @param targetView
     * @param bgColor
     * @param cornerRadiusX
     * @param cornerRadiusY
     */
    public ShadowBinder(ShadowProperty sProp, View targetView, int bgColor, float cornerRadiusX, float cornerRadiusY){
        this.shadowProperty = sProp;
        this.view = targetView;
        this.color = bgColor;
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
        // apply() runs inside the constructor, so every field must be assigned before it. Each
        // further apply() call adds the offset to the padding again.
        apply();
    }

    /**
     * A getter for the view
     * @return the actual view we decorate inside our {@link ShadowBinder}
     */
    public static View getView(ShadowBinder binderInstance){
        return binderInstance.view;
    }

    /**
     * A getter for the {@link ShadowDrawable}
     * @return the drawable inside our {@link ShadowBinder}
     */
    public static ShadowDrawable getDrawable(ShadowBinder binderInstance){
        return binderInstance.drawable;
    }

    /**
     * Creates a binder with a white background color.
     *
     * @param sProp
     * @param targetView
     * @param cornerRadiusX
     * @param cornerRadiusY
     *
     * @return the newly created ShadowBinder
     */
    public static ShadowBinder create(ShadowProperty sProp, View targetView, float cornerRadiusX, float cornerRadiusY ){
        // Uses a white shape color. The returned binder has already been applied to the view.
        final ShadowBinder sdb = new ShadowBinder(sProp, targetView, Color.WHITE, cornerRadiusX, cornerRadiusY);
        return sdb;
    }

    /**
     * Pads the view, creates the drawable and sets it as the view's background.
     */
    public final void apply(){
        //software layer, so the paint's shadow layer is drawn
        if(Build.VERSION.SDK_INT > 11)
            this.view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //shadow offset in pixels
        final int tempShadowOffset = shadowProperty.getShadowOffset();
        //padding view directly
        this.view.setPadding(view.getPaddingLeft() + tempShadowOffset,
                view.getPaddingTop() + tempShadowOffset, view.getPaddingRight() + tempShadowOffset,
                view.getPaddingBottom() + tempShadowOffset);

        //instanciate shape drawable with our parameters
        drawable = new ShadowDrawable(this.shadowProperty, this.color, cornerRadiusX, cornerRadiusY);

		//set the drawable's bounds once the view has been laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    	
                    	// The measured size is only known after layout. Bounds start at 0,0
                    	// because ShadowDrawable insets in local coordinates.
                    	getDrawable(ShadowBinder.this).setBounds(0,0,getView(ShadowBinder.this).getMeasuredWidth(), getView(ShadowBinder.this).getMeasuredHeight());

                        // The listener removes itself after the first layout, so later size
                        // changes do not reach the drawable. removeGlobalOnLayoutListener is the
                        // name of the same call before API 16.
                        if(Build.VERSION.SDK_INT >= 16)
                            getView(ShadowBinder.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else 
                        	getView(ShadowBinder.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        //another compatibility method decision
        if(Build.VERSION.SDK_INT < 16)
            view.setBackgroundDrawable(drawable);
        else
            view.setBackground(drawable);
    }
   
}
