/*
 * Pages through a prepared list of views in a ViewPager. instantiateItem adds the view for a
 * position to the pager and returns that same view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes the view again.
 */
package me.elrania.app.im.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class MessageEmojiSlideAdapter extends PagerAdapter
{
    public ArrayList<View> views;
    
    /**
     * Leaves views null, so views must be assigned before the pager calls getCount.
     */
    public MessageEmojiSlideAdapter()
    {
    }

    public MessageEmojiSlideAdapter(ArrayList<View> views)
    {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount()
    {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

}
