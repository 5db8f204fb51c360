/*
 * Backs a list of area code entries, each row shown as one line of text built from the entry's
 * city, optional code and state name. The adapter keeps its own copy of the entries, filled by the
 * constructor and by setListData, and the showCount flag set there decides whether the code
 * appears. Row views are reused through a small holder stored in the view's tag.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.areacode.manager.AreaCodeEntry;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class GaldeRiaChooseAdapter extends BaseAdapter {

    public Activity context;
    public ArrayList<AreaCodeEntry> items = new ArrayList<AreaCodeEntry>();
    public boolean showCount;

    public GaldeRiaChooseAdapter(Activity context, ArrayList<AreaCodeEntry> items, boolean showCount) {
        this.context = context;
        // Routing through setListData means construction gets the same copying and exception
        // handling as later refreshes.
        this.setListData(items, showCount);
    }

    public void setListData(ArrayList<AreaCodeEntry> items, boolean showCount) {
        try {
            // The entries are copied into this adapter's own list, so later changes to the
            // caller's list don't alter the rows. If the copy throws, the failure is only logged
            // with the thread id, and the list may be left cleared while showCount keeps its old
            // value.
            this.items.clear();
            this.items.addAll(items);
            this.showCount = showCount;
        } catch (Exception e) {
            AnalyticsLogger.getInstance().logBooleanEvent("GaldeRiaChooseNameAdapter...setListData...Exception...Thread id ="
                    + Thread.currentThread().getId(), false);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AreaCodeEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NameViewHolder viewHolder;
        // A fresh row is inflated only when there is no view to reuse, and its holder is kept in
        // the tag so reused rows skip the view lookup.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(LayoutRes2.activity_private_phone_choose_item_name, null);
            viewHolder = new NameViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(IdRes.item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NameViewHolder) convertView.getTag();
        }
        AreaCodeEntry cityItem = items.get(position);
        String toDisplay;
        String area = "";
        // The code is shown only when counts are enabled and the code is positive. For example,
        // city "A", code 212 and state "B" give "A (212), B", while code 0 gives "A, B".
        if (showCount && cityItem.getCode() > 0) {
            area = " (" + cityItem.getCode() + ")";
        }
        toDisplay = cityItem.getCity() + area + ", " + cityItem.getStateName();
        viewHolder.nameText.setText(toDisplay);
        return convertView;
    }

    public static class NameViewHolder {
        public TextView nameText;
    }
}
