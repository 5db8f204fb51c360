/*
 * Feeds a list of calling rates to an Android list view, one row per CarrierRateInfo. The
 * constructor and setListData copy the given entries into the adapter's own list. getView reads
 * that list, the current rateType and defaultText to fill a recycled row. Each row gets a title
 * from phone type and carrier, the main per-minute rate, an optional second rate with a tag, and,
 * when featureFlagC is on, star marks from the connection fee.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CarrierRateInfo;
import app.resources.AppResources;
import app.settings.AppConstants;
import app.util.CallRatesUtil;

import java.util.ArrayList;

public class CallingRatesAdapter extends BaseAdapter {

    /**
     * Caches a row's child views so that a recycled row is refilled without repeated findViewById
     * lookups; one instance is stored as the tag of each inflated row.
     */
    public static class ViewHolder {
        public RelativeLayout layout;
        public TextView title;
        public TextView text;
        public TextView star;
        public TextView textStandard;
        public TextView starStandard;
        public TextView textTag;
    }

    public Activity activity;
    public ArrayList<CarrierRateInfo> rates = new ArrayList<>();
    /**
     * Title shown when a rate has neither a phone type name nor a carrier name.
     */
    public String defaultText;
    public int rateType;

    public CallingRatesAdapter(Activity act,
                               String defaultText,
                               int rateType,
                               ArrayList<CarrierRateInfo> data) {
        this.activity = act;
        this.defaultText = defaultText;
        this.rateType = rateType;
        setListData(data);
    }

    public int getCount() {
        return rates.size();
    }

    @Override
    public CarrierRateInfo getItem(int position) {
        return rates.get(position);
    }

    /**
     * Only stores the value; rows already on screen keep their old titles until getView runs
     * again, for example after notifyDataSetChanged.
     */
    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Replaces the contents of the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. If the copy throws, for example on a null list, the list stays empty
     * after clear and an analytics event tagged with the thread id is logged.
     */
    public void setListData(ArrayList<CarrierRateInfo> data) {
        try {
            rates.clear();
            rates.addAll(data);
        } catch (Exception e) {
            String error = "CallingRatesAdapter...setListData...Exception...Thread id =" + Thread.currentThread().getId();
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder is attached as the tag; otherwise the holder stored earlier is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(AppResources.LayoutRes2.activity_calling_rates_item, null);
            viewHolder = new ViewHolder();

            viewHolder.layout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_layout);
            viewHolder.title = (TextView) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_title);
            viewHolder.text = (TextView) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_text);
            viewHolder.star = (TextView) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_star);
            viewHolder.textStandard = (TextView) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_text_standard);
            viewHolder.starStandard = (TextView) convertView.findViewById(AppResources.IdRes.calling_rates_item_text_star_standard);
            viewHolder.textTag = (TextView)convertView.findViewById(AppResources.IdRes.calling_rates_item_text_text_tag);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 奇偶行背景
        if (position % 2 == 0) {
            viewHolder.layout.setBackgroundResource(AppResources.ColorRes.calling_rates_item_bg_one_color);
        } else {
            viewHolder.layout.setBackgroundResource(AppResources.ColorRes.calling_rates_item_bg_two_color);
        }
        // 获取对应位置的数据
        CarrierRateInfo rateInfo = getItem(position);
        String phoneType = CallRatesUtil.getRateTypeName(rateInfo.getPhoneType());
        String carrier = CallRatesUtil.getCarrierName(rateInfo.getCarrier(), rateType);

        // The title falls into four cases: type and carrier give "Mobile - CarrierA", type alone
        // gives "Mobile", carrier alone gives "CarrierA", and neither gives defaultText. An empty
        // carrier counts as missing.
        if (phoneType != null) {
            if (carrier == null || "".equals(carrier)) {
                viewHolder.title.setText(phoneType);
            } else {
                viewHolder.title.setText(String.format("%s - %s", phoneType, carrier));
            }
        } else {
            if (carrier == null || "".equals(carrier)) {
                viewHolder.title.setText(defaultText);
            } else {
                viewHolder.title.setText(carrier);
            }
        }

        String textStr = CallRatesUtil.formatUnits(rateInfo.getRate()) + " " + activity.getString(AppResources.StringIds.creidts_per_min);
        // A nonzero second rate shows a second per-minute line and its tag; otherwise both are
        // hidden along with its star, so a recycled row does not keep an earlier rate's values.
        if (rateInfo.getRateSecond() != 0.0f) {
            viewHolder.textTag.setVisibility(View.VISIBLE);
            String textStrStandard = CallRatesUtil.formatUnits(rateInfo.getRateSecond()) + " " +  activity.getString(AppResources.StringIds.creidts_per_min);
            viewHolder.textStandard.setText(textStrStandard);
            viewHolder.textStandard.setVisibility(View.VISIBLE);
            if (AppConstants.featureFlagC && viewHolder.starStandard != null) {
                // The star for this line comes from the connection fee, the same input used for
                // the main line's star below; a mask of zero or less hides it.
                int mask = CallRatesUtil.getStarMask(rateInfo.getConnectFee());
                if (mask > 0) {
                    viewHolder.starStandard.setText(CallRatesUtil.getStarString(mask));
                    viewHolder.starStandard.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.starStandard.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.textStandard.setVisibility(View.GONE);
            viewHolder.starStandard.setVisibility(View.GONE);
            viewHolder.textTag.setVisibility(View.GONE);
        }

        viewHolder.text.setText(textStr);
        if (AppConstants.featureFlagC && viewHolder.star != null) {
            int mask = CallRatesUtil.getStarMask(rateInfo.getConnectFee());
            if (mask > 0) {
                viewHolder.star.setText(CallRatesUtil.getStarString(mask));
                viewHolder.star.setVisibility(View.VISIBLE);
            } else {
                viewHolder.star.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
