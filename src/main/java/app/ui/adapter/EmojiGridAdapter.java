/*
 * Grid adapter that shows emoji bitmaps for an array of ids, one ImageView per cell, with position
 * as the item id. Each new cell is CallConfig.mode / 8 wide and takes its height from
 * chat_emoji_item_height. Its vertical padding is 5 when CallConfig.ratio is above 1 and 2
 * otherwise.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.resources.AppResources.DimenIds;
import app.util.CallConfig;
import app.util.EmojiUtils;

public class EmojiGridAdapter  extends BaseAdapter {
	
	public int[] emojiIds = null;
	public Context context; 
	
	public EmojiGridAdapter(int[] emojiIds, Context context){
		this.context = context;
		this.emojiIds = emojiIds;
	}
	
	@Override
	public int getCount()
	{
		return emojiIds.length;
	}

	@Override
	public Object getItem(int pos)
	{
		return emojiIds[pos];
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View _view, ViewGroup parent) 
	{
		ImageView view;
		if (_view == null)
		{
			view = new ImageView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(CallConfig.mode / 8, (int)context.getResources().getDimension(DimenIds.chat_emoji_item_height));
			view.setLayoutParams(lp);
			if (CallConfig.ratio > 1) {
				view.setPadding(0, 5, 0, 5);
			} else {
				view.setPadding(0, 2, 0, 2);
			}
		}
		else
			view = (ImageView) _view;
		// The bitmap is set on every bind, including recycled cells, and the tag holds the cell's
		// position.
		view.setImageBitmap(EmojiUtils.getCachedBitmap(emojiIds[pos], context));
		view.setTag(pos);
		return view;
	}
}
