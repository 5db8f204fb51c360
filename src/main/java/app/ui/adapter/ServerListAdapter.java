/*
 * Lists the call servers returned by CallUtil with one selected row highlighted, and lets the
 * caller add a server by IP. selectedPosition is shared between addServer, which moves it to a
 * newly added entry, and getView, which colours the matching row. Rows reuse their views through a
 * holder kept in each view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.call.ServerInfo;
import app.core.AppInfo;
import app.resources.AppResources;

import java.util.ArrayList;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.manager.DTApplication;

public class ServerListAdapter extends BaseAdapter {
    public Context context;
    // 选中的服务器
    public int selectedPosition = 0;

    /**
     * Fetched once when the adapter is created, with the flag set by whether the app's sort index
     * is 1; later changes to that setting don't reload it.
     */
    public ArrayList<ServerInfo> servers = CallUtil.getServerList(AppInfo.getInstance().getSortIndex() != 1);

    public ServerListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear scan by exact IP. Returns 0 when nothing matches, so a miss can't be told apart from
     * a match on the first server.
     */
    public int findPosition(String ip) {
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = servers.get(i);
            if (server.getIp().equals(ip)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Ignores an IP that is already listed. Otherwise it appends an entry with a fixed name and a
     * "--" domain, selects it and redraws. Example: with 4 servers, a new IP becomes index 4 and
     * is selected.
     */
    public void addServer(String ip) {
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = servers.get(i);
            if (server.getIp().equals(ip)) {
                return;
            }
        }
        ServerInfo server = new ServerInfo();
        server.setIp(ip);
        server.setName("My new ip");
        server.setDomain("--");
        servers.add(server);
        setSelectedPosition(servers.size() - 1);
        notifyDataSetChanged();
    }

    public class ServerItemHolder {
        public ImageView selectedIcon;
        public TextView nameText;
        public TextView ipText;
        public TextView domainText;
        public TextView domainLabel;
        public RelativeLayout infoLayout;
    }

    /**
     * Doesn't redraw; the highlight moves on the next notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerItemHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.call_setting_server_list_item, null);
            viewHolder = new ServerItemHolder();
            viewHolder.selectedIcon = (ImageView) convertView.findViewById(AppResources.IdRes.call_setting_server_list_item_selected);
            viewHolder.nameText = (TextView) convertView.findViewById(AppResources.IdRes.tv_server_name);
            viewHolder.ipText = (TextView) convertView.findViewById(AppResources.IdRes.tv_server_ip);
            viewHolder.domainText = (TextView) convertView.findViewById(AppResources.IdRes.tv_server_domain);
            viewHolder.domainLabel = (TextView) convertView.findViewById(AppResources.IdRes.tv_server_domain_label);
            viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.tv_server_info_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServerItemHolder) convertView.getTag();
        }

        // Both branches set every styled view, so a recycled row never keeps another row's
        // selection colours.
        Resources resources = DTApplication.getInstance().getResources();
        if (position == this.selectedPosition) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            viewHolder.domainText.setTextColor(resources.getColor(AppResources.ColorRes.white));
            viewHolder.domainLabel.setTextColor(resources.getColor(AppResources.ColorRes.white));
            viewHolder.infoLayout.setBackgroundColor(resources.getColor(AppResources.ColorRes.blue_light));
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.domainText.setTextColor(resources.getColor(AppResources.ColorRes.gray));
            viewHolder.domainLabel.setTextColor(resources.getColor(AppResources.ColorRes.gray));
            viewHolder.infoLayout.setBackgroundColor(resources.getColor(AppResources.ColorRes.white));
        }

        ServerInfo server = servers.get(position);
        viewHolder.nameText.setText(server.getName());
        viewHolder.ipText.setText(server.getIp());
        // A null domain shows "--", the same placeholder addServer stores.
        if (server.getDomain() != null) {
            viewHolder.domainText.setText(server.getDomain());
        } else {
            viewHolder.domainText.setText("--");
        }
        return convertView;
    }
}
