/*
 * Shows shared photo and file messages in a grid built on GenericListAdapter and lets the user
 * select several of them. bindView resets each recycled cell to placeholders, loads the thumbnail,
 * and shows a size label for some message types. A tap toggles the item in selectedMessages,
 * updates the tick and a dark overlay, and shows or hides the activity's bottom bar depending on
 * whether anything is selected. The bottom bar and its text are taken from the activity when the
 * adapter is built, so the activity's layout must be set first.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class PhotoMessageAdapter extends GenericListAdapter<DTMessage> {
	public Context context2;
	public LinearLayout bottomLayout;
	public TextView selectText;
	public Activity activity;
	/**
	 * Selection membership is tested with contains and remove, so it follows DTMessage equality;
	 * it survives rebinding and scrolling.
	 */
	public ArrayList<DTMessage> selectedMessages = new ArrayList<DTMessage>();

	public PhotoMessageAdapter(Activity activity,Context context, List<DTMessage> items, int layoutId) {
		super(context, items, layoutId);
		this.context2 = context;
		this.activity = activity;
		// Looked up at construction; if the activity's view is not set yet, these are null and the
		// bar updates in the click handler are skipped.
		this.bottomLayout = (LinearLayout)activity.findViewById(R.id.photo_load_bottom);
		this.selectText = (TextView)this.activity.findViewById(R.id.photo_load_settings_select);
	}

	@Override
	public void setItems(List<DTMessage> items) {
		super.setItems(items);
	}

	@Override
	public void bindView(BaseViewHolder holder, final DTMessage item) {
		// Placeholders are set first because the cell may be recycled from another message.
		holder.setImageResource(R.id.id_item_image_settings, R.drawable.pictures_no);
		holder.setImageResource(R.id.id_item_select_settings,R.drawable.picture_unselected);

		// Every item must be a DtSharingContentMessage; any other DTMessage makes this cast throw.
		DtSharingContentMessage sharingMessage = (DtSharingContentMessage)item;
		holder.setImageUrl(R.id.id_item_image_settings, sharingMessage.getSmallClipPath());

		final ImageView imageView = (ImageView)holder.findView(R.id.id_item_image_settings);
		final ImageView selectImage = (ImageView)holder.findView(R.id.id_item_select_settings);
		final TextView sizeText = (TextView)holder.findView(R.id.id_item_size_settings);
		
		int msg_type = sharingMessage.getMsgType();
		// Types 6, 19 and 92 show the big clip size, types 2, 17 and 91 hide the label, and any
		// other type leaves it as the recycled cell had it.
		switch (msg_type) {
		case 2:
			sizeText.setVisibility(View.GONE);
			break;
		case 17:
			sizeText.setVisibility(View.GONE);
			break;
		case 91:
			sizeText.setVisibility(View.GONE);
			break;
		case 6:
		case 19:
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(KeyboardUtil.formatFileSize(sharingMessage.getBigClipSize()));
			break;
		case 92:
			sizeText.setVisibility(View.VISIBLE);
			sizeText.setText(KeyboardUtil.formatFileSize(sharingMessage.getBigClipSize()));
			break;

		default:
			break;
		}
		
		// Cleared so that a recycled cell does not keep the overlay; it is reapplied below if this
		// item is selected.
		imageView.setColorFilter(null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedMessages.contains(item)) {
					selectedMessages.remove(item);
					selectImage.setImageResource(R.drawable.picture_unselected);
					imageView.setColorFilter(null);
				} else {
					selectedMessages.add(item);
					selectImage.setImageResource(R.drawable.pictures_selected);
					// #77000000 is black with partial alpha, which dims the selected image.
					imageView.setColorFilter(Color.parseColor("#77000000"));
				}

				// The bar is shown while at least one item is selected; when the last one is
				// removed it becomes invisible and its text is hidden.
				if (context2 != null && bottomLayout != null) {
					if (selectedMessages != null && selectedMessages.size() > 0) {
						bottomLayout.setVisibility(View.VISIBLE);
						selectText.setText(activity.getResources().getString(R.string.cancel));
						selectText.setVisibility(View.VISIBLE);
					} else {
						bottomLayout.setVisibility(View.INVISIBLE);
						selectText.setVisibility(View.GONE);
					}
				}
			}
		});

		// Restores the selected look on rebind, because the reset above always draws the
		// unselected state.
		if (selectedMessages.contains(item)) {
			selectImage.setImageResource(R.drawable.pictures_selected);
			imageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}

}
