/*
 * Shows top-up products as list rows with the local price, the price to pay and an optional
 * promotion block. setListData copies the products into the adapter's own list, and getView reuses
 * recycled rows through a tag holder. For a promoted product the row shows its title with an info
 * icon and underline, plus either the end date and time or an estimated time left, and tapping the
 * block opens the promotion thumbnail screen. Backgrounds depend on the platform version and on
 * whether a promotion exists.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing3.InteTopupManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.KeyboardUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

import lib.util.ExceptionUtil;
import me.elrania.app.im.activity.InteTopupPromThumbnailActivity;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.view.AlwaysMarqueeTextView;

public class InteTopupProductAdapter extends BaseAdapter {
    
    public ArrayList<InteTopupProduct> products = new ArrayList<InteTopupProduct>();
    
    public Activity activity;
    
    public InteTopupProductAdapter(Activity activity, ArrayList<InteTopupProduct> products) {
        this.activity = activity;
        setListData(products);
    }
    
    @Override
    public InteTopupProduct getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Clears first; a null list makes ArrayList.addAll throw, which is caught and logged, leaving
     * the list empty.
     */
    public void setListData(ArrayList<InteTopupProduct> products) {
        try {
            this.products.clear();
            this.products.addAll(products);            
        } catch (Exception e) {
            
            DebugLogger.logFlag("should not exception here why exceptoin = "+ExceptionUtil.describe(e),false);
        }
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes2.activity_charge_amount_product_item, null);
            holder = new ProductViewHolder();
            holder.productItemLayout = (LinearLayout) convertView.findViewById(IdRes.product_item_layout);
            holder.productInfoLayout = (LinearLayout) convertView.findViewById(IdRes.product_info_layout);
            holder.localPriceLayout = (LinearLayout) convertView.findViewById(IdRes.product_info_local_price_layout);
            holder.localCurrencyText = (TextView) convertView.findViewById(IdRes.product_info_local_currency);
            holder.localPriceText = (TextView) convertView.findViewById(IdRes.product_info_local_price);
            holder.promLayout = (RelativeLayout) convertView.findViewById(IdRes.product_info_prom_layout);
            holder.promTitleText = (AlwaysMarqueeTextView) convertView.findViewById(IdRes.product_info_prom_title);
            holder.payLayout = (LinearLayout) convertView.findViewById(IdRes.pruduct_pay_layout);
            holder.payCurrencyText = (TextView) convertView.findViewById(IdRes.product_pay_currency);
            holder.payPriceText = (TextView) convertView.findViewById(IdRes.product_pay_price);
            holder.promEndLayout = (LinearLayout) convertView.findViewById(IdRes.product_promotion_end_layout);
            holder.promEndInfoText = (AlwaysMarqueeTextView) convertView.findViewById(IdRes.product_promotion_end_info);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }
        
        // Declared final so the click listener below can capture it.
        final InteTopupProduct product = products.get(position);
        holder.localCurrencyText.setText(InteTopupManager.currencySymbol(product.localCurrency));
        holder.localPriceText.setText(InteTopupManager.formatCurrency(product.localCurrency, product.localAmount, 0));

        holder.payCurrencyText.setText(InteTopupManager.currencySymbol(product.currencyCode));
        holder.payPriceText.setText(InteTopupManager.formatCurrency(product.currencyCode, product.amount, 2));
                
        // Both promotion areas are hidden first so a recycled row from a promoted product shows
        // nothing stale.
        holder.promEndLayout.setVisibility(View.GONE);
        holder.promLayout.setVisibility(View.GONE);
        final InteTopupPromotion promotion = product.promotion;
        
        if(promotion != null) {
            String promEndInfo = "";
            // Measured against server time. If the promotion ended at or before now, the exact end
            // date and time are shown; otherwise the remaining milliseconds, e.g. 3,600,000 for
            // one hour, go to getEstimatedProcessTime.
            long timeLeft = promotion.getDateTo() - TimeUtils.getServerTimeMillis();
            if(timeLeft <= 0) {
                String endTimeInfo = TimeUtils.formatDate(new Date(promotion.getDateTo())) + " " + TimeUtils.formatTimeOfDay(promotion.getDateTo());
                promEndInfo = activity.getString(StringIds.inte_topup_bonus_ends_at, endTimeInfo);
            } else {
                String estimatedTime =  InteTopupManager.getInstance().getEstimatedProcessTime(timeLeft);
                promEndInfo = activity.getString(StringIds.inte_topup_promotion_time_tip, estimatedTime);
            }
            
            holder.promLayout.setVisibility(View.VISIBLE);
            // Title type 2 gets a "+ " prefix; every other type shows the title as is.
            if(promotion.getTitleType() == 2) {
                holder.promTitleText.setText("+ " + promotion.getTitle());
            } else {
                holder.promTitleText.setText(promotion.getTitle());
            }
            Drawable drawable = activity.getResources().getDrawable(DrawableRes.icon_info);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to a 15 dp
            // square first.
            drawable.setBounds(0, 0, KeyboardUtil.dipToPx(activity, 15.0F), KeyboardUtil.dipToPx(activity, 15.0F));
            holder.promTitleText.setCompoundDrawables(null, null, drawable, null);
            // setFlags replaces all paint flags with just underline, so anti-aliasing is turned
            // back on after it.
            holder.promTitleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.promTitleText.getPaint().setAntiAlias(true);

            holder.promEndLayout.setVisibility(View.VISIBLE);
            holder.promEndInfoText.setText(promEndInfo);
            
            // The listener is set only for promoted products; a recycled row keeps its last
            // listener, but the block is hidden when there is no promotion.
            holder.promLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteTopupPromThumbnailActivity.launch(activity, promotion);
                }
            });
        }
        holder.productItemLayout.setBackgroundResource(DrawableRes.bg_inte_topup_product_item);
        // Below API 12 the v11 drawables are used; in both cases the pay area's background also
        // switches on whether a promotion exists.
        if (android.os.Build.VERSION.SDK_INT < 12) {
            holder.payLayout.setBackgroundResource(promotion == null ? DrawableRes.bg_inte_topup_product_right_v11 : DrawableRes.bg_inte_topup_product_prom_right_v11);
            holder.productInfoLayout.setBackgroundResource(DrawableRes.bg_inte_topup_product_left_v11);
        } else {
            holder.payLayout.setBackgroundResource(promotion == null ? DrawableRes.bg_inte_topup_product_right : DrawableRes.bg_inte_topup_product_prom_right);
            holder.productInfoLayout.setBackgroundResource(DrawableRes.bg_inte_topup_product_left);
        }
        
        return  convertView;
    }
    
    public static class ProductViewHolder {
        public LinearLayout productItemLayout;
        public LinearLayout productInfoLayout;
        public LinearLayout localPriceLayout;
        public TextView localCurrencyText;
        public TextView localPriceText;
        public RelativeLayout promLayout;
        public AlwaysMarqueeTextView promTitleText;
        public LinearLayout payLayout;
        public TextView payCurrencyText;
        public TextView payPriceText;
        public LinearLayout promEndLayout;
        public AlwaysMarqueeTextView promEndInfoText;
    }

}
