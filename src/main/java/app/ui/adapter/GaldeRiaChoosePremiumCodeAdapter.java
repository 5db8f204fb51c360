/*
 * Shows a list of integer codes as radio rows and tracks one chosen row. setListData copies the
 * given numbers into the adapter's list. getView checks and colors the row at selectedPosition,
 * and shows each code through GaldeRiaUtil.formatMaskedNumber with codePrefix. getSelectedCode
 * joins codePrefix and the chosen item into a string.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.galderia.GaldeRiaUtil;
import app.resources.AppResources;

import java.util.ArrayList;
import java.util.Locale;

public class GaldeRiaChoosePremiumCodeAdapter extends BaseAdapter {

    public static class ViewHolder {
        public RadioButton radio;
        public TextView numText;
        public ImageView rightImg;
        public View topDivider;
    }

    /**
     * -1 means no row is chosen; any other value is read as an index into items by
     * getSelectedCode.
     */
    public int selectedPosition = -1;
    public Activity activity;
    public int codePrefix;
    public ArrayList<Integer> items = new ArrayList<Integer>();

    public GaldeRiaChoosePremiumCodeAdapter(Activity act, int prefix, ArrayList<Integer> nums) {
        this.activity = act;
        this.codePrefix = prefix;
        setListData(nums);
    }

    /**
     * Only stores the index; the checked radio moves on screen once the list redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSelectedCode(){
        // Joins both numbers as decimal digits under Locale.US, so the digits stay ASCII; for
        // example, prefix 555 and item 1234 give "5551234". With no selection the result is the
        // empty string.
        if(selectedPosition > -1)
            return String.format(Locale.US,"%d%d", codePrefix, items.get(selectedPosition));
        return "";
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Integer getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(AppResources.LayoutRes2.activity_private_phone_choose_premium_item_code, null);
            viewHolder = new ViewHolder();

            viewHolder.topDivider = convertView.findViewById(AppResources.IdRes.item_top_mid_divider);
            viewHolder.radio = (RadioButton) convertView.findViewById(AppResources.IdRes.item_radio);
            viewHolder.numText = (TextView) convertView.findViewById(AppResources.IdRes.item_num);
            viewHolder.rightImg = (ImageView) convertView.findViewById(AppResources.IdRes.item_right_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the check state and the text color, because a recycled row may still
        // carry another row's state.
        if (selectedPosition == position) {
            viewHolder.radio.setChecked(true);
            viewHolder.numText.setTextColor(this.activity.getResources().getColor(AppResources.ColorRes.blue_light));
        } else {
            viewHolder.radio.setChecked(false);
            viewHolder.numText.setTextColor(this.activity.getResources().getColor(AppResources.ColorRes.black));
        }

        int code = items.get(position);

        viewHolder.numText.setText(GaldeRiaUtil.formatMaskedNumber(codePrefix, code));
        viewHolder.rightImg.setVisibility(View.VISIBLE);

        // The top divider is hidden only on the first row, so dividers appear only between rows.
        if( 0== position){
            viewHolder.topDivider.setVisibility(View.GONE);
        }else{
            viewHolder.topDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Copies into the adapter's own list. On an exception, such as a null list, the list stays
     * empty after clear and an analytics event with the thread id is logged.
     */
    public void setListData(ArrayList<Integer> data) {
        try {
            items.clear();
            items.addAll(data);
        } catch (Exception e) {
            String error = "GaldeRiaChoosePremiumCodeNpaAdapter...setListData...Exception...Thread id =" + Thread.currentThread().getId();
            AnalyticsLogger.getInstance().logBooleanEvent(error, false);
        }
    }
}
