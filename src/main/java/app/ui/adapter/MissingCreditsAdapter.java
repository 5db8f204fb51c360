/*
 * Shows a list of offers for which missing credit can be claimed, each drawn into a recycled row
 * that starts a claim when clicked. setOffers copies the caller's offers into the adapter's own
 * list, drops provider-type-101 offers that lack a positive numeric reward, then sorts with
 * LorviLorClickedComparator; the constructor goes through the same path. getView fills a row from
 * one offer. Its click handler logs an analytics event, sends the claim through TpClient, and then
 * either shows a tip or hands the offer to OfferActionHandler.
 */
package app.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.CallHistoryDb;
import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.sort.LorviLorClickedComparator;
import app.lorvilor.OfferActionHandler;
import app.lorvilor.OfferHelper;
import app.lorvilor.OfferTipManager;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Collections;

import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.view.RecyclingImageView;

public class MissingCreditsAdapter extends BaseAdapter {
    /**
     * The adapter's own list, which setOffers clears and refills. The caller's list is only read,
     * never kept.
     */
    public ArrayList<DTLorviLorObject> offers = new ArrayList<DTLorviLorObject>();
    public Activity activity;

    public MissingCreditsAdapter(Activity activity, ArrayList<DTLorviLorObject> offers){
        this.activity = activity;
        setOffers(offers);
        
    }
    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public DTLorviLorObject getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Replaces the data without calling notifyDataSetChanged, so callers that reuse the adapter
     * must notify it themselves after calling this.
     */
    public void setOffers(ArrayList<DTLorviLorObject> offers)  {
        try {
            this.offers.clear();
            float reward = 0;
            for(DTLorviLorObject offer : offers) {
                // offers of provider type 101 are only listed with a positive reward
                if(offer.getAdProviderType() == 101) {
                    try {
                        // Example: a reward of "2.5" is kept, while "0" or "-1" fails the positive
                        // check. A value that does not parse throws and is skipped the same way.
                        reward = Float.valueOf(offer.getReward());
                        if (Float.compare(reward, 0) <= 0) {
                            continue;
                        }
                    } catch(Exception e) {
                        continue;
                    }
                }
                this.offers.add(offer);
            }
            Collections.sort(this.offers, new LorviLorClickedComparator());
            
        } catch (Exception e) {
            // Any other failure, such as a null offers argument, is only logged with the thread
            // id. this.offers is left holding whatever was added before the exception.
            AnalyticsLogger.getInstance().logBooleanEvent("MissingCreditsOfferListAdapter...setListData...Exception ...Thread id =" + Thread.currentThread().getId(), false);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfferViewHolder viewHolder = null;
        View view;
        // New rows are inflated and their views are cached in an OfferViewHolder on the tag;
        // recycled rows reuse it.
        if (convertView == null) {
            viewHolder = new OfferViewHolder();
            convertView = LayoutInflater.from(activity).inflate(LayoutRes.activity_lorvilor_item, null);
            viewHolder.imageView = (RecyclingImageView) convertView.findViewById(IdRes.imageview_offer_image);
            viewHolder.adTypeView = (TextView) convertView.findViewById(IdRes.tv_ad_type);
            viewHolder.titleView = (TextView) convertView.findViewById(IdRes.textview_title);
            viewHolder.contentView = (TextView) convertView.findViewById(IdRes.textview_content);
            viewHolder.claimView = (TextView) convertView.findViewById(IdRes.textview_claim);
            viewHolder.bottomImageContainer = (LinearLayout) convertView.findViewById(IdRes.textview_bottom_img);
            viewHolder.rightContainer = (LinearLayout) convertView.findViewById(IdRes.ll_right);
            // The right-hand area's existing children are replaced by a separately inflated
            // layout, once per new row, sized to fill the container.
            LinearLayout rightContainer = (LinearLayout) LayoutInflater.from(activity).inflate(LayoutRes.activity_lorvilor_item_right_missing, null);
            viewHolder.rightContainer.removeAllViews();
            viewHolder.rightContainer.addView(rightContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            viewHolder.rightContainer.setVisibility(View.VISIBLE);
            // These lookups come after addView, so ids inside the added right-hand layout can be
            // found from convertView.
            viewHolder.creditNumView = (TextView) convertView.findViewById(IdRes.tv_credit_num);
            viewHolder.timeView = (TextView) convertView.findViewById(IdRes.tv_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OfferViewHolder) convertView.getTag();
        }
        view = convertView;
        
        final DTLorviLorObject offer = offers.get(position);
        // A null entry returns the row without rebinding, so a recycled row keeps its previous
        // contents.
        if (offer == null) {
            return view;
        }
        FacebookHeadImageFetcher.loadImage(offer.getImageUrl(), viewHolder.imageView);
        String adType = OfferHelper.providerTypeCode(offer.getAdProviderType());
        viewHolder.adTypeView.setText(adType);
        viewHolder.titleView.setText(offer.getName());
        
        // The text is set to empty rather than left alone, so a recycled row does not show another
        // offer's reward.
        if (offer.getReward() != null) {
            viewHolder.creditNumView.setText("+" + offer.getReward());
        } else {
            viewHolder.creditNumView.setText("");
        }
        // Offer type 1 builds its text through OfferHelper and shows the bottom image strip. Any
        // other type shows its own trimmed detail, or nothing when that is null. Both kinds of
        // text are parsed as HTML.
        if (offer.getOffertype() == 1) {
            String detail = OfferHelper.getOfferDetail(activity, offer);
            viewHolder.contentView.setText(Html.fromHtml(detail));
            viewHolder.bottomImageContainer.setVisibility(View.VISIBLE);
        } else {
            String detail = offer.getDetail();
            if (detail != null) {
                detail = detail.trim();
            } else {
                detail = "";
            }
            viewHolder.contentView.setText(Html.fromHtml(detail));
            viewHolder.bottomImageContainer.setVisibility(View.GONE);
        }
        viewHolder.timeView.setText(CallHistoryDb.formatCallDate(offer.getClickedTime()));
        viewHolder.claimView.setVisibility(View.VISIBLE);
        KeyboardUtil.applyTextStyle(viewHolder.claimView);
        // A new listener is set on each bind, so the row acts on the offer it currently shows,
        // captured as the final local.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AnalyticsLogger.getInstance().logEventWithDetails("super_offerwall", "claim_missing_credit", AppInfo.getInstance().getAccountId(), 0L);
                // The claim is sent before any tip or action, so it goes out even when a tip is
                // shown. OfferActionHandler runs only when showTipByType returns false.
                TpClient.getInstance().claimMissingCredit(offer);
                if (!OfferTipManager.getInstance().showTipByType(activity, 4, offer)) {
                    OfferActionHandler.handleOfferClick(activity, offer);
                }
            }
        });
        
        
        return view;
    }

    /**
     * Caches the row's views, including the two found inside the added right-hand layout.
     */
    public class OfferViewHolder {
        public RecyclingImageView imageView;
        public TextView adTypeView;
        public TextView titleView;
        public TextView contentView;
        public TextView claimView;
        public LinearLayout bottomImageContainer;
        public LinearLayout rightContainer;
        public TextView creditNumView;
        public TextView timeView;
    }

}
