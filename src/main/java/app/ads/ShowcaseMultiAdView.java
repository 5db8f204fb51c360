/*
 * Rotates a list of PubNative native ads through one inflated row view, showing one ad at a time.
 * setAds takes the list, drops ads whose store id was already clicked, and binds the first ad.
 * Each isLoaded call, which onTimer also triggers, advances currentIndex round-robin and rebinds.
 * When the row is more than half visible, a confirmation task is posted a second later and an
 * impression is saved. A click opens the ad's URL and records the click; if the ad has a store id,
 * it is also removed from the list. StubModel is posted when no ads remain, and rotation resumes
 * after 500 ms.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.UploadAdDataManager;
import app.data.setting.IndexHolder;
import app.data.setting.StubModel;
import app.resources.AppResources;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import net.pubnative.library.model.holder.NativeAdHolder;
import net.pubnative.library.model.response.Ad;
import net.pubnative.library.model.response.NativeAd;
import net.pubnative.library.task.SendConfirmationTask;
import net.pubnative.library.util.ImageFetcher;
import net.pubnative.library.util.ViewUtil;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.util.L;
import org.droidparts.util.Strings;
import org.droidparts.util.ui.ViewUtils;

public class ShowcaseMultiAdView extends AdTimerBase {
	
	public View rowView;
	public ImageView iconView;
	public TextView titleView;
	public TextView descriptionView;
	public TextView downloadView;
	/**
	 * Shared list mutated by clicks and by removeClickedAds; adCount is kept equal to its size
	 * after each removal.
	 */
	public ArrayList<Ad>ads;

	public Context context;
    public ImageFetcher imageFetcher;
	public int currentIndex;
	public int adCount;
	/**
	 * The ad currently bound to the row; isSameStore compares candidates against it.
	 */
	public net.pubnative.library.model.response.Ad currentAd;
	public NativeAdHolder currentHolder;
	
	   /**
	    * Only logs the outcome of the confirmation request; nothing is retried.
	    */
	   public final AsyncTaskResultListener<HTTPResponse> confirmationListener = new AsyncTaskResultListener<HTTPResponse>() {

	        @Override
	        public void onAsyncTaskFailure(Exception e) {
	            L.w(e);
	            TZLog.i("ShowcaseMultiAdView", "onAsyncTaskFailure");
	        }

	        @Override
	        public void onAsyncTaskSuccess(HTTPResponse response) {
	            L.d(response);
	            TZLog.i("ShowcaseMultiAdView", "onAsyncTaskSuccess");
	        }
	    };

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs
	 * this object.
	 */
	public Handler handler = new  Handler();

	public Runnable confirmationRunnable   = new Runnable(){
		public void run(){
            // currentHolder is read when the runnable runs, not when it is posted. If the ad
            // rotates within the delay, the confirmation goes to the newer ad.
            if(currentHolder != null && currentHolder.ad != null){
                new SendConfirmationTask(context, confirmationListener, currentHolder.ad).execute();
            }
		}
	};  
	
	@Override
	public View getView() {
		return rowView;
	}

	@Override
	public boolean isReady() {
        // a single ad only counts when it differs from the one already shown
        return adCount>=2 || (adCount==1 && !isSameStore(ads.get(0)));

	}
	

    /**
     * Both ads are cast to NativeAd and compared by storeId; a null storeId matches only another
     * null storeId.
     */
    public final <T extends Ad> boolean isSameStore(T ad){
        NativeAdHolder otherHolder =  createHolder(ad);
        // Relies on currentAd having been set by showAd; both holders are built only to read their
        // ads' storeId.
        NativeAdHolder curHolder =  createHolder(currentAd);
        String otherId = ((NativeAd) otherHolder.ad).storeId;
        String curId = ((NativeAd) curHolder.ad).storeId;
        return otherId == null ? curId == null : otherId.equals(curId);
    }

    @Override
	public boolean isLoaded() {
		TZLog.i("ShowcaseMultiAdView", "showNext ad");
		if(!isReady())
			return false;
		// Example: with adCount 3, currentIndex 2 becomes 3 and wraps to 0.
		currentIndex++;
        currentIndex = currentIndex<adCount ? currentIndex  : 0;
		if (rowView == null) {
			// Rebuilds the row if setAds cleared it after receiving an empty list.
			createView();
		}
		
		if (rowView != null) {
            currentHolder = createHolder(ads.get(currentIndex));
            showAd(ads.get(currentIndex));
            // Impressions are checked only on rotation; the first bind in setAds does not report
            // one.
            reportVisibleImpression();
		}
		return true;
	}

    /**
     * When rotation is not possible, the timer tick is turned into an IndexHolder event carrying
     * this item's type.
     */
    @Override
    public void onTimer(DTTimer timer) {
        if(!isLoaded())
            org.greenrobot.eventbus.EventBus.getDefault().post(new IndexHolder(getType()));
    }

    public void reportVisibleImpression() {
        TZLog.i("ShowcaseMultiAdView", "confirmationURL name is " + ((NativeAd) currentHolder.ad).title +"  visible is " +  ViewUtil.getVisiblePercent(currentHolder.getView()));
        // Strictly more than 50 percent; a row exactly half visible records nothing.
        if (ViewUtil.getVisiblePercent(currentHolder.getView()) > 50) {
            handler.postDelayed(confirmationRunnable, 1000);
            UploadAdDataManager.getInstance().saveAdImpression(System.currentTimeMillis(), getType(), getPriority());
        }
    }

    public final <T extends Ad> NativeAdHolder createHolder(T ad) {
        // Each call builds a fresh holder tied to the row view; holders are not cached.
        NativeAdHolder holder = new NativeAdHolder(rowView);
        holder.ad = ad;
        return holder;
    }
	
	public void createView() {
		TZLog.d("ShowcaseMultiAdView", "ShowcaseMultiAdView make view");
		// Inflated without a parent, so the caller attaches rowView where it is shown.
		View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.pn_view_row_native_delegate, null);
		this.rowView = view;
        this.iconView = (ImageView) view.findViewById(AppResources.IdRes.view_icon);
        this.titleView = (TextView) view.findViewById(AppResources.IdRes.view_title);
        this.downloadView = (TextView) view.findViewById(AppResources.IdRes.view_download);
        this.descriptionView = (TextView) view.findViewById(AppResources.IdRes.view_description);
	}
	
	public void bindHolder(final NativeAdHolder holder, final Ad ad) {
        if (titleView != null) {
            titleView.setText(((NativeAd) holder.ad).title);
        }
        if (descriptionView != null) {
            descriptionView.setText(((NativeAd) holder.ad).description);
            // The description view is hidden when the text is empty and shown otherwise.
            ViewUtils.setInvisible(Strings.isEmpty(((NativeAd) holder.ad).description), descriptionView);
        }
        // If ctaText is null or empty, the view keeps whatever text and visibility it already had.
        if (downloadView != null && ((NativeAd) holder.ad).ctaText!=null && !"".equals(((NativeAd) holder.ad).ctaText)) {
            downloadView.setText(((NativeAd) holder.ad).ctaText);
            downloadView.setVisibility(View.VISIBLE);
        }
        if (iconView != null) {
            imageFetcher.attachImage(((NativeAd) holder.ad).iconUrl, iconView, null, 0, null);
        }

        // Each bind replaces the click listener, so a click acts on the holder and ad captured by
        // the latest bind.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    openClickUrl(DTApplication.getInstance().getDtActivity(), holder.ad);
                UploadAdDataManager.getInstance().saveAdClick(System.currentTimeMillis(), getType(), getPriority());
                if(((NativeAd) holder.ad).storeId!=null && !"".equals(((NativeAd) holder.ad).storeId)) {
                    // log analytics
                    TZLog.i("ShowcaseMultiAdView", "onclick storeId = " + ((NativeAd) holder.ad).storeId);
                    AnalyticsLogger.getInstance().logEventWithDetails("free_sms", "sms_click_pubnative", null, 1L);
                    ShowcaseAdDisplayManager.getInstance().addShowcaseAndSave(((NativeAd) holder.ad).storeId, getType());

                    // Example: ads [A,B,C] with currentIndex 1 and B clicked. B's index 1 is not
                    // above 1, so currentIndex becomes 0. B is removed, giving [A,C] with adCount
                    // 2. The delayed isLoaded then advances to index 1, which is C.
                    if (ads.indexOf(ad) >= 0) {
                        if (ads.indexOf(ad) <= currentIndex) {
                            currentIndex--;
                        }
                        ads.remove(ads.indexOf(ad));
                        adCount = ads.size();
                    }

                }
                // Once the list is empty, StubModel is posted; the delayed isLoaded below then
                // returns false because isReady fails.
                if(adCount==0){
                    org.greenrobot.eventbus.EventBus.getDefault().post(new StubModel());
                }
                DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        isLoaded();
                    }
                }, 500);
            }
        });

	}


    public <T extends Ad>  void removeClickedAds(){
        NativeAdHolder holder = new NativeAdHolder(rowView);
        // Iterates over a clone, so removals from ads do not shift the loop's own indices; the
        // click check always uses type 27.
        ArrayList<Ad> adlist = (ArrayList<Ad>)ads.clone();
        for (int i = 0; i < adlist.size(); i++){
            holder.ad = adlist.get(i);
            TZLog.i("ShowcaseMultiAdView", "resetHolderList storeid is " + ((NativeAd) holder.ad).storeId);
            if(ShowcaseAdDisplayManager.getInstance().hasClicked(((NativeAd) holder.ad).storeId, 27)){
                TZLog.i("ShowcaseMultiAdView", "remove clicked ad");
                ads.remove(ads.indexOf(adlist.get(i)));
                adCount = ads.size();
            }
        }
        TZLog.i("ShowcaseMultiAdView", "resetHoldList size is " + ads.size());
    }

	public void setAds(ArrayList<Ad>ads, Context context){
		this.ads = ads;
		this.imageFetcher = new ImageFetcher(context);
		this.context = context;
        TZLog.i("ShowcaseMultiAdView", "holdlist size is " + ads.size());
        // filter clicked ad
        removeClickedAds();
		// An empty list leaves adCount at 0 and rowView null, so getView returns null until ads
		// are set again.
		if(ads != null && ads.size() > 0){
            adCount = ads.size();
            TZLog.i("ShowcaseMultiAdView", "totalAdSzie is " + adCount);
			// The first ad is bound without an impression report; reporting starts with the first
			// rotation.
			currentIndex = 0;
			if (rowView == null) {
				createView();
			}
			
			if (rowView != null) {
                currentHolder = createHolder(ads.get(currentIndex));
                showAd(ads.get(currentIndex));
			}
		}else{
			adCount = 0;
			rowView = null;
		}
	}
	

	
	public <T extends Ad> void showAd(T ad){
        // currentAd is updated before binding, so isReady compares against the ad now on screen.
        currentAd = ad;
        NativeAdHolder holder = new NativeAdHolder(rowView);
        holder.ad = ad;
        bindHolder(holder, ad);
	}
	
    public void openClickUrl(Activity activity, Ad holder) {
        try {
            // A null activity means the click opens nothing; any exception from parsing or
            // starting the intent is swallowed.
            if (activity != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(holder.clickUrl));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }
	

}
