/*
 * Mutable key and URL pair that the background image download manager queues.
 */
package app.util;

public class PendingDownload {
	public String key;
	public String url;
	
	public String getKey() {
		return key;
	}
	
	public String getUrl() {
		return url;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
}
