/*
 * Watches page loads for one chat row's web view and routes link taps to the adapter. Start,
 * finish and error callbacks toggle that row's progress bar. A link tap posts a UrlOpenRunnable to
 * the adapter's uiHandler, which later calls onLinkClick with this client's message and the URL.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.syvovik.app.im.datatype.message.DTMessage;

/*
 * Shows the progress bar while a page loads and hands clicked links to the adapter.
 * */
public class PageLoadClient extends WebViewClient {
	final MessageChatListAdapter adapter;
	final MessageChatListAdapter.ViewHolder holder;
	final DTMessage message;
	
	PageLoadClient(MessageChatListAdapter adapter, MessageChatListAdapter.ViewHolder holder, DTMessage message) {
		this.adapter = adapter;
		this.holder = holder;
		this.message = message;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		holder.progressBar.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		holder.progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		holder.progressBar.setVisibility(View.GONE);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {	
		adapter.uiHandler.post(new UrlOpenRunnable(this, url));
		return true;
	}
}
