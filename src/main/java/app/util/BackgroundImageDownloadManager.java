/*
 * Queues background image downloads by key and keeps at most maxConcurrentDownloads of them
 * running at once. enqueueDownload either starts a BackgroundImageDownloader or parks the request
 * in pendingDownloads. Each downloader reports back through onDownloadFinished, which frees its
 * slot and feeds the head of the queue back into enqueueDownload. Neither collection is locked.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.ChatEventDispatcher;
import me.elrania.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

public class BackgroundImageDownloadManager implements BackgroundImageDownloader.DownloadCallback {
	public static volatile BackgroundImageDownloadManager instance;
	public static int maxConcurrentDownloads = 4;
	/**
	 * Holds only running downloads; an entry is removed when its finish callback arrives, whether
	 * the download succeeded or not.
	 */
	public HashMap<String, BackgroundImageDownloader> activeDownloads = new HashMap<String, BackgroundImageDownloader>();
	public ArrayList<PendingDownload> pendingDownloads = new ArrayList<PendingDownload>();
	
	public static BackgroundImageDownloadManager getInstance() {
		if (instance == null) {
			synchronized (BackgroundImageDownloadManager.class) {
				if (instance == null) {
					instance = new BackgroundImageDownloadManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void onDownloadFinished(String key) {
		BackgroundImageDownloader downloader = activeDownloads.get(key);
		if (downloader != null) {
			ChatEventDispatcher.getInstance().notifyChatEvent297(key);
			activeDownloads.remove(key);
			startNextPending();
		}
	}
	
	public void enqueueDownload(PendingDownload download) {
		if (isDownloading(download.getKey()))
			return;
		
		PendingDownload exist = null;
		// A request for a key that is already waiting replaces the older one, so the newest URL
		// wins and moves to the back of the queue.
		for(PendingDownload pd : pendingDownloads) {
			if (pd.getKey().equals(download.getKey()))
				exist = pd;
		}
		if (exist != null)
			pendingDownloads.remove(exist);
		
		if (activeDownloads.size() >= maxConcurrentDownloads) {
			pendingDownloads.add(download);
		} else {
			BackgroundImageDownloader downloader = new BackgroundImageDownloader(download.getKey(), download.getUrl());
			downloader.setCallback(this);
			downloader.startDownload();
			activeDownloads.put(download.getKey(), downloader);
		}
	}
	
	public final boolean isDownloading(String key) {
		BackgroundImageDownloader downloader = activeDownloads.get(key);
		if (downloader != null) {
			return true;
		}
		return false;
	}
	
	public final void startNextPending() {
		TZLog.i("BackGroundImageDownloaderManager", "mPendingDownloadBgImgList msg count = " +pendingDownloads.size());
		if(pendingDownloads.size() <=0)
			return;
		
        // While logged out, every waiting request is dropped rather than kept for later.
        if (!AppConnectionManager.getInstance().isLogined()) {
        	TZLog.i("BackGroundImageDownloaderManager", "startDownloadPendingMmsMessageContent app is not logined");
        	pendingDownloads.clear();
            return;
        }
		
		// Example with a limit of four: after one of four finishes, three are active, so the head
		// request is removed from the queue by its own key match in enqueueDownload and is
		// started.
		enqueueDownload(pendingDownloads.get(0));
		
	}

}
