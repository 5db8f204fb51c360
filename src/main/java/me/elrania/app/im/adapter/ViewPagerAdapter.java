/*
 * Shows message images as pages of a ViewPager and forwards taps on them to a ClickListener. Each
 * page is a new ImageView with an ImageTapHelper whose listener calls clickListener if one is set.
 * Its bitmap comes from BitmapCache, using the user path prefix plus the message's big clip name.
 * A placeholder drawable is used when storage is unmounted, no name is set or nothing loads. The
 * page view itself is the key that destroyItem removes and isViewFromObject compares.
 */
package me.elrania.app.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.imagecache.BitmapCache;
import app.util.AppStorage;
import app.util.KeyboardUtil;
import app.ui.guide.gesture.ImageTapHelper;
import app.resources.DrawableRes;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class ViewPagerAdapter extends PagerAdapter {
	
	// The context 
	public Context context = null;
	
	public ArrayList<DTMessage> messages = new ArrayList<DTMessage>(); 
	
	public ClickListener clickListener;
	
	public ViewPagerAdapter(Context c,ArrayList<DTMessage> filelist)
	{
		context = c;
		setListData(filelist);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = new ImageView(context);
		ImageTapHelper tapHelper = new ImageTapHelper(imageView);
		tapHelper.setOnTapListener(this.tapListener);
		DTMessage m = messages.get(position);
		Bitmap bm = null ;
		// When storage is mounted every message must be a DtSharingContentMessage, because of the
		// cast below. The empty-name check avoids building a path from the prefix alone.
		if (AppStorage.isStorageMounted()){
			DtSharingContentMessage message = (DtSharingContentMessage)m;
			if (message.getBigClipName() != null && !"".equals(message.getBigClipName()))
			{
				String path = KeyboardUtil.getUserPathPrefix(message.getConversationUserId()) + message.getBigClipName();
				bm = BitmapCache.getInstance().getBitmapForPath(path, 0, 0, false);
			}
		}
		if(bm!=null){
			imageView.setImageBitmap(bm);
		}else{
			imageView.setImageDrawable(context.getResources().getDrawable(DrawableRes.img_pic));
		}
		
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		return container ==((View) object);
	}
	
	
	/**
	 * Clears before copying, so a failing addAll, as for a null list, leaves no messages and only
	 * logs an analytics event.
	 */
	public void setListData(ArrayList<DTMessage> list) {
    	try {
        	messages.clear();
            this.messages.addAll(list);
    	} catch (Exception ex) {
    		AnalyticsLogger.getInstance().logBooleanEvent("GalleryImageAdapter...setListData...Exception ...Thread id ="+Thread.currentThread().getId(), false);
    	}
	}
	
	 /**
	  * The tap coordinates are ignored; only the tapped view is passed on.
	  */
	 public ImageTapHelper.TapListener tapListener = new ImageTapHelper.TapListener() {
         @Override
         public void onTap(View imageView, final float x, final float y) {
				 if (clickListener != null) {
					 clickListener.onClick(imageView);
				 }
         }
     };
     
     public void setClickListener(ClickListener l) {
    	 clickListener = l;
     }
     
     public interface ClickListener {
         void onClick(View v);
     }
}
