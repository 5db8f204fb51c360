/*
 * A ViewPager that drops scrollTo calls while pagingEnabled is false. Scroll changes routed
 * through scrollTo stay blocked until setPagingEnabled(true).
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SliderableViewPager extends ViewPager {
	
	public boolean pagingEnabled = true;

	public SliderableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setPagingEnabled(boolean pagingEnabled) {  
		
        this.pagingEnabled = pagingEnabled;  
        
    }  
  
    @Override
    public void scrollTo(int x, int y) {  
    	
    	if (this.pagingEnabled) {  
    		
            super.scrollTo(x, y);  
            
        }  
    }
}
