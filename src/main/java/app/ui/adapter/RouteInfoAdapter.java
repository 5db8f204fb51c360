/*
 * Shows a read-only list of server routes, each as a tag chosen by CallUtil from the port,
 * followed by ":" and the host. Building the adapter also switches CallUtil's route sorting on or
 * off from the app's sort index, which is a global side effect of each construction.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.call.ServerAddress;
import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.manager.DTApplication;

public class RouteInfoAdapter extends BaseAdapter {
	/**
	 * setRoutes keeps the caller's list itself rather than a copy, so the caller's later changes
	 * show on the next bind.
	 */
	public ArrayList<ServerAddress> routes = new ArrayList<ServerAddress>();
	
	public class RouteInfoHolder {
		public TextView routeTagView;
	}
	
	public RouteInfoAdapter() {
		// Sorting is enabled for any sort index other than 1.
		CallUtil.setRouteSortEnabled(AppInfo.getInstance().getSortIndex() != 1);
	}
	
	public void setRoutes(ArrayList<ServerAddress> routes) {
		// Null is ignored and the previous routes stay.
		if( routes != null ) {
			this.routes = routes;
		}
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteInfoHolder holder = null;
		if (convertView == null) {
			// Inflates with the application's base context rather than an activity context, since
			// the adapter keeps no context of its own.
			convertView = LayoutInflater.from(DTApplication.getInstance().getBaseContext()).inflate(LayoutRes2.call_info_route_path, null);
			holder = new RouteInfoHolder();
			holder.routeTagView = (TextView) convertView.findViewById(IdRes.tv_route_tag);
			convertView.setTag(holder);
		} else {
			holder = (RouteInfoHolder) convertView.getTag();
		}

		ServerAddress serverAddress = routes.get(position);
		String showString = CallUtil.getRouteTag(serverAddress.getPort()) + ":" + serverAddress.getHost();
		holder.routeTagView.setText(showString);
		return convertView;
	}

}
