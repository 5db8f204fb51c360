package app.ui.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.AppResources.DrawableRes;
import app.AppResources.IdRes;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.SharingMessageManager;
import app.core.DownloaderMgr;
import app.core.UploaderManager;
import app.group.S3GroupMessageManager;
import app.imagecache.BitmapCache;
import i.a.a.a.sms.SmsMessageRouter;
import app.transfer.MessageUploader;
import app.util.AppStorage;
import app.util.ChatImageSizes;
import app.util.DrawableUtil;
import app.util.KeyboardUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatListAdapter extends BaseAdapter {
	public Resources resources;

	public class ViewHolder {
		public LinearLayout rootLayout;
		public int viewType;
		public LinearLayout bubbleLayout;
		public ImageView avatar;
		public TextView dateText;
		public TextView titleText;
		public LinearLayout contentLayout2;
		public RadioButton selectRadio;
		public ImageView avatarImage2;
		public LinearLayout bossPushContainer;
		public TextView durationText;
		public TextView bodyText;
		public TextView userNameText;
		public ImageView failIcon;
		public LinearLayout progressLayout;
		public ProgressBar progressBar;
		public LinearLayout contentLayout;
		public ToggleButton toggleButton;
		public ImageView statusImage;
		public TextView readTimeText;
		public Button actionButton;
		public ImageView voiceIcon;
		public ImageView fileIcon;
		public LinearLayout footerLayout;
		public TextView contentText;
		public View divider;
		public ImageView avatarImage;
		public View divider2;
		public TextView nameText;
		public TextView timeText;
		public TextView subtitleText;
		public ViewGroup contentContainer;
		public LinearLayout actionLayout;
		public TextView offlineTimeText;
		public ImageView bossPushImage;
		public TextView statusText;

		public ViewHolder() {}
	}

	public Set<Integer> selectedIds = null;

	public ArrayList<DTMessage> messages = new ArrayList<DTMessage>();

	public int countFilteredMessages() {
		int i= 0;
		int count = messages.size();
		// a leading message of type 1048589 or 1048590 is not counted
		if (count > 0) {
			if (messages.get(0).getMsgType() == 1048589 || messages.get(0).getMsgType() == 1048590) {
				i = 1;
			}
		}

		// get real list need show.
		for (; i<count; ++i) {
			DTMessage msg = messages.get(i);

			if (isSpecialMessage(msg) == false) {
				// Indices go into a Set, so repeated calls do not add duplicates, but entries from
				// earlier calls remain and are counted. selectedIds must be set before calling.
				selectedIds.add(i);
			}
		}

		return selectedIds.size();
	}

	public void bindChatItem(View view, DTMessage message, ViewHolder holder, int position) {
		if (view == null) {
			return;
		}
		// A null holder is taken from the view tag, and the progress views are hidden on every
		// such bind.
		if (holder == null) {
			holder = (ViewHolder) view.getTag();
			holder.contentLayout2 = (LinearLayout) view.findViewById(IdRes.chatting_content_layout);
			// update warning...
			if (holder.progressLayout == null) {
				holder.progressLayout = (LinearLayout) view.findViewById(IdRes.cancel_warning_Button);
			}
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar == null) {
				holder.progressBar = (ProgressBar) view.findViewById(IdRes.chatting_progressBar);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		}

		centerLayout(holder.contentLayout2);

		updateReadStatus(holder, message);

		if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && message.isGroupChat()) {
			holder.userNameText = (TextView) view.findViewById(IdRes.chatting_user_tv);
			bindNameClickListener(holder.userNameText, message);
		}

		// default image
		final RelativeLayout ri = (RelativeLayout)view.findViewById(IdRes.chat_img_image);

		// The default background has rounded corners of 5 dp, e.g. 10 px at density 2.0.
		final Bitmap bmi = ((BitmapDrawable)resources.getDrawable(DrawableRes.img_pic)).getBitmap();
		final float roundPx = 5 * resources.getDisplayMetrics().density;
		final Bitmap defBitmap = DrawableUtil.getRoundedBitmap(bmi, roundPx);

		DrawableUtil.setBackground(ri, new BitmapDrawable(resources, defBitmap));

		final ImageView blackTransparent = (ImageView)view.findViewById(IdRes.chat_img_black_transparent);
		final ImageView cancelImage = (ImageView)view.findViewById(IdRes.img_ing_cancelImg);
		final ProgressBar uploadProgress = (ProgressBar)view.findViewById(IdRes.img_ing_progressBar);
		final TextView sizeText = (TextView)view.findViewById(IdRes.tv_img_size);

		// Any exception in the binding below is logged and ends it, including the cast at 168 when
		// the message is not a DtSharingContentMessage; views already changed keep that state.
		try {
			// Without storage, progress is cleared and the method returns before the cast or any
			// file access.
			if (!AppStorage.isAvailable()) {
				resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
				bindStorageUnavailable(holder);
				return;
			}

			DtSharingContentMessage dtSharingContentMessage = (DtSharingContentMessage)message;

			// The size stays 0x0 when the content is empty or parsing fails. Then the last branch
			// below renders at the maximum width and 1.5 times that height, e.g. a 200 max width
			// gives 200x300.
			int photoW = 0, photoH = 0;
			int layoutWidth = 0;
			int layoutHeight = 0;
			LinearLayout.LayoutParams contentParams = null;
			// update image layout size, and set content
			if (!"".equals(dtSharingContentMessage.getContent()) && dtSharingContentMessage.getContent() != null) {
				String content = dtSharingContentMessage.getContent();
				TZLog.d("MessageChatListAdapter", "Image...content=" + content);
				// Type 91 content is JSON with "sw", "sh" and "size". Other types use
				// "#"-separated fields with width at index 1 and height at 2, and fall back to
				// JSON when there are fewer than three fields.
				if (dtSharingContentMessage.getMsgType() == 91) {
					JSONObject o = null;
					try {
						o = new JSONObject(content);
						photoW = o.getInt("sw");
						photoH = o.getInt("sh");
						// If "size" is missing, the exception comes after "sw" and "sh" are read,
						// so the width and height are kept but the big clip size is not set.
						dtSharingContentMessage.setBigClipSize(o.getInt("size"));
					} catch (JSONException e) {
						TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
					}
				} else {
					String contentItems[] = content.split("#");
					if (contentItems.length > 2) {
						photoW = (int)(Double.parseDouble(contentItems[1]));
						photoH = (int)(Double.parseDouble(contentItems[2]));
					} else {
						JSONObject o = null;
						try {
							o = new JSONObject(content);
							photoW = o.getInt("sw");
							photoH = o.getInt("sh");
							dtSharingContentMessage.setBigClipSize(o.getInt("size"));
						} catch (JSONException e) {
							TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
						}
					}
				}
				final int mMaxImgWidth = ChatImageSizes.chatPhotoImgWidth;
				final int mMaxImgHeight = ChatImageSizes.chatPhotoMaxHeight;
				int renderedImgWidth;
				int renderedImgHeight;
				// A square photo takes the else branch. Example with max 200x300: a 1000x1000
				// photo is scaled to 300 high and 300 wide, then rescaled by width to 200x200.
				if (photoW > photoH) {
					if (photoW > mMaxImgWidth) {
						renderedImgWidth = mMaxImgWidth;
						// Landscape wider than the limit is scaled by width, e.g. 400x300 with max
						// width 200 gives 200x150.
						renderedImgHeight = (int)((float)mMaxImgWidth / photoW * photoH);
					} else {
						renderedImgWidth = photoW;
						renderedImgHeight = photoH;
					}
				} else {
					if (photoH > mMaxImgHeight) {
						renderedImgHeight = mMaxImgHeight;
						renderedImgWidth = (int) (mMaxImgHeight / (float)photoH * photoW);
						// Scaling to the maximum height can still leave the image too wide, so it
						// is scaled again by width.
						if (renderedImgWidth > mMaxImgWidth) {
							renderedImgWidth = mMaxImgWidth;
							renderedImgHeight = (int)(mMaxImgWidth / (float)photoW * photoH);
						}
					} else {
						if (photoW > mMaxImgWidth) {
							renderedImgWidth = mMaxImgWidth;
							renderedImgHeight = (int)((float)mMaxImgWidth / photoW * photoH);
						} else {
							// A portrait photo that fits is not drawn at its own size but at max
							// width by 1.5 times max width.
							renderedImgWidth = mMaxImgWidth;
							renderedImgHeight = (int)((mMaxImgWidth) * 1.5);
						}
					}
				}
				// layout size: the rendered size within the limits, otherwise the maximum
				layoutWidth = mMaxImgWidth;
				layoutHeight = mMaxImgHeight;
				if (renderedImgWidth <= mMaxImgWidth) {
					// mMaxImgWidth is chatPhotoImgWidth, so both branches end with that width.
					if (renderedImgWidth < ChatImageSizes.chatPhotoImgWidth) {
						layoutWidth = ChatImageSizes.chatPhotoImgWidth;
					} else {
						layoutWidth = renderedImgWidth;
					}
				}
				// Height is kept within chatImgMinHeight and mMaxImgHeight; anything taller keeps
				// the maximum set above.
				if (renderedImgHeight <= mMaxImgHeight) {
					if (renderedImgHeight < ChatImageSizes.chatImgMinHeight) {
						layoutHeight = ChatImageSizes.chatImgMinHeight;
					} else {
						layoutHeight = renderedImgHeight;
					}
				}
				TZLog.d("MessageChatListAdapter", "image layout width = " + layoutWidth + ", height = " + layoutHeight);
				TZLog.d("MessageChatListAdapter", "image width = " + photoW + ", height = " + photoH);
				contentParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
				contentParams.gravity = Gravity.CENTER;
				ri.setLayoutParams(contentParams);
				ri.setPadding(0, 0, 0, 0);
			}

			TZLog.d("MessageChatListAdapter", "small clip path + " + dtSharingContentMessage.getSmallClipPath() + " big clip path = " + dtSharingContentMessage.getBigClipPath());

			Bitmap bitmap = null;
			long fileSize = 0;
			// load the small clip
			if (null != dtSharingContentMessage.getSmallClipName() && !"".equals(dtSharingContentMessage.getSmallClipName())) {
				StringBuilder mapFileName = new StringBuilder();
				mapFileName.append(KeyboardUtil.getConversationDir(dtSharingContentMessage.getConversationUserId()));
				mapFileName.append(dtSharingContentMessage.getSmallClipName());
				File file = new File(mapFileName.toString());
				// File.length() returns 0 for a file that does not exist, so a missing clip counts
				// as incomplete.
				fileSize = file.length();

				// with a known small clip size, decode only once the file is complete
				if (0 != dtSharingContentMessage.getSmallClipSize()) {
					if (fileSize >= dtSharingContentMessage.getSmallClipSize()) {
						// Decodes to the layout size, which is 0x0 when the content gave no size.
						bitmap = BitmapCache.getInstance().loadBitmap(mapFileName.toString(), layoutWidth, layoutHeight, true);
					}
				} else {
					bitmap = BitmapCache.getInstance().loadBitmap(mapFileName.toString(), layoutWidth, layoutHeight, true);
				}

				// Without a bitmap, a square of chatPhotoImgWidth replaces the size computed from
				// the content.
				if (bitmap == null) {
					LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(ChatImageSizes.chatPhotoImgWidth, ChatImageSizes.chatPhotoImgWidth);
					tmpParams.gravity = Gravity.CENTER_VERTICAL;
					ri.setLayoutParams(tmpParams);
					ri.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					if (null != bitmap) {
						TZLog.d("MessageChatListAdapter", "bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
					}
				}
			} else {
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(ChatImageSizes.chatPhotoImgWidth, ChatImageSizes.chatPhotoImgWidth);
				tmpParams.gravity = Gravity.CENTER_VERTICAL;
				ri.setLayoutParams(tmpParams);
				ri.setGravity(Gravity.CENTER_VERTICAL);
			}

			refreshMissingFileState(dtSharingContentMessage);

			TZLog.d("MessageChatListAdapter", "msg status = " + dtSharingContentMessage.getMsgState() + ", bitmap = " + bitmap);
			// Only when the content gave no size is the container sized to the decoded bitmap, and
			// only once the file is complete.
			if (contentParams == null && bitmap != null && fileSize >= dtSharingContentMessage.getSmallClipSize()) {
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				tmpParams.gravity = Gravity.CENTER;
				ri.setLayoutParams(tmpParams);
			}

			final String messageKey = ChatManager.messageKey(message);
			final int msgState = dtSharingContentMessage.getMsgState();

			switch(msgState) {
				case 1:
					if (17 == dtSharingContentMessage.getMsgType()) {
						// isSending, isDownloading and the uploader lookup keep repeated binds of
						// the same row from starting a second transfer. Group type 7 sends without
						// such a check.
						if (!SmsMessageRouter.isSending((DTSmsMmsMessage)dtSharingContentMessage)) {
							SmsMessageRouter.send((DTSmsMmsMessage)dtSharingContentMessage);
						}
					} else if (91 == dtSharingContentMessage.getMsgType()) {
						if (dtSharingContentMessage.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().send(dtSharingContentMessage);
						} else if (!SharingMessageManager.getInstance().isSending(dtSharingContentMessage)) {
							SharingMessageManager.getInstance().send(dtSharingContentMessage);
						}
					} else {
						MessageUploader uploader = (MessageUploader) UploaderManager.uploaders.get(messageKey);

						if (uploader == null) {
							UploaderManager.getInstance().upload(dtSharingContentMessage);
						}
					}

					bindSendingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					holder.bubbleLayout.setClickable(true);
					break;
				case 2:
				case 3:
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					bindCancelWarning(holder, message);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 4:
					// State 4 forces progress to 100 before the overlay is drawn.
					dtSharingContentMessage.setProgressImg(100);
					bindSendingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 5:
				case 9:
				case 10:
					holder.bubbleLayout.setClickable(true);
					bindCancelWarning(holder, message);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 7:
				case 11:
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 8:
					if (17 == dtSharingContentMessage.getMsgType()) {
						SmsMessageRouter.download((DTSmsMmsMessage)dtSharingContentMessage);
					} else if (91 == dtSharingContentMessage.getMsgType()) {
						SharingMessageManager.getInstance().download(dtSharingContentMessage);
					} else {
						if (!DownloaderMgr.getInstance().isDownloading(dtSharingContentMessage)) {
							DownloaderMgr.getInstance().download(dtSharingContentMessage);
						}
					}
					bindSendingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					// While downloading, the bubble takes no clicks or long clicks.
					holder.bubbleLayout.setClickable(false);
					holder.bubbleLayout.setLongClickable(false);
					break;
				case 15:
				case 16:
					if (holder.readTimeText != null) {
						holder.readTimeText.setVisibility(View.GONE);
					}
					if (holder.avatarImage2 != null) {
						holder.avatarImage2.setVisibility(View.GONE);
					}
					if (holder.bossPushContainer != null) {
						holder.bossPushContainer.setVisibility(View.GONE);
					}
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				default:
					break;
			}

			rebindContentClickListener(holder.bubbleLayout, message, position);

			// Same condition as at 301. When it fails, the rounded default background set at 154
			// stays.
			if (bitmap != null && fileSize >= dtSharingContentMessage.getSmallClipSize()) {
				DrawableUtil.setBackground(ri, new BitmapDrawable(bitmap));
			} else {
				TZLog.i("MessageChatListAdapter", "Image...bitmap == null");
			}

			// Runs after the state switch so that selection and read status apply on top of the
			// clickability set there.
			markSelectedForMode(msgState, holder);
			updateReadStatus2(dtSharingContentMessage, holder);

			bindImageTouchListener(msgState, holder, blackTransparent, cancelImage, uploadProgress, sizeText, message, position);

		} catch (Exception e) {
			TZLog.e("MessageChatListAdapter", " Exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
		}
	}

}
