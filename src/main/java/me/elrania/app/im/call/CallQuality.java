/*
 * Serializable holder of call quality figures: an integer quality score plus round trip, packet
 * loss, delays, CPU use, cloud node, packet delivery, wait time and route path, all kept as
 * strings with plain getters and setters.
 */
package me.elrania.app.im.call;

import java.io.Serializable;

public class CallQuality implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable while this value stays the same.
	 */
	public static final long serialVersionUID = 1L;
	public String getCloud_node() {
		return cloud_node;
	}

	public void setCloud_node(String cloud_node) {
		this.cloud_node = cloud_node;
	}

	

	public String getCpu_usage() {
		return cpu_usage;
	}

	public void setCpu_usage(String cpu_usage) {
		this.cpu_usage = cpu_usage;
	}

	public String getOveralldelay() {
		return overalldelay;
	}

	public void setOveralldelay(String overalldelay) {
		this.overalldelay = overalldelay;
	}

	public String getPacketloss() {
		return packetloss;
	}

	public void setPacketloss(String packetloss) {
		this.packetloss = packetloss;
	}

	public String getPackey_delivery() {
		return packey_delivery;
	}

	public void setPackey_delivery(String packey_delivery) {
		this.packey_delivery = packey_delivery;
	}

	public String getRoudtrip() {
		return roudtrip;
	}

	public void setRoudtrip(String roudtrip) {
		this.roudtrip = roudtrip;
	}

	public String getWait_time() {
		return wait_time;
	}

	public void setWait_time(String wait_time) {
		this.wait_time = wait_time;
	}
	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
	
	public String getRoute_path() {
		return route_path;
	}

	public void setRoute_path(String route_path) {
		this.route_path = route_path;
	}
	/**
	 * Defaults are 0 and empty strings, so the getters return null only after a setter was given
	 * null.
	 */
	public int quality = 0;
	public String roudtrip = "";
    public String packetloss = "";
    public String overalldelay = "";
    public String cpu_usage = "";
    public String cloud_node = "";
    public String packey_delivery = "";
    public String wait_time = "";
    public String route_path = "";
}
