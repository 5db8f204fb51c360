/*
 * Shows one advertising offer, looked up through the "offer_id" intent extra, either as a
 * full-screen image or as an image with title, detail text and an optional credit reward. onCreate
 * picks the layout by whether the offer has detail text and records the choice in fullscreen. The
 * image-load listener reads that flag to close the screen when loading fails or is cancelled.
 * Clicks in both layouts go to openAdLink, which hands the offer to LorviLorManager or records the
 * click and opens a web screen, then finishes the activity.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.lorvilor.LorviLorManager;
import app.util.CallConfig;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.log.TZLog;

public class ADFullscreenImageActivity extends DTActivity {
	public ProgressBar progressBar;
	public DTLorviLorObject offer;
	/**
	 * Set in onCreate before either layout is built. It is true only when the offer has no detail
	 * text.
	 */
	public boolean fullscreen;
	
	public final void setBackgroundIfImageNarrow(ImageView iv) {
		Drawable img = iv.getDrawable();
		if (img == null) {
			return;
		}
		
		int w = img.getIntrinsicWidth(); // get actual width of image
		int dw = CallConfig.mode; // get activity width
		
		TZLog.d("ADFullScreen", "image Width: " + w + ", activity width: " + dw);
		// Only a strictly narrower image gets the black background. For example, an image 480 wide
		// against a width of 720 gets it, and one exactly 720 wide does not.
		if (w < dw) {
			// narrow image will be in center of the screen. set background to solid black color
			int color = this.getResources().getColor(ColorRes.black);
			iv.setBackgroundColor(color);
		}
	}
	
	public final void setDetailClickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAdLink();
			}
		});
	}
	
	public final void setupDetailLayout() {
		// ad title
		TextView tvTitle = (TextView) findViewById(IdRes.tv_title);
		tvTitle.setText(offer.getName());
		
		// ad image
		progressBar = (ProgressBar) findViewById(IdRes.progress);
		ImageView imgIv = (ImageView) findViewById(IdRes.iv_ad);
		// Passing false means the detail layout never gets the black background for a narrow
		// image.
		loadAdImage(imgIv, false);
		
		// ad body (click for action)
		TextView detailTv = (TextView) findViewById(IdRes.tv_detail);
		detailTv.setText(offer.getDetail());
		View detailLayout = findViewById(IdRes.ll_detail);
		setDetailClickListener(detailLayout);
		
		// ad reward
		String reward = offer.getReward();
		// The credits row is shown only when the reward parses as a positive integer. For example,
		// "50" shows it with 50 put into the string, while "0", "-5" or "abc" leave the row as the
		// layout defines it, and the parse error is ignored.
		if (reward != null && reward.length() > 0) {
			try {
				int rw = Integer.parseInt(reward);
				if (rw > 0) {
					View creditLayout = findViewById(IdRes.ll_credits);
					creditLayout.setVisibility(View.VISIBLE);
					TextView creditTv = (TextView) findViewById(IdRes.tv_credits);
					String credits = this.getString(StringIds.ad_get_credits, rw);
					creditTv.setText(credits);
				}
			} catch (NumberFormatException e) {
			}
		}
		
	}
	
	public final void setupFullscreenLayout() {
		// ad image (click for action)
		progressBar = (ProgressBar) findViewById(IdRes.progress);
		ImageView imgIv = (ImageView) findViewById(IdRes.iv_img);
		loadAdImage(imgIv, true);
		// The full-screen layout has no detail row, so the image itself is the click target.
		setDetailClickListener(imgIv);
	}

	public final void loadAdImage(final ImageView iv, final boolean setBgForNarrow) {
		String url = this.offer.getFullImageUrl();
		ImageLoader.getInstance().displayImage(url, iv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// In the detail layout a failed load leaves the screen open with its title and
				// text still shown.
				if (fullscreen) {
					ADFullscreenImageActivity.this.finish();
				}
				
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// findViewById returns null when the layout lacks the progress view, which this
				// check covers.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				
				if (setBgForNarrow) {
					// if image width less than phone width, set background to black in order to fix the image
					setBackgroundIfImageNarrow(iv);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (fullscreen) {
					ADFullscreenImageActivity.this.finish();
				}
			}
		});
	}
	
	public final void openAdLink() {
		// With no banner info list, the click neither opens nor records anything, but the activity
		// still finishes below.
		if (offer.getBannerInfoList() != null) {
			int linkType = offer.getLinkOpenType();
			TZLog.d("ADFullscreenImageActivity", "link open type=" + linkType);
			// Link type 0 is handled by LorviLorManager. Any other value records the click,
			// then opens the link action in WebFullscreenActivity under "extra_url".
			if (linkType == 0) {
				LorviLorManager.getInstance().openClickedOffer(this, offer);
			} else {
				LorviLorManager.getInstance().recordClickedOffer(offer);
				Intent i = new Intent(this, WebFullscreenActivity.class);
				i.putExtra("extra_url", offer.getLinkAction());
				startActivity(i);
			}
		}
		
		this.finish();
	}
	
	public void onClose(View v) {
		this.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String offerId = getIntent().getStringExtra("offer_id");
		this.offer = LorviLorManager.getInstance().findOfferById(offerId);
		
		// A missing or unknown id leaves offer null, so the activity closes before any content
		// view is set.
		if (this.offer == null) {
			this.finish();
			return;
		}
		
		String desc = offer.getDetail();
		// A null or empty detail text selects the full-screen image layout. Any other text selects
		// the detail layout.
		if (desc == null || desc.length() <= 0) {
			// full screen image
			setContentView(LayoutRes.activity_ad_img_fullscreen);
			this.fullscreen = true;
			setupFullscreenLayout();
		} else {
			// image display with text details
			setContentView(LayoutRes.activity_ad_img_detail);
			this.fullscreen = false;
			setupDetailLayout();
		}
		
		this.setTopBarBackground(ColorRes.transparent);
		this.onScreenReady();
	}
}
