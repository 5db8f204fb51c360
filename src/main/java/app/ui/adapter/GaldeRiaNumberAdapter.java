/*
 * Shows a list of number strings, one TextView per row, each passed through
 * DtUtil.getFormatedPhoneNumber before display. The constructor replaces the default empty list
 * with the caller's list, so count and order follow that list directly. getView reuses recycled
 * rows through a tag holder and only has to overwrite the single text field.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.util.DtUtil;

public class GaldeRiaNumberAdapter extends BaseAdapter {

    public ArrayList<String> numbers = new ArrayList<String>();

    public Context context = null;

    public GaldeRiaNumberAdapter(Context context, ArrayList<String> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NumberViewHolder holder;
        // A new row inflates the layout and caches its TextView in the tag; a recycled row reads
        // it back, and the text is always overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutRes2.private_phone_number_list_item, null);
            holder = new NumberViewHolder();
            holder.phoneNumberText = (TextView) convertView
                    .findViewById(IdRes.private_phone_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (NumberViewHolder) convertView.getTag();
        }
        // show phone number list msg
        String formatedPhoneNumber = DtUtil.getFormatedPhoneNumber(numbers.get(position));
        holder.phoneNumberText.setText(formatedPhoneNumber);
        return convertView;
    }

    public static class NumberViewHolder {
        public TextView phoneNumberText;
    }
}
