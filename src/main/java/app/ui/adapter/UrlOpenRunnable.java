/*
 * Deferred task that, when run, passes the client's message and the clicked URL to the adapter's
 * onLinkClick.
 */
package app.ui.adapter;

public class UrlOpenRunnable implements Runnable {
	private final PageLoadClient client;
	private final String url;
	
	UrlOpenRunnable(PageLoadClient client, String url) {
		this.client = client;
		this.url = url;
	}
	
	@Override
	public void run() {
		client.adapter.onLinkClick(client.message, url);
	}
}
