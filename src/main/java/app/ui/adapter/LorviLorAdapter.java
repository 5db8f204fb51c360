/*
 * Builds the rows of a list of earnable offers and decides which offers appear in it. The
 * constructor and updateOffers sort the incoming offers into clicked and unclicked app offers
 * (type 1) and other offers, leaving out ads (type 3). When there are many offers, a trimmed list
 * is shown with a footer view that expands it to the full list. The first ad offer is always added
 * at the end. bindItemView fills recycled rows through a ViewHolder, and for a native ad row it
 * attaches an expand/collapse layout and an event listener that can swap in a new ad item after
 * fullscreen closes.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.KeyboardUtil;
import app.util.ImageLoaderHelper;
import app.util.LocalInfoPrefs;
import app.ads.AdManager;
import app.lorvilor.OfferHelper;
import app.analytics.AnalyticsLogger;
import app.resources.AppResources;

import java.util.ArrayList;

import me.elrania.app.im.activity.FeedbackMissingCreditsOfferListActivity;
import me.elrania.app.im.adinterface.NativeAd;
import me.elrania.app.im.adinterface.NativeAdEventListener;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.VPNChecker;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.log.TZLog;

public class LorviLorAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, reading resources and starting the missing-credits activity from
     * row clicks.
     */
    public Context mContext = null;
    /**
     * The list this adapter feeds; the adapter adds and removes its footer and rebinds visible
     * children directly.
     */
    public ListView mListView;
    /**
     * Backing list for getCount/getView; rebuilt only by appending, so every rebuild path clears
     * it first.
     */
    public ArrayList<DTLorviLorObject> mDisplayedOffers = new ArrayList<DTLorviLorObject>();
    /**
     * The latest full offer list passed in; the under-10 check and the footer's show-all action
     * read it.
     */
    public ArrayList<DTLorviLorObject> mAllOffers;
    /**
     * Set once the footer is tapped; afterwards updateOffers shows every offer and never re-adds
     * the footer.
     */
    public boolean mShowAllOffers = false;
    /**
     * The four buckets below are refilled by classifyOffers on every rebuild; ad offers go into
     * none of them.
     */
    public ArrayList<DTLorviLorObject> mAppOffers = new ArrayList<DTLorviLorObject>();
    public ArrayList<DTLorviLorObject> mClickedAppOffers = new ArrayList<DTLorviLorObject>();
    public ArrayList<DTLorviLorObject> mNotAppOffers = new ArrayList<DTLorviLorObject>();
    public ArrayList<DTLorviLorObject> mClickedNotAppOffers = new ArrayList<DTLorviLorObject>();
    /**
     * Inflated lazily the first time a trimmed list is shown, then reused across rebuilds.
     */
    public View mFootView;
    /**
     * Shared by every ad row: the native ad's expand/collapse callbacks flip it, and later binds
     * use it to choose the layout.
     */
    public boolean mExpandable = true;

    /**
     * mDisplayedOffers starts empty here, which preProcessOfferList relies on because it only
     * appends.
     */
    public LorviLorAdapter(Context context, ListView listView, ArrayList<DTLorviLorObject> list) {
        mContext = context;
        mListView = listView;
        mAllOffers = list;
        preProcessOfferList(mAllOffers);
    }


    @Override
    public int getCount() {
        return mDisplayedOffers.size();
    }

    /**
     * Returns null for a position past the end, while getView reads the list directly and has no
     * such guard.
     */
    @Override
    public Object getItem(int position) {
        if (position >= mDisplayedOffers.size()) {
            return null;
        }
        return mDisplayedOffers.get(position);
    }

    /**
     * The id is the row position, so ids are not stable when updateOffers reorders or trims the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DTLorviLorObject curOffer = mDisplayedOffers.get(position);
        return bindItemView(curOffer, convertView);
    }

    /**
     * Clears and refills the four buckets in input order: type 1 is split by clickedTime > 0, type
     * 3 is skipped, and any other type is split the same way into the not-app buckets.
     */
    public final void classifyOffers(ArrayList<DTLorviLorObject> offersToClassify) {
        mAppOffers.clear();
        mClickedAppOffers.clear();
        mNotAppOffers.clear();
        mClickedNotAppOffers.clear();
        //classify app offers and not app offers, ads offers are inserted later
        for (DTLorviLorObject offer: offersToClassify) {
            if (offer.getOffertype() == 1) {
                if (offer.getClickedTime() > 0) {
                    mClickedAppOffers.add(offer);
                } else {
                    mAppOffers.add(offer);
                }
            } else if (offer.getOffertype() != 3){
                if (offer.getClickedTime() > 0) {
                    mClickedNotAppOffers.add(offer);
                } else {
                    mNotAppOffers.add(offer);
                }
            }
        }

        TZLog.d("LorvilorAdapter", "preProcessOfferList, all offers count:" + offersToClassify.size());
        TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers count(not clicked):" + mAppOffers.size());
        TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers count(clicked):" + mClickedAppOffers.size());
        TZLog.d("LorvilorAdapter", "preProcessOfferList, not app offers count(not clicked):" + mNotAppOffers.size());
        TZLog.d("LorvilorAdapter", "preProcessOfferList, not app offers count(clicked):" + mClickedNotAppOffers.size());
    }

    /**
     * Appends the visible offers for a fresh list. Callers must clear mDisplayedOffers first
     * because this method never does. Any old footer is detached before the footer decision is
     * made again.
     */
    public final void preProcessOfferList(ArrayList<DTLorviLorObject> offersToDisplay) {
        classifyOffers(offersToDisplay);

        if (null != mFootView) {
            mListView.removeFooterView(mFootView);
        }

        // The test counts mAllOffers including ads, so 9 app offers plus 1 ad already counts as 10
        // and goes to the trimming branch.
        if (mAllOffers.size() < 10) { // all offers < 10, show all
            TZLog.d("LorvilorAdapter", "preProcessOfferList, all offers < 10, show all");
            appendAllOffers();
        } else {
            boolean needAddFootView = false;
            //app Offers Process
            if (mAppOffers.size() > 20) { //not clicked app offers > 20 --> ratio, 10%, default 20, top 40
                // With more than 20 unclicked app offers, only those with a conversion rate of at
                // least 0.1 are kept, capped at the first 40. Clicked app offers are still shown
                // after them.
                TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers(not clicked) > 20, show more offers");
                ArrayList<DTLorviLorObject> ratioTop40Offers = new ArrayList<DTLorviLorObject>();
                // filter app offers by ratio
                for (DTLorviLorObject offer: mAppOffers){
                    if (offer.getConverationRate() >= 0.1f) {
                        ratioTop40Offers.add(offer);
                    }
                }
                TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers(not clicked) > 20, after multiply by 10%, count:" + ratioTop40Offers.size());
                // app offers top 40
                if (ratioTop40Offers.size() > 40) {
                    // Keeps input order, so the first 40 qualifying offers win, not the 40 highest
                    // rates.
                    ratioTop40Offers = new ArrayList<DTLorviLorObject>(ratioTop40Offers.subList(0, 40));
                }
                TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers(not clicked) > 20, after multiply by 10%, count:" + ratioTop40Offers.size());
                //if in vpn, does not hide others
                if (VPNChecker.getInstance().isVpnConnectedAndConfigured() && ratioTop40Offers.size() < 20) {
                    //insert offers start from the top offers,no exist offers
                    for (int i = 0; i < 20; i++) {
                        // Runs only under a VPN when fewer than 20 offers passed the rate filter.
                        // It adds each of the first 20 unclicked app offers not already kept.
                        // Example: 12 kept, 8 of them among the first 20, so 12 more are appended
                        // for 24 rows. Index 19 exists because this branch needs more than 20
                        // offers.
                        DTLorviLorObject tmpOffer = mAppOffers.get(i);
                        boolean existInCurList = false;
                        if (ratioTop40Offers.contains(tmpOffer)) {
                            existInCurList = true;
                        }
                        if (!existInCurList) {
                            ratioTop40Offers.add(tmpOffer);
                        }
                    }
                    TZLog.d("LorvilorAdapter", "preProcessOfferList, app offers(not clicked) > 20, after multiply by 10%, in vpn state count:" + ratioTop40Offers.size());
                }
                // Unclicked offers come first, followed by clicked ones; either overflow branch
                // marks the footer as needed.
                mDisplayedOffers.addAll(ratioTop40Offers);
                mDisplayedOffers.addAll(mClickedAppOffers);
                needAddFootView = true;
            } else {
                mDisplayedOffers.addAll(mAppOffers);
                mDisplayedOffers.addAll(mClickedAppOffers);
            }

            //not app offers Process
            if (mNotAppOffers.size() > 8) {
                // not clicked not app offers > 8 : top8 notclicked
                ArrayList<DTLorviLorObject> top8NotAppOffers = sliceOffers(mNotAppOffers, 0, 8);
                // Only the first 8 unclicked non-app offers are shown, and clicked non-app offers
                // stay hidden until the footer is tapped.
                mDisplayedOffers.addAll(top8NotAppOffers);
                needAddFootView = true; // show more app offers,  show few others
            } else {
                mDisplayedOffers.addAll(mNotAppOffers);
                mDisplayedOffers.addAll(mClickedNotAppOffers);
            }
            
            if (needAddFootView) {
                if (null == mFootView){
                    LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mFootView = layoutInflater.inflate(AppResources.LayoutRes2.activity_lorvilor_foot, null, false);
                }
                // Removing before adding keeps the footer from being attached twice when it is
                // reused across rebuilds.
                mListView.removeFooterView(mFootView);
                mListView.addFooterView(mFootView);
                //need add listener
                mFootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches to the full list: the footer is dropped for good, the buckets
                        // from the last classification are shown unfiltered, and the first ad from
                        // mAllOffers is appended.
                        mShowAllOffers = true;
                        mListView.removeFooterView(mFootView);
                        mDisplayedOffers.clear();
                        appendAllOffers();
                        addFirstNativeOffer(mAllOffers);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        // The ad row goes after everything else; only the first type-3 offer in the input is used.
        addFirstNativeOffer(offersToDisplay);
    }

    /**
     * Order is unclicked app, clicked app, unclicked non-app, then clicked non-app; ads are added
     * separately.
     */
    public final void appendAllOffers() {
        mDisplayedOffers.addAll(mAppOffers);
        mDisplayedOffers.addAll(mClickedAppOffers);
        mDisplayedOffers.addAll(mNotAppOffers);
        mDisplayedOffers.addAll(mClickedNotAppOffers);
    }

    /**
     * Adds at most one ad offer, so findNativeAdOfferPosition usually finds exactly this item.
     */
    public final void addFirstNativeOffer(ArrayList<DTLorviLorObject> offersToAddNative) {
        // insert first ads
        for (DTLorviLorObject ads: offersToAddNative) {
            if (ads.getOffertype() == 3) {
                mDisplayedOffers.add(ads);
                break;
            }
        }
    }

    /**
     * Once the full list has been shown, new data is re-bucketed and shown in full without
     * filtering or a footer; otherwise the trimming rules run again.
     */
    public void updateOffers(ArrayList<DTLorviLorObject> updatedList) {
        mDisplayedOffers.clear();
        mAllOffers = updatedList;
        if (mShowAllOffers) {
            classifyOffers(mAllOffers);
            appendAllOffers();
            addFirstNativeOffer(mAllOffers);
        } else {
            preProcessOfferList(mAllOffers);
        }
    }

    /**
     * Copies original[startPos, endPos) into a new list. A request for the whole list returns the
     * same list object, and a bad range returns null. Example: size 12, (0, 8) gives elements 0 to
     * 7.
     */
    public final ArrayList<DTLorviLorObject> sliceOffers(ArrayList<DTLorviLorObject> original, int startPos, int endPos) {
        int listSize = original.size();
        if (startPos == 0 && endPos == listSize) {
            return original;
        }
        if (startPos < 0 || startPos > endPos || endPos > listSize) {
            return null;
        }
        ArrayList<DTLorviLorObject> sublist = new ArrayList<DTLorviLorObject>();
        for (int i = 0; i < endPos - startPos; i++) {
            sublist.add(original.get(startPos + i));
        }
        return sublist;
    }

    /**
     * Binds one offer into a row, inflating it and caching its child views in a ViewHolder tag on
     * first use. Because rows are recycled, every branch resets the visibility, text, listeners
     * and paint flags that another offer type may have changed.
     */
    public final View bindItemView(DTLorviLorObject item, View view) {
        ViewHolder holder = null;
        View retView = view;

        if (retView == null) {
        	holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            retView = inflater.inflate(AppResources.LayoutRes2.activity_lorvilor_item, null);
            
            holder.image = (RecyclingImageView)retView.findViewById(AppResources.IdRes.imageview_offer_image);
            holder.newBadge = (ImageView)retView.findViewById(AppResources.IdRes.imageview_offer_image_new);
            holder.adTypeText = (TextView) retView.findViewById(AppResources.IdRes.tv_ad_type);
            holder.titleText = (TextView) retView.findViewById(AppResources.IdRes.textview_title);
            holder.contentText = (TextView) retView.findViewById(AppResources.IdRes.textview_content);
            holder.bottomImageLayout = (LinearLayout) retView.findViewById(AppResources.IdRes.textview_bottom_img);

            holder.rightLayout = (LinearLayout) retView.findViewById(AppResources.IdRes.ll_right);
            LayoutInflater rightInflater = LayoutInflater.from(mContext);
            // The right-hand part comes from its own layout and replaces any children of ll_right.
            // The credit, type and rate views below are found only after it is attached.
            LinearLayout rightContainer = (LinearLayout) rightInflater.inflate(AppResources.LayoutRes2.activity_lorvilor_item_right, null);
            holder.rightLayout.removeAllViews();
            holder.rightLayout.addView(rightContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.rightLayout.setVisibility(View.VISIBLE);

            holder.creditNumText = (TextView) retView.findViewById(AppResources.IdRes.tv_credit_num);
            holder.creditText = (TextView) retView.findViewById(AppResources.IdRes.tv_credit_text);
            holder.typeImage = (ImageView) retView.findViewById(AppResources.IdRes.imageview_type);
            holder.convRateText = (TextView) retView.findViewById(AppResources.IdRes.textview_converation_rate);
            holder.claimText = (TextView) retView.findViewById(AppResources.IdRes.textview_claim);
            holder.imageContainer = (LinearLayout) retView.findViewById(AppResources.IdRes.ll_img);
            holder.imageView = (ImageView) retView.findViewById(AppResources.IdRes.iv_img);
            holder.collapseLayout = (RelativeLayout)retView.findViewById(AppResources.IdRes.rl_collapse);
            holder.ctaLayout = (RelativeLayout)retView.findViewById(AppResources.IdRes.rl_cta);
            
            retView.setTag(holder);
        } else {
        	holder = (ViewHolder) retView.getTag();
        }

        // The conversion-rate label is visible only when the build type is 1.
        if (TpClient.getBuildType() == 1) {
            holder.convRateText.setVisibility(View.VISIBLE);
        } else {
        	holder.convRateText.setVisibility(View.GONE);
        }
        
        if (null != item) {
        	// Hidden by default; bindNativeAdOffer shows it again for a rewardable ad row.
        	holder.claimText.setVisibility(View.GONE);
            FacebookHeadImageFetcher.loadImage(item.getImageUrl(), holder.image);

            if (item.isNewOffer()) {
            	holder.newBadge.setVisibility(View.VISIBLE);
            } else {
            	holder.newBadge.setVisibility(View.GONE);
            }
           
            // Clicked offers show an underlined link to the missing-credits feedback screen
            // instead of the provider label.
            if(item.getClickedTime() > 0) {
                holder.adTypeText.setText(AppResources.StringIds.lorvilor_missing_credits_tip);
                holder.adTypeText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes.top_title_blue));
                holder.adTypeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
                holder.adTypeText.getPaint().setAntiAlias(true);
                holder.adTypeText.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent fbIntent = new Intent(mContext, FeedbackMissingCreditsOfferListActivity.class);
						mContext.startActivity(fbIntent);
					}
				});
            } else {
            	// Clearing the listener and paint flags stops a recycled row from keeping the
            	// underline or the link of a previously clicked offer.
            	holder.adTypeText.setOnClickListener(null);
            	holder.adTypeText.setTextColor(mContext.getResources().getColor(AppResources.ColorRes.gray));
            	holder.adTypeText.getPaint().setFlags(0);
            	holder.adTypeText.getPaint().setAntiAlias(false);
            	String adTypeText = OfferHelper.providerTypeCode(item.getAdProviderType());
            	holder.adTypeText.setText(adTypeText);
            }
            holder.titleText.setText(item.getName());
            
            // A null or "0" reward hides both credit views; otherwise the amount is shown as "+"
            // followed by the reward, for example "+50".
            if (item.getReward() == null || item.getReward().equals("0")) {
            	holder.creditNumText.setVisibility(View.GONE);
            	holder.creditText.setVisibility(View.GONE);
            } else {
            	holder.creditNumText.setVisibility(View.VISIBLE);
            	holder.creditNumText.setText("+" + item.getReward());
            	holder.creditText.setVisibility(View.VISIBLE);
            }
            
            AdManager adManager = AdManager.getInstance();
            NativeAd nativeAd = adManager.getNativeAd();
            // App offers use the download icon and the normal text size, and hide the ad image and
            // collapse views.
            if (item.getOffertype() == 1) { // app type
            	holder.collapseLayout.setVisibility(View.GONE);
            	holder.imageContainer.setVisibility(View.GONE);
            	Resources resources =DTApplication.getInstance().getResources();
            	float textSize = resources.getDimension(AppResources.Dimens.Text_TextView_M);
            	holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            	holder.contentText.setText(Html.fromHtml(OfferHelper.getOfferDetail(mContext,item)));
                holder.typeImage.setImageResource(AppResources.DrawableRes.icon_offer_download);
                holder.bottomImageLayout.setVisibility(View.VISIBLE);
                // Detaches the ad's tracking from this row in case the recycled view last showed
                // the native ad.
                if (null != nativeAd) {
                	nativeAd.removeTrackingView(retView);
                }
            } else {
            	// Non-app offers get the free-offer layout first, then the ad binding adds to it
            	// for ad items or clears tracking for others.
            	bindNonDownloadOffer(holder, item);
            	bindNativeAdOffer(item, retView, holder, nativeAd);
            }
            
            holder.convRateText.setText("" + item.getConverationRate());
        }

        return retView;
    }

    /**
     * Uses the smaller description size and the free icon, and hides the bottom image, collapse
     * and ad image areas. bindNativeAdOffer may show some of these again.
     */
    public final void bindNonDownloadOffer(ViewHolder holder, DTLorviLorObject item) {
        Resources resources =DTApplication.getInstance().getResources();
        float textSize = resources.getDimension(AppResources.Dimens.non_download_offer_desc_text_size);
        holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holder.contentText.setText(Html.fromHtml(item.getDetail().trim()));
        holder.typeImage.setImageResource(AppResources.DrawableRes.icon_offer_free);
        holder.bottomImageLayout.setVisibility(View.GONE);
        holder.collapseLayout.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    public class ViewHolder {
        public RelativeLayout collapseLayout;
        public RelativeLayout ctaLayout;
        public LinearLayout rightLayout;
        public TextView adTypeText;
        public TextView titleText;
        public TextView contentText;
        public LinearLayout bottomImageLayout;
        public ImageView newBadge;
        public TextView creditNumText;
        public TextView creditText;
        public ImageView typeImage;
        public TextView convRateText;
        public TextView claimText;
        public RecyclingImageView image;
        public ImageView imageView;
        public LinearLayout imageContainer;
    }
    
    /**
     * Only an ad item (type 3) from provider type 3, with a loaded native ad, gets the ad layout
     * and listener. Non-ad items have any ad tracking removed from the recycled row, and other ad
     * items keep the non-download layout.
     */
    public final void bindNativeAdOffer(DTLorviLorObject item, final View view, final ViewHolder holder, final NativeAd ad) {
        if(item.getOffertype() == 3) { //offer type 3:ads
            if (item.getAdProviderType() == 3 && null != ad) {
        		final String imgUrl;
        		final double imgRatio; // width/height
                
              // post the native ad to the event bus
				org.greenrobot.eventbus.EventBus.getDefault().post(ad);
		// The claim hint appears only while the ad manager reports that a native ad can still earn
		// credits.
		if (AdManager.getInstance().canRewardNativeAd()){
        	holder.claimText.setVisibility(View.VISIBLE);
        	KeyboardUtil.setupTextView(holder.claimText);
        	CharSequence rewardReminderStr = DTApplication.getInstance().getResources().getText(AppResources.StringIds.native_ad_credit_reminder);
        	holder.claimText.setText(rewardReminderStr);
		}
		else{
        	holder.claimText.setVisibility(View.GONE);
		}

        if (null != ad) {
        	// Prefers the wide image. Its width-to-height ratio of about 1.9139 sizes the view,
        	// for example 540 px wide gives 282 px high. The square image uses ratio 1.
        	if (null !=  item.getImg_1200x627()) {
				imgUrl = item.getImg_1200x627();
				imgRatio = 1.9138755980861244;
            } else {
                imgUrl = item.getImg_627x627();
                imgRatio = 1;
            }
            TZLog.d("LorvilorAdapter", "expandable state is ----->"+ mExpandable);
        	// Image visibility and the expanded or collapsed layout both follow mExpandable, which
        	// the last expand or collapse event set for all rows.
        	if (mExpandable) {
        		holder.imageContainer.setVisibility(View.VISIBLE);
        		ImageLoaderHelper.display(imgUrl, holder.imageView);
        		sizeImageToWidth(holder, imgUrl, imgRatio);
        	} else {
        		holder.imageContainer.setVisibility(View.GONE);
        	}
        	if (mExpandable) {
        		showExpandedAdLayout(view, holder, ad);
        	} else {
        		showCollapsedAdLayout(view, holder, ad);
        	}
        	
        	// The listener is set again on each bind, so it captures the most recently bound row
        	// view and holder.
        	ad.setNativeAdEventListener(new NativeAdEventListener() {
					
					@Override
					public void onUnavailable() {
					}
					
					@Override
					public void onShowFullscreen() {
						TZLog.i("LorvilorAdapter", "on show full screen");
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_shown", null, 0L);
						
					}
					
					@Override
					public void onExpanded() {
						// Records the state so later binds of the ad row start expanded, then
						// updates this row at once.
						LorviLorAdapter.this.mExpandable = true;
						showExpandedAdLayout(view, holder, ad);
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_expandable", null, 0L);
						
					}
					
					@Override
					public void onCollapsed() {
						LorviLorAdapter.this.mExpandable = false;
						showCollapsedAdLayout(view, holder, ad);
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_collapse", null, 0L);
						
					}
					
					@Override
					public void onClicked() {
						TZLog.i("LorvilorAdapter", "on clicked");
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_clicked", null, 0L);
					
						// Grants 1 credit and records the time only while rewards are allowed,
						// then asks for a fresh native ad either way.
						if (AdManager.getInstance().canRewardNativeAd()){
							AdManager.getInstance().rewardFlurryNativeCredits(1);
							LocalInfoPrefs.saveFlurryNativeLastRewardTime(System.currentTimeMillis());
						}
						
						AdManager.getInstance().fetchNativeAd();
					}
					
					@Override
					public void onCloseFullscreen() {
						TZLog.i("LorvilorAdapter", "on close full screen");
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_closed", null, 0L);
						// Copies the new ad item into the first ad row in place, so the list size
						// is unchanged. Example: ad at position 12 with first visible row 9
						// rebinds child 3. An off-screen row gets null and is bound normally when
						// it scrolls into view.
						DTLorviLorObject newNativeOfferObj = AdManager.getInstance().getNativeOfferItem();
						if (null != newNativeOfferObj) {
							int position = findNativeAdOfferPosition();
							TZLog.i("LorvilorAdapter", "native ad offer obj " + newNativeOfferObj.toString() + " position " + position);
							if (position >= 0) {
								mDisplayedOffers.get(position).assign(newNativeOfferObj);
								int firstVisiblePosition = mListView.getFirstVisiblePosition();
								View toUpdate = mListView.getChildAt(position - firstVisiblePosition);
								if (null != toUpdate) {
									TZLog.d("LorvilorAdapter", " refresh flurry native ad view");
									bindItemView(newNativeOfferObj, toUpdate);
								}
							}
						}
							
					}
					
					@Override
					public void onCancelled() {
						TZLog.i("LorvilorAdapter", "on cancelled");
						AnalyticsLogger.getInstance().logEventWithDetails("flurry_native", "lorvilor_cancelled", null, 0L);
						
					}
				});
        	
        }
			}

        } else {
			if (null != ad) {
				ad.removeTrackingView(view);
			}

		}
    }
    
    /**
     * Shows the image and collapse control, hides the call-to-action area, and registers the row
     * with the ad as its collapsible tracking view.
     */
    public final void showExpandedAdLayout(final View view, final ViewHolder holder, final NativeAd ad) {
    	holder.imageContainer.setVisibility(View.VISIBLE);
    	holder.ctaLayout.setVisibility(View.GONE);
    	holder.collapseLayout.setVisibility(View.VISIBLE);
    	ad.setCollapsableTrackingView(view, holder.collapseLayout);
   	 	mListView.setSelection(mListView.getBottom());
    }
    
    /**
     * Returns the index of the first ad offer (type 3) in the displayed list, or -1 if there is
     * none.
     */
    public final int findNativeAdOfferPosition() {
    	for (int i = 0; i < mDisplayedOffers.size(); i++) {
    		DTLorviLorObject curObj = mDisplayedOffers.get(i);
    		TZLog.d("LorvilorAdapter", "getNativeFlurryAdOfferObjPosition obj " + curObj.toString());
    		if (curObj.getOffertype() == 3) {
    			TZLog.d("LorvilorAdapter", "find the flurry object index " + i + " name " + curObj.getName());
    			return i;
    		}
    	}
    	
    	return -1;
    }

    /**
     * The reverse of showExpandedAdLayout: hides the image and collapse control, shows the
     * call-to-action, and registers it as the expandable tracking view.
     */
    public final void showCollapsedAdLayout(final View view, final ViewHolder holder, final NativeAd ad) {
    	holder.collapseLayout.setVisibility(View.GONE);
    	holder.ctaLayout.setVisibility(View.VISIBLE);
    	holder.imageContainer.setVisibility(View.GONE);
    	ad.setExpandableTrackingView(view, holder.ctaLayout);
    }
    
    /**
     * Waits for layout to give the image container a width, because before that getWidth returns
     * 0. It then sets the image to that width and to width / ratio for the height, for example 720
     * px at ratio 1 gives 720 px high.
     */
    public final void sizeImageToWidth(final ViewHolder holder, final String imgUrl, final double ratio) {
    	 // Setup listener which gets called when the views are laid out and sized, and add it to the views
        ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
        		public void onGlobalLayout() {

        			int imageContainerWidth = holder.imageContainer.getWidth();

                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();

                    // Only request pics at the proper width
                    if (imageContainerWidth > 0) {
                        imageParams.width = imageContainerWidth;
                        imageParams.height = (int) (imageContainerWidth / ratio);
                        holder.imageView.setLayoutParams(imageParams);
                        
                        // Loads the image again now that the view has its final size.
                        ImageLoaderHelper.display(imgUrl, holder.imageView);
                        
                        // Setup next height and keep event from firing by removing listener
                        ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverListenerToRemove = (ViewTreeObserver.OnGlobalLayoutListener) holder.imageView.getTag();
                        if (viewTreeObserverListenerToRemove != null) {
                        	holder.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(viewTreeObserverListenerToRemove);
                        }
                    }
        		}
        };
        // A recycled row may still have a pending listener from an earlier bind; removing it stops
        // two listeners from sizing the same view.
        Object previousListener = holder.imageView.getTag();
        if (previousListener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            holder.imageView.getViewTreeObserver().removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) previousListener);
        }
        holder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserverListener); //add listener
        holder.imageView.setTag(viewTreeObserverListener); //keep a reference to remove it
    }

}
