/*
 * Fetches link-preview pages and their icons on a five-thread pool. enqueue deduplicates an item
 * by key when a page fetch is due (empty remoteIconUrl) or by icon URL when an icon download is
 * due, then queues it and submits one DownloadTask. A page fetch reads title, description and
 * image from meta and link tags by regex, stores the preview through LinkPreviewManager, posts a
 * FeatureHolder, resolves an icon URL and downloads it in the same task. Icon outcomes are saved
 * with iconStatus and failCount.
 */
package i.a.a.a.linkpreview;

import app.data.setting.FeatureHolder;
import app.util.FilePathUtil;
import app.util.ImageTools;
import app.util.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UrlDownloadManager {
  
  public ConcurrentLinkedQueue<LinkPreviewInfo> queue = new ConcurrentLinkedQueue<LinkPreviewInfo>();
  /**
   * Keys of page fetches; an entry is removed only on fetch failure, an offline skip or release,
   * so after a successful fetch isPending stays true for that key.
   */
  public ConcurrentMap<String, LinkPreviewInfo> itemsById = new ConcurrentHashMap<String, LinkPreviewInfo>();
  /**
   * Icon URLs being downloaded; removed on icon failure, an offline skip or release.
   */
  public ConcurrentMap<String, LinkPreviewInfo> itemsByLink = new ConcurrentHashMap<String, LinkPreviewInfo>();
  public ExecutorService executor = Executors.newFixedThreadPool(5);
  
  private UrlDownloadManager() {
    
  }
  
  public static class Holder {
    public static final UrlDownloadManager instance = new UrlDownloadManager();
  }
  
  public static UrlDownloadManager getInstance() {
    return Holder.instance;
  }
  
  /**
   * Invalid URLs are dropped. remoteIconUrl must be non-null, as isEmpty is called on it.
   */
  public void enqueue(LinkPreviewInfo info) {
    if (!UrlUtils.isValidUrl(info.url)) {
      return;
    }
    if (info.remoteIconUrl.isEmpty()) {
      if (itemsById.containsKey(info.key)) {
        return;
      }
      itemsById.put(info.key, info);
    } else {
      if (itemsByLink.containsKey(info.remoteIconUrl)) {
        return;
      }
      itemsByLink.put(info.remoteIconUrl, info);
    }
    
    queue.offer(info);
    
    // One task per accepted item, and each task polls one item, so the task may handle a different
    // item than this one.
    startDownloads();
  }
  
  public boolean isPending(String id) {
    if (itemsById.containsKey(id)) {
      return true;
    }
    return false;
  }
  
  public LinkPreviewInfo nextItem() {
    return queue.poll();
  }
  
  /**
   * shutdown lets already submitted tasks run, and they find an empty queue. startDownloads
   * rebuilds the pool, so later enqueues still work.
   */
  public void release() {
    queue.clear();
    itemsById.clear();
    itemsByLink.clear();
    
    if (this.executor != null) {
      this.executor.shutdown();
    }
  }
  
  public void startDownloads() {
    TZLog.i("UrlDownloadManager", "start downloadUrl");
    if (executor.isShutdown()) {
      executor = Executors.newFixedThreadPool(5);
    }
    executor.submit(new DownloadTask());
  }
  
  /**
   * Offline, one queued item is dropped and its dedup entry removed so it can be enqueued again
   * later; nothing is retried automatically.
   */
  public class DownloadTask implements Runnable {
    @Override
    public void run() {
      if (!NetworkMonitor.Companion.getInstance().isReachable()) {
        LinkPreviewInfo skipped = nextItem();
        if (skipped != null) {
          if (skipped.remoteIconUrl.isEmpty()) {
            itemsById.remove(skipped.key);
          } else {
            itemsByLink.remove(skipped.remoteIconUrl);
          }
        }
        return;
      }
      LinkPreviewInfo info = nextItem();
      if (info != null) {
        if (info.remoteIconUrl.isEmpty()) {
          fetchPageMeta(info);
        } else {
          downloadIcon(info);
        }
      }
    }
  }
  
  public final void fetchPageMeta(LinkPreviewInfo info) {
    TZLog.d("UrlDownloadManager", "soure link:" + info.url);
    String urlLink = UrlUtils.addHttpPrefix(info.url.trim());
    TZLog.d("UrlDownloadManager", "after make url link:" + urlLink);
    
    String host = "";
    String faviconLink = "";
    String urlScheme = "";
    
    // host, faviconLink and urlScheme stay empty for a malformed URL or a scheme other than http
    // or https.
    try {
      URL url = new URL(urlLink);
      host = url.getHost();
      if (urlLink.startsWith("http://")) {
        faviconLink = "http://" + host + "/favicon.ico";
        urlScheme = "http";
      } else if (urlLink.startsWith("https://")) {
        faviconLink = "https://" + host + "/favicon.ico";
        urlScheme = "https";
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    
    try {
      TZLog.i("UrlDownloadManager", "start downloading url:" + urlLink);
      String userAgent = System.getProperty("http.agent");
      TZLog.i("UrlDownloadManager", "userAgent:" + userAgent);
      
      Document doc = Jsoup.connect(urlLink).userAgent(userAgent).get();
      // Collapsing whitespace puts tags that span lines on one line, so the regex patterns, whose
      // dot does not match newlines, can still match them.
      String html = doc.toString();
      html = collapseWhitespace(html);
      
      HashMap<String, String> meta = parseMetaTags(html);
      HashMap<String, String> favicon = parseIconLinks(html);
       
      String title = meta.get("title");
      String description = meta.get("description");
      info.title = title;
      info.description = description;
      
      // parseMetaTags seeds every key with an empty string, so title is never null here. Group 2
      // of the title pattern is the text between the tags; for a title element reading Home it
      // yields Home.
      if (title.equals("")) {
        String titleStr = "<title(.*?)>(.*?)</title>";
        String matchStr = RegexUtils.findGroup(html, titleStr, 2);
        if (!matchStr.equals("")) {
          info.title = stripHtml(matchStr);
        }
      }

      // The text preview is stored and announced before the icon is fetched, so subscribers get a
      // second FeatureHolder only after a successful icon download.
      LinkPreviewManager.getInstance().storePreview(info);
      FeatureHolder featureHolder = new FeatureHolder();
      featureHolder.setFeature(info);
      org.greenrobot.eventbus.EventBus.getDefault().post(featureHolder);
      

      TZLog.d("UrlDownloadManager", "download done title:" + info.title + " description:" + info.description + " \n" +
          "url:" + urlLink);

      String imgLinkPath = meta.get("image");
      
      // Fallback order: meta image, shortcut icon, apple-touch-icon, rel icon, then /favicon.ico
      // on the page's host.
      if (imgLinkPath.equals("")) {
        if (!favicon.get("shortcut_icon").isEmpty()) {
          imgLinkPath = favicon.get("shortcut_icon");
        } else if (!favicon.get("apple_touch_icon").isEmpty()) {
          imgLinkPath = favicon.get("apple_touch_icon");
        } else if (!favicon.get("icon").isEmpty()) {
          imgLinkPath = favicon.get("icon");
        } else {
          imgLinkPath = faviconLink;
        }
      }

      // Reached only when no tag supplied a path and the scheme was neither http nor https; the
      // key then stays in itemsById.
      if (imgLinkPath.isEmpty()) {
        TZLog.i("UrlDownloadManager", "imgLinkPath is empty");
        return;
      }
      
      if (imgLinkPath.toLowerCase().equals("favicon.ico")) {
        imgLinkPath = faviconLink;
      }
      TZLog.i("UrlDownloadManager", "remote icon path imgLinkPath:" + imgLinkPath);
      
      if (imgLinkPath.startsWith("//")) {
        imgLinkPath = urlScheme + ":" + imgLinkPath;
      } else if (imgLinkPath.startsWith("/")) {
        imgLinkPath = urlScheme + "://" + host + imgLinkPath;
      } else if (!imgLinkPath.toLowerCase().startsWith("http://") && !imgLinkPath.toLowerCase().startsWith("https://")) {
        imgLinkPath = new URL(new URL(urlLink), imgLinkPath).toString();
      }
      
      // Registered so a concurrent enqueue of the same icon URL is rejected while this task
      // downloads it directly, bypassing the queue.
      info.remoteIconUrl = imgLinkPath;
      itemsByLink.put(imgLinkPath, info);
      downloadIcon(info);

    } catch (Exception e) {
      e.printStackTrace();
      TZLog.e("UrlDownloadManager", "download url error:" + urlLink);
      // Dropping the key lets the page be enqueued again. A failure after storePreview leaves the
      // text preview stored.
      itemsById.remove(info.key);
    }
  }
  
  /**
   * The suffix comes case-insensitively from the URL's ending: png, bmp, gif, jpg or ico,
   * otherwise none. Example: logo.JPG saves as key_img.jpg, while .jpeg or a trailing query string
   * gives no suffix.
   */
  public final void downloadIcon(LinkPreviewInfo info) {
    String imgLinkPath = info.remoteIconUrl;
    String suffix = ".png";
    if (imgLinkPath.toLowerCase().endsWith(".png")) {
      suffix = ".png";
    } else if (imgLinkPath.toLowerCase().endsWith(".bmp")) {
      suffix = ".bmp";
    } else if (imgLinkPath.toLowerCase().endsWith(".gif")) {
      suffix = ".gif";
    } else if (imgLinkPath.toLowerCase().endsWith(".jpg")) {
      suffix = ".jpg";
    } else if (imgLinkPath.toLowerCase().endsWith(".ico")) {
      suffix = ".ico";
    } else {
      suffix = "";
    }
    
    TZLog.i("UrlDownloadManager", "downloading icon remote Path:" + info.remoteIconUrl);
    
    InputStream inputStream = ImageTools.getStreamFromUrl(info.remoteIconUrl);
    if (inputStream != null) {
      String iconPathName = FilePathUtil.getLinkPreviewIconDir() + info.key + "_" + "img" + suffix;
      boolean result = saveStream(iconPathName, inputStream);
      if (result) {
        info.localIconPath = iconPathName;
        if (iconPathName != null && !iconPathName.isEmpty()) {
          TZLog.i("UrlDownloadManager", "download icon success local Path:" + info.remoteIconUrl);
          markIconSucceeded(info);
          
          FeatureHolder featureHolder = new FeatureHolder();
          featureHolder.setFeature(info);
          org.greenrobot.eventbus.EventBus.getDefault().post(featureHolder);
        }
      } else {
        markIconFailed(info);
      }
    } else {
      markIconFailed(info);
    }
  }
  
  /**
   * Replaces any existing file. Any exception returns false; a null byte array still returns true
   * and leaves an empty file.
   */
  public static boolean saveStream(String filename, InputStream is) {
    boolean isSuccess = true;
    try {
      File file = new File(filename);
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
      
      FileOutputStream fos = new FileOutputStream(file);
      try {
        byte[] bis = ImageTools.readStreamToBytes(is);
        if (bis != null) {
          fos.write(bis);
        }
        
        fos.flush();
      } finally {
        fos.close();
      }
      
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      isSuccess = false;
    } catch (IOException e) {
      TZLog.d("UrlDownloadManager", "IOException...ok");
      e.printStackTrace();
      isSuccess = false;
    } catch (Exception e) {
      e.printStackTrace();
      isSuccess = false;
    }
    return isSuccess;
  }
  
  /**
   * iconStatus 0 marks failure, and failCount accumulates on this object across attempts. Removing
   * the icon URL allows it to be enqueued again, and the failed state is persisted.
   */
  public final void markIconFailed(LinkPreviewInfo info) {
    TZLog.i("UrlDownloadManager", "saveDownloadIconFailedStatus done icon path failed");
    info.iconStatus = 0;
    info.failCount++;
    info.localIconPath = "";
    itemsByLink.remove(info.remoteIconUrl);
    LinkPreviewManager.getInstance().storePreview(info);
  }
  
  /**
   * localIconPath is already set by downloadIcon. The icon URL stays in itemsByLink, so enqueue
   * rejects it until release.
   */
  public final void markIconSucceeded(LinkPreviewInfo info) {
    TZLog.i("UrlDownloadManager", "saveDownloadIconSucessStatus done icon path success");
    info.iconStatus = 1;
    LinkPreviewManager.getInstance().storePreview(info);
  }
  
  public final String stripHtml(String src) {
    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(src);
    return doc.text();
  }
  
  /**
   * Takes only a double-quoted content value, with markup and entities reduced to text by Jsoup;
   * single-quoted values yield an empty string.
   */
  public final String extractContent(final String s) {
    return stripHtml(
        RegexUtils.findGroup(s, "content=\"(.*?)\"", 1)
    );
  }
  
  public final String extractHref(final String s) {
    return stripHtml(
        RegexUtils.findGroup(s, "href=\"(.*?)\"", 1)
    );
  }
  
  /**
   * Matches Open Graph property or plain name attributes in either quote style, ignoring case. The
   * first matching branch wins per tag, and a later tag of the same kind overwrites an earlier
   * value.
   */
  public final HashMap<String, String> parseMetaTags(String html) {
    HashMap<String, String> meta = new HashMap<String, String>();
    meta.put("url", "");
    meta.put("title", "");
    meta.put("description", "");
    meta.put("image", "");
    
    for (String m : RegexUtils.findAllGroups(html, "<meta(.*?)>", 1)) {
      if (m.toLowerCase().contains("property=\"og:url\"") || m.toLowerCase().contains("property='og:url'")
          || m.toLowerCase().contains("name=\"url\"") || m.toLowerCase().contains("name='url'") ) {
        meta.put("url", extractContent(m));
      } else if (m.toLowerCase().contains("property=\"og:title\"") || m.toLowerCase().contains("property='og:title'")
          || m.toLowerCase().contains("name=\"title\"") || m.toLowerCase().contains("name='title'") ) {
        meta.put("title", extractContent(m));
      } else if (m.toLowerCase().contains("property=\"og:description\"") || m.toLowerCase().contains("property='og:description'")
          || m.toLowerCase().contains("name=\"description\"") || m.toLowerCase().contains("name='description'") ) {
        meta.put("description", extractContent(m));
      } else if (m.toLowerCase().contains("property=\"og:image\"") || m.toLowerCase().contains("property='og:image'")
          || m.toLowerCase().contains("name=\"image\"") || m.toLowerCase().contains("name='image'") ) {
        meta.put("image", extractContent(m));
      }
    }
    return meta;
  }
  
  /**
   * Only double-quoted rel values match. apple-touch-icon is matched as a prefix, so
   * apple-touch-icon-precomposed also counts.
   */
  public final HashMap<String, String> parseIconLinks(String html) {
    HashMap<String, String> map = new HashMap<String, String>();
    map.put("shortcut_icon", "");
    map.put("apple_touch_icon", "");
    map.put("icon", "");
    List<String> links = RegexUtils.findAllGroups(html, "<link(.*?)>", 1);
    for (String l : links) {
      if (l.toLowerCase().contains("rel=\"shortcut icon\"")) {
        map.put("shortcut_icon", extractHref(l));
      } else if (l.toLowerCase().contains("rel=\"apple-touch-icon")) {
        map.put("apple_touch_icon", extractHref(l));
      } else if (l.toLowerCase().contains("rel=\"icon\"")) {
        map.put("icon", extractHref(l));
      }
    }
    return map;
  }
  
  /**
   * Example: "  a\n\tb  " becomes "a b".
   */
  public static String collapseWhitespace(String str) {
    str = str.replaceAll("\\s+", " ");
    str = str.replace("\n", " ");
    str = str.replace("\r", " ");
    str = str.trim();
    return str;
  }
  
}
