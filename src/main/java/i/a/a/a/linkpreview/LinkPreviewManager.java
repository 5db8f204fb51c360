/*
 * Caches link previews in memory by key and persists them in LinkPreviewTable. storePreview writes
 * the map and then updates or inserts the table row. loadPreview answers from the map at once; on
 * a miss it queries the table on DbWriteThread and handles the result on the main thread. A stored
 * row is cached and announced on EventBus as a RecordHolder, while a missing one, if the network
 * is reachable, queues the message text with UrlDownloadManager and records a PendingItem.
 */
package i.a.a.a.linkpreview;

import app.callhistory.db.DbWriteThread;
import app.callhistory.db.LinkPreviewTable;
import app.data.setting.RecordHolder;
import app.util.UrlUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class LinkPreviewManager {
  
  /**
   * Written from the main thread and from UrlDownloadManager's worker threads through
   * storePreview, hence a concurrent map.
   */
  public ConcurrentMap<String, LinkPreviewInfo> previewsByKey = new ConcurrentHashMap<String, LinkPreviewInfo>();
  
  private LinkPreviewManager() {
    
  }

  public static final class Holder {
    public static final LinkPreviewManager instance = new LinkPreviewManager();
  }

  public static LinkPreviewManager getInstance() {
    return Holder.instance;
  }
  
  /**
   * info.key must be non-null, since ConcurrentHashMap rejects null keys. The table lookup by the
   * same key chooses update or insert.
   */
  public void storePreview(LinkPreviewInfo info) {
    previewsByKey.put(info.key, info);
    if(LinkPreviewTable.getInstance().queryByUrlMd5(info.key) != null){
      LinkPreviewTable.getInstance().updateInfo(info);
    }else{
      LinkPreviewTable.getInstance().saveInfo(info);
    }
  }
  /**
   * A null return is not final: the background lookup may fill the cache later, and callers learn
   * of that only through EventBus posts.
   */
  public LinkPreviewInfo loadPreview(final String key, final DTMessage message) {
	  final LinkPreviewInfo linkPreviewInfo = previewsByKey.get(key);
	  if (linkPreviewInfo == null) {
	      // The table query runs off the calling thread; its result is handed back to the main
	      // thread for the map update and event posts.
	      DbWriteThread.getInstance().post(new Runnable() {
	          @Override
	          public void run() {
	              final LinkPreviewInfo info = LinkPreviewTable.getInstance().queryByUrlMd5(key);
	              DTApplication.getInstance().postOnMain(new Runnable() {
	                  @Override
	                  public void run() {
	                      if (info != null) {
	                          previewsByKey.put(key, info);
	                          if (message != null) {
	                              TZLog.d("MessageChatActivity", "post UrlLinkPreviewPendingEvent senderId:"
	                                      + message.getSenderId() + " msgId:" + message.getMsgId() + " msgContent:"
	                                      + message.getContent());
	                              RecordHolder recordHolder = new RecordHolder();
	                              PendingItem item = new PendingItem();
	                              item.senderId = message.getSenderId();
	                              item.msgId = message.getMsgId();
	                              item.content = message.getContent();
	                              recordHolder.setRecord(item);
	                              org.greenrobot.eventbus.EventBus.getDefault().post(recordHolder);
	                          }
	                      } else {
	                          if (message != null) {
	                              // When unreachable, nothing is queued or recorded, so a later
	                              // call for the same key repeats the whole lookup.
	                              if (NetworkMonitor.Companion.getInstance().isReachable()) {
	                                  // The message content is used as the URL; lower-casing
	                                  // before hashing makes Example.com and example.com share one
	                                  // key.
	                                  String urlmd5 = UrlUtils.getMd5(message.getContent().toLowerCase());
	                                  // Skips queuing when a page fetch for this key is already
	                                  // tracked.
	                                  if (!UrlDownloadManager.getInstance().isPending(urlmd5)) {
	                                      LinkPreviewInfo linkPreviewInfo = new LinkPreviewInfo();
	                                      linkPreviewInfo.url = message.getContent();
	                                      linkPreviewInfo.key = UrlUtils.getMd5(linkPreviewInfo.url.toLowerCase());
	                                      UrlDownloadManager.getInstance().enqueue(linkPreviewInfo);
	                                      TZLog.d("UrlLinkPreviewCacheManager", "addUrlPreviewItem to UrlDownloadManager url:"
	                                              + linkPreviewInfo.url);
	                                  }
	                                  // Keyed by sender and message id, so each message is
	                                  // recorded once even when several share one URL key.
	                                  if (!PendingItemCache.getInstance()
	                                          .containsItem(message.getSenderId(), message.getMsgId())) {
	                                      PendingItem item = new PendingItem();
	                                      item.senderId = message.getSenderId();
	                                      item.msgId = message.getMsgId();
	                                      item.content = message.getContent();
	                                      item.key = urlmd5;
	                                      PendingItemCache.getInstance().putMemoryItem(item);
	                                      TZLog.d("UrlLinkPreviewCacheManager",
	                                              "add  PendingDownloadUrlItemInMemory to UrlLinkPreviewCacheInMemoryManager url:"
	                                                      + item.content);
	                                  }
	                              }
	                          }
	                      }
	                  }
	              });
	          }
	      });
	  }
	  return linkPreviewInfo;
  }
}
