/*
 * Lists countries from MultiRatesAreaItem entries, showing each country's name, looked up from its
 * numeric code, beside that code prefixed with a plus sign. Rows reuse their views through a
 * holder stored in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.AppResources;
import app.util.CountryCodes;

import java.util.ArrayList;

import me.elrania.app.im.datatype.MultiRatesAreaItem;

public class MultiRatesCountryAdapter  extends BaseAdapter {
    public Context context;
    /**
     * Starts empty; setAreaItems swaps in the caller's list by reference.
     */
    public ArrayList<MultiRatesAreaItem> areaItems = new ArrayList<MultiRatesAreaItem>();

    public MultiRatesCountryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MultiRatesAreaItem getItem(int position) {
        return areaItems.get(position);
    };

    public class CountryItemHolder {
        public TextView codeText;
        public TextView nameText;
        public ImageView arrowIcon;
    }

    /**
     * Does not call notifyDataSetChanged, so a visible list redraws only after the caller notifies
     * it.
     */
    public void setAreaItems(ArrayList<MultiRatesAreaItem> items) {
        this.areaItems = items;
    }
    @Override
    public int getCount() {
        return this.areaItems
                .size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryItemHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    AppResources.LayoutRes2.multi_rates_support_country_list_item, null);
            viewHolder = new CountryItemHolder();
            viewHolder.codeText = (TextView) convertView.findViewById(AppResources.IdRes.multi_rates_country_code_tv);
            viewHolder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.multi_rates_country_name_tv);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(AppResources.IdRes.multi_rates_item_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountryItemHolder) convertView.getTag();
        }

        MultiRatesAreaItem areaItem = areaItems.get(position);
        // The code is turned into a string and parsed as a short for the lookup, and a value
        // outside the short range throws NumberFormatException. Example: code 44 parses to 44, and
        // the code view shows +44.
        String name = CountryCodes.getCountryNameForCode(Short.parseShort("" + areaItem.countryCode));
        viewHolder.nameText.setText(name);

        viewHolder.codeText.setText(String.valueOf("+" + areaItem.countryCode));

        return convertView;
    }
}
