/*
 * Full-screen pager over the image messages of the current chat, opened at the image whose path
 * arrives in the Path extra. setupViews filters ChatMessageManager's current messages down to
 * images in the kept states. It finds the start index by rebuilding each message's file path and
 * comparing it with that extra, then feeds the list to a ViewPagerAdapter. Page changes update the
 * position label and the manager's current viewing message. Tapping a page closes the screen with
 * a scale-out animation, and the save button passes the current page's large image to the gallery
 * saver.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.ChatMessageManager;
import app.resources.AnimationResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.ImageTools;
import app.util.FilePathUtil;

import java.util.ArrayList;

import me.elrania.app.im.adapter.ViewPagerAdapter;
import me.elrania.app.im.view.photo.MyViewPager;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class GalleryForPhoto extends DTActivity implements View.OnClickListener {
	public MyViewPager viewPager;
	public ViewPagerAdapter adapter;
	public ImageView saveButton;
	public TextView indexText;
	public TextView countText;
	public String imagePath;
	public ArrayList<DTMessage> messages = new ArrayList<>();
	public ViewPagerAdapter.ClickListener pageClickListener = new ViewPagerAdapter.ClickListener() {

		@Override
		public void onClick(View v) {
			GalleryForPhoto.this.finish();
			GalleryForPhoto.this.overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_out);
		}
	};

	/**
	 * Returns the conversation folder plus the big clip name for the page in view. It returns null
	 * when that name is null or empty, or when the position has no message.
	 */
	public String getCurrentImagePath() {
		String path = null;
		if (viewPager != null && viewPager.getCurrentItem() > -1) {
			try {
				DtSharingContentMessage message = (DtSharingContentMessage) messages.get(viewPager.getCurrentItem());
				if (message.getBigClipName() != null && !"".equals(message.getBigClipName())) {
					path = FilePathUtil.getConversationPath(message.getConversationUserId()) + message.getBigClipName();
				}
			} catch (IndexOutOfBoundsException e) {
				// no image at the current position
			}
		}
		return path;
	}

	/**
	 * Scans every message and keeps the last match, so with duplicate paths the later index wins.
	 * Returns -1 when nothing matches, including for a null path.
	 */
	public int findImageIndex(String path) {
		int size = messages.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			DtSharingContentMessage message = (DtSharingContentMessage) messages.get(i);
			if ((FilePathUtil.getConversationPath(message.getConversationUserId()) + message.getBigClipName()).equals(path)) {
				index = i;
			}
		}
		return index;
	}

	public void loadImageMessages() {
		messages.clear();
		messages.addAll(ChatMessageManager.getInstance().getCurrentChatMessages());
		// keep only image messages in a displayable state
		for (int i = 0; i < messages.size(); i++) {
			DTMessage message = messages.get(i);
			// Only types 2, 17 and 91 pass the type check, and of those only states 4, 7, 11 and 1
			// are kept.
			if (message.getMsgType() != 2 && message.getMsgType() != 17 && message.getMsgType() != 91) {
				messages.remove(i);
			} else {
				int msgState = message.getMsgState();
				if (msgState == 4 || msgState == 7 || msgState == 11 || msgState == 1) {
					continue;
				}
				messages.remove(i);
			}
			// Each removal is followed by i--, so the message that shifted into slot i is checked
			// next, while kept messages skip this through continue. For example, types [2, 5, 17],
			// all in kept states, end as [2, 17].
			i--;
		}
	}

	public void initViews() {
		indexText = (TextView) findViewById(IdRes.look_image_text_num);
		countText = (TextView) findViewById(IdRes.look_image_text_count);
		saveButton = (ImageView) findViewById(IdRes.look_image_save);
		viewPager = (MyViewPager) findViewById(IdRes.look_image_viewPager);
	}

	public void setupViews() {
		saveButton.setOnClickListener(this);
		loadImageMessages();
		int index = findImageIndex(imagePath);
		// An unmatched path opens the first image. With no messages the index stays -1, so both
		// labels read 0.
		if (index < 0 && !messages.isEmpty()) {
			index = 0;
		}
		indexText.setText(String.valueOf(index + 1));
		countText.setText(String.valueOf(messages.size()));
		adapter = new ViewPagerAdapter(this, messages);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				indexText.setText(String.valueOf(position + 1));
				// The listener is set after setCurrentItem, so the opening page is not reported
				// here. Only later page changes update the manager.
				DTMessage message = messages.get(position);
				ChatMessageManager.getInstance().setCurrentViewingMessage(message);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		adapter.setClickListener(pageClickListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.look_image_viewPager) {
			finish();
		} else if (id == IdRes.look_image_save) {
			String path = getCurrentImagePath();
			if (path != null) {
				ImageTools.saveImageToGalleryQuietly(path, this);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.messages_chat_look_image);
		// Without extras imagePath stays null, and setupViews then falls back to the first image.
		if (getIntent().getExtras() != null) {
			imagePath = getIntent().getStringExtra("Path");
		}
		initViews();
		setupViews();
	}
}
