/*
 * Turns a list of phone-number strings into rows that each show the formatted number, the matching
 * contact's display name and a delete icon. The constructor copies the caller's list through
 * setNumbers, and getCount, getItem and getView all read that internal copy. Tapping delete
 * removes nothing here: it posts the row's number on the default EventBus, so the list changes
 * only when some subscriber acts and setNumbers is called again.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.core.ContactDataMgr;
import app.data.setting.StringValueHolder;
import app.resources.AppResources;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;

public class GaldeRiaAdapter2 extends BaseAdapter {

    /**
     * Holds the four child views found once when a row is inflated. It is stored as the row's tag,
     * so a recycled row skips findViewById.
     */
    public static class PhoneViewHolder {
        public ImageView deleteButton;
        public TextView nameView;
        public TextView numberView;
        public View dividerView;
    }

    public DTActivity activity;

    public ArrayList<String> numbers = new ArrayList<String>();

    public GaldeRiaAdapter2(DTActivity activity, ArrayList<String> numbers) {
        this.activity = activity;
        this.setNumbers(numbers);
    }

    /**
     * Clears the list first and then copies into it, so the adapter keeps its own list. A null
     * argument leaves it empty, giving a count of 0. It does not call notifyDataSetChanged, so the
     * caller must do that for a visible list to redraw.
     */
    public void setNumbers(ArrayList<String> numbers) {
        this.numbers.clear();
        if (numbers != null) {
            this.numbers.addAll(numbers);
        }
    }

    @Override
    public String getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.activity_private_phone_setting_mute_item, null);
            viewHolder = new PhoneViewHolder();

            viewHolder.numberView = (TextView) convertView.findViewById(AppResources.IdRes.item_number);
            viewHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.item_name);
            viewHolder.deleteButton = (ImageView) convertView.findViewById(AppResources.IdRes.item_delete);
            viewHolder.dividerView = convertView.findViewById(AppResources.IdRes.item_divider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhoneViewHolder) convertView.getTag();
        }

        final String number = this.numbers.get(position);
        // A number equal to this literal shows the anonymous_callers string and an empty name,
        // with no formatting and no contact lookup.
        if("99999999999".equals(number)) {
            viewHolder.numberView.setText(AppResources.StringIds.anonymous_callers);
            viewHolder.nameView.setText("");
        }else{
            viewHolder.numberView.setText(DtUtil.getFormatedGaldeRiaNumber(number));
            ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(number);
            if (model != null) {
                String name = model.getDisplayName();
                viewHolder.nameView.setText(name);
            } else {
                // The name is cleared explicitly because a recycled row may still show the name of
                // the contact it showed before.
                viewHolder.nameView.setText("");
            }
        }


        // Rebound on every getView, so a recycled row hands over its current number, wrapped in a
        // StringValueHolder, to EventBus.getDefault().post.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringValueHolder valueHolder = new StringValueHolder();
                valueHolder.setValue(number);
                org.greenrobot.eventbus.EventBus.getDefault().post(valueHolder);
            }
        });

        // Only the last row hides its divider. The else branch is needed because a recycled row
        // that used to be last must get its divider back. With 3 numbers, rows 0 and 1 show a
        // divider and row 2 hides it.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
