package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;

/**
 * The rows of the group list: each group's picture, its name and how many members it has.
 */
public class GroupListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<GroupModel> groups = new ArrayList<GroupModel>();

    public static class ViewHolder {
        public ImageView photo;
        public TextView nameView;
        public TextView countView;
    }

    public GroupListAdapter(Context context, ArrayList<GroupModel> groups) {
        this.context = context;
        resetData(groups);
    }

    /** Shows groups instead of the current list; null shows none. */
    public void resetData(ArrayList<GroupModel> groups) {
        this.groups = groups != null ? new ArrayList<GroupModel>(groups) : new ArrayList<GroupModel>();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes2.messages_compose_all_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) view.findViewById(IdRes.compose_all_item_photo);
            holder.nameView = (TextView) view.findViewById(IdRes.compose_all_item_name);
            holder.countView = (TextView) view.findViewById(IdRes.compose_all_item_phone_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GroupModel group = groups.get(position);
        HeadImgMgr.getInstance().displayHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photo);
        holder.nameView.setText(group.getGroupName());
        holder.countView.setText("(" + group.getGroupUserCount() + ")");
        return view;
    }
}
