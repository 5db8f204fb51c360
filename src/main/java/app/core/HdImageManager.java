/*
 * Tracks, downloads and uploads HD head images for users, groups and followers, each keyed by a
 * numeric id. Three concurrent maps hold work in progress. urlCache holds requests waiting for the
 * server to return image URLs. downloadCache holds files being fetched from S3. uploadCache holds
 * uploads, which send the small file to S3, then the big file, then register the URLs with the
 * server. versionCache pairs each id's server version (hdVer) with the version currently shown
 * (displayVer); when they differ, a download is still owed, and retryFailedDownloads replays it.
 * Download tasks run in order on a private HandlerThread, uploads run on a new thread, and the
 * server response callbacks finish the network command before they continue or cancel the
 * pipeline.
 */
package app.core;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import app.callhistory.db.DBContactManager;
import app.followlist.FollowListManager;
import app.followlist.FollowerDbHelper;
import app.group.GroupServiceManager;
import app.headimg.GetHdImageUrlTask;
import app.headimg.UploadHdImageTask;
import app.util.AdsCacheCleaner;
import app.util.BroadcastActions;
import app.util.FileUtil;
import app.util.ImageTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.elrania.app.im.cdn.S3FileDownloader;
import me.elrania.app.im.datatype.DTGetGroupHdImageResponse;
import me.elrania.app.im.datatype.DTGetUserHdImageResponse;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.datatype.DTHdImageVer;
import me.elrania.app.im.datatype.DTUpdateGroupHdImageResponse;
import me.elrania.app.im.datatype.DTUpdateMyHeadImgCmd;
import me.elrania.app.im.datatype.DTUpdateUserHdImageResponse;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.headimg.HeadImgMgr.HeaderType;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

public class HdImageManager{

	/**
	 * Set once by getInstance under double-checked locking; volatile ensures other threads see a
	 * fully constructed manager rather than a partly initialised one.
	 */
	public static volatile HdImageManager instance = null;
	/**
	 * Uploader of the S3 transfer in progress, assigned in runS3Upload and set back to null in its
	 * finally block; cancelUploadByUser stops whatever object is here.
	 */
	public NewS3FileUploader uploader; 
	/**
	 * Monitor guarding the four merging flags; every setter and isMerging synchronize on it.
	 */
	public Object lock = new Object();
	/**
	 * While the user, group or follow flag is set, isMerging returns true and refreshSmallHdImage
	 * starts nothing. The upload flag is only logged there.
	 */
	public boolean mergingUser = false;
	public boolean mergingGroup = false;
	public boolean mergingFollow = false;
	public boolean mergingUpload = false;
	/**
	 * Uploads in progress by id. An entry here makes downloadHdImage and refreshSmallHdImage skip
	 * that id until finishUpload or cancelUploadTodo removes it.
	 */
	public ConcurrentHashMap<Long, DTHdImageInfo> uploadCache = new ConcurrentHashMap<Long, DTHdImageInfo>(); 
	/**
	 * URL requests waiting for a server response. Entries are added by startGetHdImageUrl and
	 * removed by finishImageRequest, cancelGetUrl, or startDownloadFile when the file already
	 * exists.
	 */
	public ConcurrentHashMap<Long, DTHdImageInfo> urlCache = new ConcurrentHashMap<Long, DTHdImageInfo>(); 
	/**
	 * Downloads in progress, added by startDownloadFile only when the target file is missing, and
	 * removed on completion (finishImageRequest) or on cancel (S3DownloadListener).
	 */
	public ConcurrentHashMap<Long, DTHdImageInfo> downloadCache = new ConcurrentHashMap<Long, DTHdImageInfo>(); 
	
	/**
	 * Starts the download thread at once, so handler can take tasks as soon as the instance
	 * exists; versionCache is created here before any caller can read it.
	 */
	public HdImageManager() {
		handlerThread = new HandlerThread("Download-HandlerThread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
		versionCache = new ConcurrentHashMap<Long, DTHdImageVer>();
	}
	
	/**
	 * The outer check skips locking once the instance exists; the inner check stops two threads
	 * that both saw null from each building a manager.
	 */
	public static HdImageManager getInstance() {
		if (instance == null) {
			synchronized (HdImageManager.class) {
				if (instance == null) {
					instance = new HdImageManager();
				}
			}
		}
		return instance;
	}


	// 重试失败的下载
	public void resumeHdImageSync() {
		// 先对本地缓存刷新一下
		DBContactManager.loadHdImageVersions();
		// 再对版本不同的重新下载
		retryFailedDownloads();
	}

	// 按大小判断当前是否有正在下载的图片,如果有正在下载的图片,只要对应的大小一致,那么认为图片已经在等待了,不用再发下载了
	public boolean hasImageOfSize(long userOrGroupId, int imageSize){
		// Matches only when the sizes are equal: a big (1) download in flight for an id returns
		// false for size 2, so a small download can still be queued.
		DTHdImageInfo hdImageInfo = downloadCache.get(userOrGroupId);
		if (hdImageInfo != null && hdImageInfo.imageSize == imageSize){
			return true;
		}
		return false;
	}

	/**
	 * group获取图片url回调
	 */
	public void onGetGroupHdImage(DTGetGroupHdImageResponse cmdResp){
		// The response fields are copied into locals first, because they are logged, saved to the
		// database and copied into the download request.
		long groupId = cmdResp.groupId;
		int hdver = cmdResp.hdVer;
		String smallImage = cmdResp.smallImage;
		String bigImage = cmdResp.bigImage;
		TZLog.d(TAG, " sync group url in server to local db response ");
		TZLog.d(TAG, "onGetGroupHdImageResponse id " + groupId + " hdver " + hdver);
		TZLog.d(TAG, " smallImage: " + smallImage);
		TZLog.d(TAG, " bigImage: " + bigImage);
		// An error code of 0 is success. Either way, the outcome is reported to the network helper
		// under the command's cookie before the result is handled.
		if (cmdResp.getErrCode() == 0) {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), true);
			// A version below 1 is treated as no image to fetch: the pending request is cancelled,
			// so its listener receives onDownloadCanceled.
			if (hdver >= 1) {
				DBContactManager.saveHdImageInfoAsync(groupId, hdver, smallImage, bigImage);
				DTHdImageInfo hdImageInfo = urlCache.get(groupId);
				// Called while the urlCache entry still exists, so an existing version entry only
				// has hdVer raised (mode 1). For example, {hdVer 2, displayVer 2} becomes {3, 2}
				// for hdver 3, which leaves a download owed until finishImageRequest marks 3 as
				// displayed.
				syncHdVersion(hdImageInfo, groupId, hdver);
				// With no pending request for this id, a fresh request is built so the response
				// still leads to a download.
				if (hdImageInfo==null){
					// 4: group
					hdImageInfo = new DTHdImageInfo(4);
					hdImageInfo.headerType = HeaderType.Elrania;
					hdImageInfo.userOrGroupId = groupId;
				}
				// 2: 小图
				hdImageInfo.imageSize = 2;
				hdImageInfo.hdVer = hdver;
				hdImageInfo.smallImage = smallImage;
				hdImageInfo.bigImage = bigImage;
				// The request's own listener is passed on, so the caller of startGetHdImageUrl
				// hears about the download's outcome.
				downloadHdImage(hdImageInfo, hdImageInfo.mDownloaderListener);
			} else {
				cancelGetUrl(groupId);
			}
		} else {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), false);
			cancelGetUrl(groupId);
			TZLog.i(TAG, "onGetGroupHdImageResponse failed !");
		}
	}

	/**
	 * user获取图片url回调
	 */
	public void onGetUserHdImage(DTGetUserHdImageResponse cmdResp) {
		long userID = cmdResp.userId;
		int hdver = cmdResp.hdVer;
		TZLog.d(TAG, " sync user url in server to local db response " + cmdResp.toString());
		TZLog.d(TAG, "onGetUserHdImageResponse id " + userID + " hdver " + hdver);
		TZLog.d(TAG, " smallImage: " + cmdResp.smallImage);
		TZLog.d(TAG, " bigImage: " + cmdResp.bigImage);
		// Same flow as the group response, except that a newly built request gets the user
		// category.
		if (cmdResp.getErrCode() == 0) {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), true);
			if (hdver >= 1) {
				DBContactManager.saveHdImageInfoAsync(userID, hdver, cmdResp.smallImage, cmdResp.bigImage);
				DTHdImageInfo hdImageInfo = urlCache.get(userID);
				syncHdVersion(hdImageInfo, userID, hdver);
				if (hdImageInfo==null){
					// 3: user
					hdImageInfo = new DTHdImageInfo(3);
					hdImageInfo.headerType = HeaderType.Elrania;
					hdImageInfo.userOrGroupId = userID;
				}
				hdImageInfo.imageSize = 2;
				hdImageInfo.hdVer = hdver;
				hdImageInfo.smallImage = cmdResp.smallImage;
				hdImageInfo.bigImage = cmdResp.bigImage;
				downloadHdImage(hdImageInfo, hdImageInfo.mDownloaderListener);
			} else {
				cancelGetUrl(userID);
			}
		} else {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), false);
			cancelGetUrl(userID);
			TZLog.i(TAG, "onGetUserHdImageResponse failed !");
		}
	}

	// 下载完成后更新显示版本,移出缓存并刷新界面
	public final void finishImageRequest(final long userOrGroupId){
		// Runs after a downloaded file has been renamed into place. If the shown version lags
		// behind the server version, it is raised and the change is persisted.
		DTHdImageVer tmppVer = versionCache.get(userOrGroupId);
		if (tmppVer != null && tmppVer.hdVer != tmppVer.displayVer){
			markDisplayVersion(userOrGroupId);
			DBContactManager.updateHdVerReserved1Async(userOrGroupId);
		}
		DTHdImageInfo hdImageInfo = urlCache.get(userOrGroupId);
		// A pending URL request gets a list refresh broadcast and is dropped. The follower record
		// is marked as downloaded in a task posted to the main thread; the final id is what the
		// Runnable captures.
		if (hdImageInfo!=null){
			broadcastRefresh(hdImageInfo.category, userOrGroupId);
			urlCache.remove(userOrGroupId);
			DTApplication.getInstance().postOnMain(new Runnable(){
				@Override
				public void run() {
					DTFollowerInfo followInfo = FollowListManager.getInstance().findFollower(userOrGroupId);
					if (followInfo != null) {
						followInfo.isHeadimgDownloadSucess = 1;
						FollowerDbHelper.updateHeadImgDownloadState(userOrGroupId, 1);
					}
				}
			});
		}
		
		hdImageInfo = downloadCache.get(userOrGroupId);
		if (hdImageInfo!=null){
			// Only a small-image download triggers a broadcast here, so an id found in both caches
			// can receive two refresh broadcasts.
			if (hdImageInfo.imageSize == 2){
				broadcastRefresh(hdImageInfo.category, userOrGroupId);
			}
		}
		downloadCache.remove(userOrGroupId);
		
		// clear old hdimages
		clearOldHdImageFiles(userOrGroupId, false);
	}

	// 收到s3通知完成上传后的异步回调接口,可能会回到非主线程中
	public void onS3UploadComplete(final DTHdImageInfo hdImageInfo){
		// May run off the main thread. A finished small upload (2) reuses the same info object as
		// a big upload (1), whose file is then sent; a finished big upload posts the URL
		// registration to the main thread. Sizes other than 1 and 2 do nothing further.
		if (hdImageInfo == null){return;}
		TZLog.d(TAG, "onS3UploadComplete: id " + hdImageInfo.userOrGroupId +
				" imagesize " + DTHdImageInfo.descImageSize(hdImageInfo.imageSize) 
				+" category " +  DTHdImageInfo.descCategory(hdImageInfo.category));
		switch(hdImageInfo.imageSize){
		case 1:
			TZLog.d(TAG, "onS3UploadComplete: img_size_big");
			addToUploadCache(hdImageInfo);
			DTApplication.getInstance().postOnMain(new Runnable(){
				@Override
				public void run() {
					updateHdImageUrl(hdImageInfo);
				}
			});
			break;
		case 2:
			TZLog.d(TAG, "onS3UploadComplete: img_size_small");
			addToUploadCache(hdImageInfo);
			// The size is switched before uploadHeadImageFile, which uses it to choose the big
			// file's upload path; the same object stays in uploadCache.
			hdImageInfo.imageSize = 1;
			uploadHeadImageFile(hdImageInfo);
			break;
		}
		TZLog.d(TAG, "onS3UploadCompleteEnd");
	}
	
	// group更新图片Url回调
	public void onUpdateGroupHdImage(DTUpdateGroupHdImageResponse cmdResp){
		TZLog.i(TAG, "onUpdateGroupHdImageResponse  id " + cmdResp.groupId + " hdver " + cmdResp.hdVer);
		// On success the URLs come from the uploadCache entry, not from the response, and the
		// server's hdVer is stored as both versions. Without an entry, only the command is
		// finished.
		if (cmdResp.getErrCode() == 0) {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), true);
			DTHdImageInfo imgInfo = uploadCache.get(cmdResp.groupId);
			if (imgInfo!=null){
				DBContactManager.saveHdImageInfoAsync(cmdResp.groupId, cmdResp.hdVer, imgInfo.smallImage, imgInfo.bigImage);
				DBContactManager.updateHdVerReserved1Async(cmdResp.groupId);
				syncHdVersion(imgInfo, cmdResp.groupId, cmdResp.hdVer);
				finishUpload(cmdResp.groupId);
			}
		} else {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), false);
			// On failure the listener hears onUploadCanceled first, then cancelUploadTodo deletes
			// the temporary files and clears the upload flag.
			DTHdImageInfo imgInfo = uploadCache.get(cmdResp.groupId);
			if (imgInfo!=null && imgInfo.mUploaderListener!=null){
				imgInfo.mUploaderListener.onUploadCanceled(imgInfo.userOrGroupId);
			}
			cancelUploadTodo(cmdResp.groupId);
			TZLog.i(TAG, "onUpdateGroupHdImageResponse failed !");
		}
	}

	// smsgroup更新图片Url回调
	public void onUpdateSmsGroupHdImage(long smsGroupId, long groupId, int hdVer){
		TZLog.d(TAG, " onUpdateSmsGroupHdImageResponse  id " + groupId + " hdVer " + hdVer);
		// A zero smsGroupId takes the success path and any other value cancels the upload. The
		// in-memory version is set only when GroupServiceManager knows the group.
		if (smsGroupId == 0){
			DTHdImageInfo imgInfo = uploadCache.get(groupId);
			if (imgInfo!=null){
				GroupModel tmpGroup = GroupServiceManager.getInstance().getGroup(groupId);
				if (tmpGroup != null){
					tmpGroup.setHdHeadImgVersion(hdVer);
					updateVersion(groupId, hdVer, hdVer);
				}
				DBContactManager.saveHdImageInfoAsync(groupId, hdVer, imgInfo.smallImage, imgInfo.bigImage);
				DBContactManager.updateHdVerReserved1Async(groupId);
				finishUpload(groupId);
			}
		}else{
			DTHdImageInfo imgInfo = uploadCache.get(groupId);
			if (imgInfo!=null && imgInfo.mUploaderListener!=null){
				imgInfo.mUploaderListener.onUploadCanceled(imgInfo.userOrGroupId);
			}
			cancelUploadTodo(groupId);
		}
	}

	// user更新图片Url回调
	public void onUpdateUserHdImage(DTUpdateUserHdImageResponse cmdResp){
		TZLog.i(TAG, "onUpdateUserHdImageResponse  id " + cmdResp.userId + " hdver " + cmdResp.hdVer);
		// Same as the group response, plus uploadOldHeadImage. It runs after finishUpload, which
		// has already renamed the new small file to the path it reads.
		if (cmdResp.getErrCode() == 0) {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), true);
			DTHdImageInfo imgInfo = uploadCache.get(cmdResp.userId);
			if (imgInfo!=null){
				DBContactManager.saveHdImageInfoAsync(cmdResp.userId, cmdResp.hdVer, imgInfo.smallImage, imgInfo.bigImage);
				DBContactManager.updateHdVerReserved1Async(cmdResp.userId);
				syncHdVersion(imgInfo, cmdResp.userId, cmdResp.hdVer);
				finishUpload(cmdResp.userId);
				uploadOldHeadImage(cmdResp.userId);
			}
		} else {
			DTApplication.getInstance().getNetworkHelper().finishCommand(cmdResp.getCommandCookie(), false);
			DTHdImageInfo imgInfo = uploadCache.get(cmdResp.userId);
			if (imgInfo!=null && imgInfo.mUploaderListener!=null){
				imgInfo.mUploaderListener.onUploadCanceled(imgInfo.userOrGroupId);
			}
			cancelUploadTodo(cmdResp.userId);
			TZLog.i(TAG, "onUpdateUserHdImageResponse failed !");
		}
	}

	public final void refreshSmallHdImage(long userOrGroupId, HeaderType headerType) {
		// Guards run in order: a non-positive id, a merge in progress, an upload, a pending URL
		// request, and a small download already queued. Any of them ends the call.
		if (userOrGroupId <= 0){return;}
		TZLog.d(TAG, " --------------prepare refresh small Hdimage "+userOrGroupId);
		if (isMerging()) {
			TZLog.d(TAG, "merging " +
					"user:" + mergingUser + " " +
					"group:" + mergingGroup + " " +
					"follow:" + mergingFollow + " " +
					"upload:" + mergingUpload);
			return;
		}
		
		{
			// check upload cache
			DTHdImageInfo tmpInfo = uploadCache.get(userOrGroupId);
			if (tmpInfo != null){
				TZLog.d(TAG, "task in upload Cache!");
				return;
			}
		}
		{
			DTHdImageInfo tmpInfo = urlCache.get(userOrGroupId);
			if (tmpInfo != null){
				TZLog.d(TAG, "task in getting Cache!");
				return;
			}
		}
		{
			// check download cache
			boolean hasDownloading = getInstance().hasImageOfSize(userOrGroupId, 2);
			if (hasDownloading){
				TZLog.d(TAG, "task in download Cache!");
				return;
			}
		}
		// A download starts only if a version is known and the database holds a small-image URL;
		// the request is always a small image in category 3 with no listener.
		DTHdImageVer tmpVer = getHdImageVersion(userOrGroupId);
		if (tmpVer!=null){
			DTHdImageInfo dbHdImageInfo = DBContactManager.getHdImageInfo(userOrGroupId);
			if (dbHdImageInfo!=null && dbHdImageInfo.smallImage!=null){
				TZLog.d(TAG, "hdimage not exists,but have hdimage url." + userOrGroupId + " " + dbHdImageInfo.hdVer);
				dbHdImageInfo.headerType = headerType;
				dbHdImageInfo.imageSize = 2;
				dbHdImageInfo.category = 3;
				getInstance().downloadHdImage(dbHdImageInfo, null);
			}
		}
	}
	
	private final static String TAG = "HdImageManager";
	public Handler handler;
	public HandlerThread handlerThread;
	public ConcurrentHashMap<Long, DTHdImageVer> versionCache;
	
	/**
	 * Each setter writes its flag under lock, so isMerging sees a consistent set of flags.
	 */
	public void setFollowMerging(boolean b){
		synchronized(lock){
			this.mergingFollow = b;
		}
	}
	public void setGroupMerging(boolean b){
		synchronized(lock){
			this.mergingGroup = b;
		}
	}
	public void setUploadMerging(boolean b){
		synchronized(lock){
			this.mergingUpload = b;
		}
	}
	public void setUserMerging(boolean b){
		synchronized(lock){
			this.mergingUser = b;
		}
	}

	/**
	 * If a version is already cached, no server request is made: the known hdVer is only pushed to
	 * the in-memory models, and dCallback is never called.
	 */
	public void startGetHdImageUrl(long userOrGroupId, final int category, DownloadCallback dCallback) {
		DTHdImageVer curVer = versionCache.get(userOrGroupId);
		if (curVer!=null){
			TZLog.e(TAG, "startGetHdImageUrlTask image url has got of userOrGroupId = " + userOrGroupId + " category = " + category);
			DTHdImageInfo info = new DTHdImageInfo();
			info.hdVer = curVer.hdVer;
			info.category = category;
			info.userOrGroupId = userOrGroupId;
			syncHdVersion(info, userOrGroupId, info.hdVer);
		}else{
			DTHdImageInfo getUrlInfo = new DTHdImageInfo(category, userOrGroupId);
			getUrlInfo.mDownloaderListener = dCallback;
			// Replaces any earlier pending request for the id, so the most recent callback wins
			// even when the network task below is not added again.
			addToUrlCache(getUrlInfo);
			TZLog.d(TAG, "get HdImage Url : id " + userOrGroupId +
					" category " +  DTHdImageInfo.descCategory(category));

			// At most one URL task per id is queued; a repeat call only updates the cached
			// callback.
			if (DTApplication.getInstance().getNetworkHelper()
					.findTask(userOrGroupId, DTTask.TaskType.GET_HDIMAGE_URL) == null) {
				DTTask task = new GetHdImageUrlTask(userOrGroupId, category);
				DTApplication.getInstance().getNetworkHelper().addTask(task);
				task.setExtraData(userOrGroupId);
			} else {
				TZLog.d(TAG, " get hdImage url task already exist userOrgroup " + userOrGroupId);
			}
		}
	}

	/**
	 * While a URL request is pending, only hdVer advances, so the gap with displayVer marks a
	 * download as owed; otherwise both are set, meaning the image counts as shown. A missing entry
	 * is always created with both values equal.
	 */
	public final void syncHdVersion(DTHdImageInfo info, long userOrGroupId, int hdver) {
		TZLog.d(TAG, "syncHdHeadImagVersionToMgrCache id " + userOrGroupId + " hdVer " + hdver);
		if (urlCache.get(userOrGroupId) != null){
			updateVersionCache(userOrGroupId, hdver, hdver, 1);
		}else{
			updateVersion(userOrGroupId, hdver, hdver);
		}
		// The hdver is copied to one model. The user's own profile takes precedence over category;
		// category 5 is a follower, which is also marked and persisted as downloaded; 3 is a
		// friend; 4 is a group, looked up in ContactDataMgr first and GroupServiceManager second.
		if (info != null){
			if (info.userOrGroupId == AppInfo.getInstance().getUserNumberLong()){
				TZLog.d(TAG, "refresh MyProfile " + userOrGroupId + " hdver:" + hdver);
				MyProfileManager.getMyProfile().hdHeadImgVersion = hdver;
			}else if (info.category == 5){
				TZLog.d(TAG, "refresh Follow User " + userOrGroupId + " hdver:" + hdver);
				DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userOrGroupId);
				if(follower != null) {
					follower.hdHeadImgVersion = hdver;
					follower.isHeadimgDownloadSucess = 1;
					FollowerDbHelper.updateHeadImgDownloadState(follower.userID, follower.isHeadimgDownloadSucess);
				}
			}else if (info.category == 3){
				DTFriend friend = ContactDataMgr.getInstance().getFriend(userOrGroupId);
				if (friend != null){
					TZLog.d(TAG, "refresh User " + userOrGroupId + " hdver:" + hdver);
					friend.hdHeadImgVersion = hdver;
				}
			}else if (info.category == 4){
				GroupModel groupInfo = ContactDataMgr.getInstance().findGroupById(userOrGroupId);
				if (groupInfo != null){
					TZLog.d(TAG, "refresh Group " + userOrGroupId + " hdver:" + hdver);
					groupInfo.setHdHeadImgVersion(hdver);
				} else {
					groupInfo = GroupServiceManager.getInstance().getGroup(userOrGroupId);
					if (groupInfo != null) {
						groupInfo.setHdHeadImgVersion(hdver);
					}
				}
			}
		}
	}
	

	/**
	 * Does nothing if the id has no version entry.
	 */
	public void markDisplayVersion(long userOrGroupId){
		DTHdImageVer hdImageVer = versionCache.get(userOrGroupId);
		if (hdImageVer!=null){
			hdImageVer.displayVer = hdImageVer.hdVer;
		}
	}
	
	// 上传取消: 删除临时文件并移出上传缓存
	public final void cancelUploadTodo(long userOrGroupId) {
		DTHdImageInfo uploadInfo;
		TZLog.d(TAG, " upload cancel todo: delete tmp file ");
		// The file deletes share one try, so an exception on the small file skips the big one but
		// still lets the entry be removed.
		uploadInfo = uploadCache.get(Long.valueOf(userOrGroupId));
		if (uploadInfo !=null){
			try {
				TZLog.d(TAG, "delete file: "+uploadInfo.uploadSmallImage);
				FileUtil.deleteFile(uploadInfo.uploadSmallImage);
				TZLog.d(TAG, "delete file: "+uploadInfo.uploadBigImage);
				FileUtil.deleteFile(uploadInfo.uploadBigImage);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			uploadCache.remove(uploadInfo.userOrGroupId);
		}
		// Cleared even when no entry was found.
		setUploadMerging(false);
	}

	/**
	 * Each temporary upload file is renamed over the former picture's file. The upload merging
	 * flag is cleared only when an entry was found.
	 */
	public final void finishUpload(long userOrGroupId){
		TZLog.d(TAG, "upload complete todo id " + userOrGroupId);
		DTHdImageInfo uploadInfo;
		uploadInfo = uploadCache.get(userOrGroupId);
		if (uploadInfo!=null){
			String tmppUploadSmallImage = uploadInfo.uploadSmallImage;
			TZLog.d(TAG, "prepare rename local small:" + tmppUploadSmallImage);
			// Each file is renamed only if its temporary path was recorded, so a cancelled or
			// partial upload may leave one file unrenamed.
			if (tmppUploadSmallImage!=null){
				String smallImage = HeadImgMgr.getInstance().getFilePath(HeaderType.Elrania,
						userOrGroupId, 2);
				TZLog.d(TAG, "rename small image local="+tmppUploadSmallImage+" to="+smallImage);
				try {
					new File(tmppUploadSmallImage).renameTo(new File(smallImage));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			String tmppUploadBigImage = uploadInfo.uploadBigImage;
			TZLog.d(TAG, "prepare rename local big:" + tmppUploadBigImage);
			if (tmppUploadBigImage!=null){
				String bigImage = HeadImgMgr.getInstance().getFilePath(HeaderType.Elrania,
						userOrGroupId, 1);
				TZLog.d(TAG, "rename big imagelocal="+tmppUploadBigImage+" to="+bigImage);
				try {
					new File(tmppUploadBigImage).renameTo(new File(bigImage));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			UploadCallback uploaderListener = uploadInfo.mUploaderListener;
			if (uploaderListener!=null){
				// The completion callback is skipped if the caller has marked the upload as
				// cancelled, but the cache cleanup below still runs.
				if (!uploaderListener.isUploadCanceled()){
					uploaderListener.onUploadComplete(userOrGroupId);
				}
			}
			// For the signed-in user's own id, a broadcast also announces that their head image
			// upload has finished.
			if (uploadInfo.userOrGroupId == AppInfo.getInstance().getUserNumberLong()){
				DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UPLOAD_MY_HEADIMG_COMPLETE));
			}
			uploadCache.remove(userOrGroupId);
			// clear old hdimages
			clearOldHdImageFiles(userOrGroupId, false);
			setUploadMerging(false);
		}
	}
	
	public void uploadHdImage(long userOrGroupId, int category, UploadCallback uCallback){
		// Set before the worker starts; finishUpload or cancelUploadTodo clears it at the end of
		// the chain.
		setUploadMerging(true);
		// 先上传小图(2),完成后再上传大图
		DTHdImageInfo hdImageInfo = new DTHdImageInfo(category, userOrGroupId, 
				2, HeadImgMgr.HeaderType.Elrania);
		hdImageInfo.mUploaderListener = uCallback;
		UploadTask uploadTask = new UploadTask(hdImageInfo);
		new Thread(uploadTask).start();
	}
	

	// 准备就绪可以上传,上传是多次的,上传大图以后在走上传到服务器这里
	public final void uploadHeadImageFile(DTHdImageInfo info) {
		// Each call resolves the upload path for the current size and records it on info, then
		// starts S3 with a new listener bound to the same info object.
		TZLog.d(TAG, "upload HeadImage id " + info.userOrGroupId +
				" imagesize " + DTHdImageInfo.descImageSize(info.imageSize) 
				+" category " + DTHdImageInfo.descCategory(info.category));
		String file = HeadImgMgr.getInstance().getUploadPath(info.headerType,info.userOrGroupId, info.imageSize);
		TZLog.d(TAG, " ==>"+ file);
		info.setUploadImage(file);
		HdImageUploadListener listener = new HdImageUploadListener(info);
		runS3Upload(file, listener);
	}
	
	/**
	 * Bridges S3 uploader events back into the pipeline for one info object; progress reports are
	 * ignored.
	 */
	public class HdImageUploadListener implements 
	NewS3FileUploader.S3UploadListener {
		public DTHdImageInfo info;
		
		public HdImageUploadListener(DTHdImageInfo info){
			this.info = info;
		}
		
		/**
		 * Tells the caller first, then deletes the temporary files and clears the upload flag.
		 */
		public void onCanceled() {
			TZLog.i(TAG, "S3 upload cancel... id " + info.userOrGroupId +
					" imagesize " + DTHdImageInfo.descImageSize(info.imageSize) +
					" category " +  DTHdImageInfo.descCategory(info.category));
			 UploadCallback callback = info.mUploaderListener;
			 if (callback!=null){
				 callback.onUploadCanceled(info.userOrGroupId);
			 }
			 cancelUploadTodo(info.userOrGroupId);
			TZLog.i(TAG, "onCanceled thumbnial canceled");
		}

		public void onComplete(String fileUrl) {
			TZLog.i(TAG, "S3 upload success: id " + info.userOrGroupId +
					" imagesize " + DTHdImageInfo.descImageSize(info.imageSize) +
					" category " +  DTHdImageInfo.descCategory(info.category) +
					" url:" + fileUrl);
			// The URL is stored on info before onS3UploadComplete reads the size to decide the
			// next step.
			info.setUrl(fileUrl);
			onS3UploadComplete(info);
		}

		@Override
		public void onProgress(int progress) {
		}
	}

	public boolean cancelUploadByUser() {
		// The field is read once, so the null check and stopUpload act on the same object even if
		// runS3Upload clears the field at the same moment.
		NewS3FileUploader currentUploader = uploader;
		if (currentUploader != null) {
			TZLog.d(TAG, "s3 stop by user.");
			currentUploader.stopUpload();
			return true;
		}
		return false;
	}
	
	public final void runS3Upload(String file, HdImageUploadListener listener) {
		TZLog.i(TAG, "S3 upload begin: " + file);
		uploader = new NewS3FileUploader(file, false);
		uploader.setObjectDomain(64);
		uploader.setObjectLifecycle(7);
		
		// Locale.US keeps the digits in the timestamp ASCII whatever the device locale is; the
		// name has second resolution.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
				Locale.US);
		String s3FileName = "An_Head_" + sdf.format(new Date());
		uploader.setS3FileName(s3FileName);
		uploader.SetS3FileUploaderListener(listener);
		try {
			uploader.startUpload();
			if (uploader != null && uploader.isCanceled()) {
				TZLog.i(TAG, "User canceled upload thumbnail");
			}
		} finally {
			if (uploader != null) {
				uploader.close();
				uploader = null;
			}
		}
	}

	// 上传旧头像
	public final void uploadOldHeadImage(long userID) {
		TZLog.d(TAG, "upload head image for old " + userID );
		// Returns silently if the renamed small file is missing.
		String oldHeadImageP = HeadImgMgr.getInstance().getFilePath(HeadImgMgr.HeaderType.Elrania, userID, 2);
		if (!fileExists(oldHeadImageP))
			return;
		try {
			// The file is scaled with getSmallBitmapFromFile, encoded as PNG, then as Base64 with
			// flag 0, and sent. Any Throwable is discarded, so nothing reaches
			// onUpdateUserHdImage.
			byte[] byte_image = ImageTools.bitmapToPngBytes(ImageTools.getSmallBitmapFromFile(oldHeadImageP));
			DTUpdateMyHeadImgCmd updateReg = new DTUpdateMyHeadImgCmd();
			updateReg.base64_imgStr = TZBase64.encode(byte_image, 0);
			TZLog.d(TAG, " updateMyHeadImg DTUpdateMyHeadImgCmd ");
			TpClient.getInstance().updateMyHeadImg(updateReg);
		} catch (Throwable th) {
		}
	}

	// 在Handler在中增加个task,异步刷新
	public void scheduleRefresh(long userOrGroupId, HeadImgMgr.HeaderType headerType){
		// Posted to the same handler as downloads, so refresh checks run in queue order with
		// pending download tasks on that thread.
		RefreshTask task = new RefreshTask(userOrGroupId, headerType);
		handler.post(task);
	}
	
	public class RefreshTask implements Runnable {
		public long userOrGroupId;
		public HeadImgMgr.HeaderType headerType;
		
		public RefreshTask(long userOrGroupId, HeadImgMgr.HeaderType headerType){
			this.userOrGroupId = userOrGroupId;
			this.headerType = headerType;
		}
		
		@Override
		public void run() {
			refreshSmallHdImage(userOrGroupId, headerType);
		}
	}
	
	public void updateHdImageUrl(DTHdImageInfo info) {
		// A group known to GroupServiceManager has its URLs set through setLogoImage. Any other id
		// gets an UploadHdImageTask, added only if none is queued for that id.
		GroupModel groupInfo = GroupServiceManager.getInstance().getGroup(info.userOrGroupId);
		if (groupInfo != null) {
			TZLog.d(TAG, "smsgroup call id " + info.userOrGroupId + " small:" + info.smallImage + " big:" + info.bigImage);
			GroupServiceManager.getInstance().setLogoImage(info.userOrGroupId, info.smallImage, info.bigImage);
		}else{
			TZLog.d(TAG, "Task Update HdImage Url to server: id " + info.userOrGroupId +
					" category " +  DTHdImageInfo.descCategory(info.category));
			if(DTApplication.getInstance().getNetworkHelper()
					.findTask(info.userOrGroupId, DTTask.TaskType.UPLOAD_HDIMAGE) == null) {
				DTTask task = new UploadHdImageTask(info);
				DTApplication.getInstance().getNetworkHelper().addTask(task);
				task.setExtraData(info.userOrGroupId);
			} else {
				TZLog.d(TAG, " Update hdImage task already exist userOrgroup " + info.userOrGroupId);
			}
		}
	}
	
	// mode: 1 只更新hdVer, 2 只更新displayVer, 3 两者都更新
	public void updateVersionCache(long userOrGroupId, int hdVer, int displayVer, int mode){
		// A new entry always takes both values, whatever the mode; for example, mode 1 with hdVer
		// 5 on a missing id creates {5, 5}, which leaves no download owed. Modes other than 1 to 3
		// leave an existing entry unchanged.
		DTHdImageVer hdImageVer = versionCache.get(userOrGroupId);
		if (hdImageVer==null){
			hdImageVer = new DTHdImageVer(userOrGroupId, hdVer, displayVer);
			versionCache.put(userOrGroupId, hdImageVer);
		}else{
			switch (mode){
			case 1:
				hdImageVer.hdVer = hdVer;
				break;
			case 2:
				hdImageVer.displayVer = displayVer;
				break;
			case 3:
				hdImageVer.hdVer = hdVer;
				hdImageVer.displayVer = displayVer;
				break;
			}
		}
		TZLog.d(TAG, " mHdImageVersionCache.size="+versionCache.size());
	}
	
	/**
	 * Sets both versions, which marks the image as shown.
	 */
	public void updateVersion(long userOrGroupId, int hdVer, int displayVer){
		updateVersionCache(userOrGroupId, hdVer, displayVer, 3);
	}

	/**
	 * A later request for the same id replaces the earlier one, so only the newest info is
	 * tracked; null is ignored. The other two add methods follow the same rule.
	 */
	public final void addToDownloadCache(DTHdImageInfo info) {
		if (info == null) return;
		// 先删除旧的,再添加新的
		DTHdImageInfo oldInfo = downloadCache.get(info.userOrGroupId);
		if (oldInfo != null) {
			downloadCache.remove(info.userOrGroupId);
		}
		downloadCache.put(info.userOrGroupId, info);
	}

	public final void addToUrlCache(DTHdImageInfo info) {
		if (info == null) return;
		// 先删除旧的,再添加新的
		DTHdImageInfo oldInfo = urlCache.get(info.userOrGroupId);
		if (oldInfo != null) {
			urlCache.remove(info.userOrGroupId);
		}
		urlCache.put(info.userOrGroupId, info);
	}

	public final void addToUploadCache(DTHdImageInfo info) {
		if (info == null) return;
		// 先删除旧的,再添加新的
		DTHdImageInfo oldInfo = uploadCache.get(info.userOrGroupId);
		if (oldInfo != null) {
			uploadCache.remove(info.userOrGroupId);
		}
		uploadCache.put(info.userOrGroupId, info);
	}

	// 对hdVer与displayVer不一致的重新下载小图
	public final void retryFailedDownloads() {
		long userOrGroupId;
		DTHdImageVer hdImageVer;
		TZLog.d(TAG, "..................checkDownloadFailedAndContinueDownload ");
		// The ConcurrentHashMap iterator does not throw while entries change during the loop.
		// refreshSmallHdImage's guards skip ids that already have work in progress.
		for ( Iterator<Long> it = versionCache.keySet().iterator(); it.hasNext(); ){
			userOrGroupId = it.next();
			hdImageVer = versionCache.get(userOrGroupId);
			TZLog.d(TAG, "----------------------id "+userOrGroupId+
					" hdver "+hdImageVer.hdVer+" displayver "+hdImageVer.displayVer);
			if (hdImageVer != null && hdImageVer.hdVer != hdImageVer.displayVer){
				refreshSmallHdImage(userOrGroupId, HeadImgMgr.HeaderType.Elrania);
			}
		}
	}

	public final boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	// 删除旧的头像文件, bDelAll为true时连当前的也删除
	public final void clearOldHdImageFiles(final long userOrGroupId, boolean bDelAll){
		TZLog.d(TAG, "clearOldHdImageFile: id " + userOrGroupId + " bDelAll: " + bDelAll);
		String mHeadPathSmall = HeadImgMgr.getInstance().getFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 
				2);
		String mHeadPathBig = HeadImgMgr.getInstance().getFilePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 
				1);
		String basePath = null;
		int offset = mHeadPathSmall.lastIndexOf('/');
		if (offset > 0){
			basePath = mHeadPathSmall.substring(0, offset);
			TZLog.d(TAG, "basePath: "+basePath);
		}
		
		if (basePath != null){
			// Every file in that directory whose name contains the id in decimal is a candidate.
			ArrayList<String> allPaths = AdsCacheCleaner.listFilesContaining(basePath, String.valueOf(userOrGroupId));
			String fullPath = null;
			
			if ( allPaths != null ){
				TZLog.d(TAG, "allPaths.size="+allPaths.size());
				for (int index = 0; index<allPaths.size(); index++){
					fullPath = allPaths.get(index);
					// 拒绝删除最新的
					if ( fullPath.equals(mHeadPathSmall) || fullPath.equals(mHeadPathBig) ){
						if (bDelAll){
							TZLog.i(TAG, "delete all file:" + fullPath);
							try {
								FileUtil.deleteFile(fullPath);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							continue;
						}else{
							TZLog.d(TAG, "ignore file:" + fullPath);
							continue;
						}
					}
					TZLog.i(TAG, "delete file:" + fullPath);
					try {
						FileUtil.deleteFile(fullPath);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Also removes the current small and big files for the id.
	 */
	public void clearAllHdImageFiles(final long userOrGroupId){
		clearOldHdImageFiles(userOrGroupId, true);
	}
	
	// 从S3下载到临时文件
	public final void runS3Download(String url, String tmppTarget, S3DownloadListener retryMsg){
		// The listener is attached before startDownload, and the downloader is released in finally
		// even if the download throws.
		S3FileDownloader download = new S3FileDownloader(tmppTarget, url);
		download.setDownloaderListener(retryMsg);
		try {
			download.startDownload();
			if (download.isCanceled()) {
				TZLog.d(TAG, "s3 download canceled!");
			}
		} finally {
			TZLog.d(TAG, "release content downloader obj");
			download.release();
		}
	}

	/**
	 * Runs on the handler thread, where downloadHdImage posts it.
	 */
	public class DownloadTask implements Runnable {
		public DTHdImageInfo info;
		public DownloadCallback listener;

		public DownloadTask(DTHdImageInfo info, DownloadCallback listener) {
			this.info = info;
			this.listener = listener;
		}

		@Override
		public void run() {
			startDownloadFile(info, listener);
		}
	}

	/**
	 * Runs on the thread started by uploadHdImage.
	 */
	public class UploadTask implements Runnable{
		public DTHdImageInfo info;
		public UploadTask(DTHdImageInfo info){
			this.info = info;
		}
		@Override
		public void run() {
			uploadHeadImageFile(info);
			
		}
	}

	public void downloadHdImage(DTHdImageInfo hdImageInfo, DownloadCallback listener){
		if (hdImageInfo == null) {
			return;
		}
		
		// An upload for the same id takes precedence: finishUpload renames the uploaded files into
		// place, so no download is queued.
		DTHdImageInfo tmppInfo = uploadCache.get(hdImageInfo.userOrGroupId);
		if (tmppInfo != null) {
			TZLog.d(TAG, " this download task " + hdImageInfo.userOrGroupId
					+ " in uploadingCache, no need download.");
			return;
		}

		TZLog.i(TAG, "downloadHdImage: id " + hdImageInfo.userOrGroupId +
				" imagesize " + DTHdImageInfo.descImageSize(hdImageInfo.imageSize) +
				" category " +  DTHdImageInfo.descCategory(hdImageInfo.category));
		DownloadTask getDownloadTask = new DownloadTask(hdImageInfo, listener);
		// 提交下载任务到单独的handler中去执行
		handler.post(getDownloadTask);
	}
	
	/**
	 * onDownloadComplete2 fires after an S3 download or when the file is already present.
	 * onDownloadCanceled fires when the URL fetch fails or S3 cancels.
	 */
	public interface DownloadCallback {
		public void onDownloadComplete2(long userOrGroupId);
		public void onDownloadCanceled(long userOrGroupId);
	}
	
	/**
	 * isUploadCanceled is checked by finishUpload before onUploadComplete is called.
	 */
	public interface UploadCallback{
		public void onUploadComplete(long userOrGroupId);
		public void onUploadCanceled(long userOrGroupId);
		public boolean isUploadCanceled();
	}
	
	/**
	 * Per-download S3 listener. The DownloadCallback is set after construction, so it may be null.
	 */
	public class S3DownloadListener implements S3FileDownloader.DownloaderListener {
		public DownloadCallback listener;
		public DTHdImageInfo info;
		
		public S3DownloadListener (DTHdImageInfo info){
			this.info = info;
		}
		
		public void setDownloaderListener(DownloadCallback callback){
			this.listener = callback;
		}
		
		@Override
		public void onDownloadCanceled() {
			TZLog.d(TAG, "S3 Downloader Canceld id " + info.userOrGroupId +
					" imagesize " + DTHdImageInfo.descImageSize(info.imageSize) +
					" category " +  DTHdImageInfo.descCategory(info.category));
			// On cancel, the download entry and both files are removed, but urlCache and the
			// version gap are left as they were.
			if (listener!=null){
				listener.onDownloadCanceled(info.userOrGroupId);
			}
			downloadCache.remove(Long.valueOf(info.userOrGroupId));
			String tmp = info.downloadTmpFilePath;
			TZLog.d(TAG, "delete tmp file: " + tmp);
			try {
				FileUtil.deleteFile(tmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tmp = info.downloadTrueFilePath;
			TZLog.d(TAG, "delete target file: " + tmp);
			try {
				FileUtil.deleteFile(tmp);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onDownloadProgress(int progress) {
		}


		@Override
		public void onDownloadComplete() {
			TZLog.d(TAG, "S3 Downloader Complete id " + info.userOrGroupId +
					" imagesize " + DTHdImageInfo.descImageSize(info.imageSize) +
					" category " +  DTHdImageInfo.descCategory(info.category));
			String tmppTarget = info.downloadTmpFilePath;
			String trueTarget = info.downloadTrueFilePath;
			
			TZLog.d(TAG, "down file rename ");
			TZLog.d(TAG, "tmpfile="+tmppTarget);
			TZLog.d(TAG, "truefile="+trueTarget);
			// The temporary file is renamed to the real path before finishImageRequest, so
			// broadcasts and the callback run after the file is in place.
			if (tmppTarget != null && trueTarget != null) {
				try {
					new File(tmppTarget).renameTo(new File(trueTarget));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				TZLog.d(TAG, "S3 Downloader Complete . rename failed! " + info);
			}
			finishImageRequest(info.userOrGroupId);

			DownloadCallback downloadListener = listener;
			if (downloadListener != null) {
				downloadListener.onDownloadComplete2(info.userOrGroupId);
			}
		}
	}
	
	public final String getDownloadLocalPath(HeaderType headerType, long userOrGroupId, int imageSize) {
		TZLog.d(TAG, " getDownloadLocalFilePath "+userOrGroupId);
		// With a known version, the path includes hdVer, so each new version gets its own file,
		// and startDownloadFile's existence check refers to that version. Without one, the
		// unversioned path is used.
		DTHdImageVer ver = getHdImageVersion(userOrGroupId);
		if (ver!=null){
			TZLog.d(TAG, " hdImageVer "+ver.hdVer+" " +ver.displayVer);
		}
		if (ver!=null){
			return HeadImgMgr.getInstance().getBaseDir() + "/" + 
					HeadImgMgr.getInstance().getVersionedPath(headerType, userOrGroupId, imageSize, ver.hdVer);
		}else{
			return HeadImgMgr.getInstance().getFilePath(headerType, userOrGroupId, imageSize);
		}
	}

	// category: 4 group, 5 follow
	public final void broadcastRefresh(int category, long userOrGroupId) {
		// Category 4 wins first, then the signed-in user's own id, then category 5; everything
		// else refreshes the friend list.
		if ( category == 4 ){
			TZLog.d(TAG, "refresh UI REFRESH_GROUPLIST_HEADIMG");
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.REFRESH_GROUPLIST_HEADIMG));
		}else if ( userOrGroupId == AppInfo.getInstance().getUserNumberLong()){
			TZLog.d(TAG, "refresh UI DOWNLOAD_MYPROFILE_COMPLETE");
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.DOWNLOAD_MYPROFILE_COMPLETE));
		} else if (5 == category) {
			TZLog.d(TAG, "refresh UI REFRESH_FOLLOWLIST_HEADIMG");
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.REFRESH_FOLLOWLIST_HEADIMG));
		}else{
			TZLog.d(TAG, "refresh UI REFRESH_FRIENDLIST_HEADIMG");
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.REFRESH_FRIENDLIST_HEADIMG));
		}
	}

	public final void startDownloadFile(DTHdImageInfo info, DownloadCallback listener) {
		// Records the target version first, so the path below includes info.hdVer. For example,
		// {2, 2} with hdVer 3 becomes {3, 2}, the v3 path is checked, and displayVer reaches 3
		// only once the file is present.
		updateVersionCache(info.userOrGroupId, info.hdVer, info.hdVer, 1);
		String target = getDownloadLocalPath(info.headerType, info.userOrGroupId, info.imageSize);
		TZLog.d(TAG, " download target file "+target);
		TZLog.d(TAG, " down small file: " + info.smallImage);
		boolean isDownLoaded = fileExists(target); 
		// The file already exists, so no transfer is needed: versions are made equal and persisted
		// if needed, the URL request is dropped, and the caller and the UI are told.
		if (isDownLoaded){
			TZLog.d(TAG, "needn't down file because file exist! ");
			DTHdImageVer tmppVer = versionCache.get(info.userOrGroupId);
			if (tmppVer!=null && tmppVer.hdVer != tmppVer.displayVer){
				DBContactManager.updateHdVerReserved1Async(info.userOrGroupId);
				updateVersion(info.userOrGroupId, tmppVer.hdVer, tmppVer.hdVer);
			}
			urlCache.remove(info.userOrGroupId);
			if (listener != null) {
				listener.onDownloadComplete2(info.userOrGroupId);
			}
			if (info!=null){
				broadcastRefresh(info.category, info.userOrGroupId);
			}
		}else{
			addToDownloadCache(info);
			
			// The download goes to a "_tmp" sibling and is renamed on completion, so the real path
			// exists only for a complete file.
			String tmpTarget = toTmpPath(target);
			TZLog.d(TAG, "download tmp file "+tmpTarget);
			info.downloadTmpFilePath = tmpTarget;
			info.downloadTrueFilePath = target;

			String url = info.getUrl();
			// Only a non-empty URL starting with "http" starts an S3 transfer; any other value
			// starts no download.
			if (url != null && !"".equals(url) && url.startsWith("http")) {
				TZLog.d(TAG, "begin down file ! url:" + url);
				S3DownloadListener retryMsg = new S3DownloadListener(info);
				retryMsg.setDownloaderListener(listener);
				runS3Download(url, tmpTarget, retryMsg);
			}
		}
	}
	
	/**
	 * For example, "/dir/a.png" becomes "/dir/a.png_tmp".
	 */
	public final String toTmpPath(String originPath) {
		return originPath + "_tmp";
	}

	public DTHdImageVer getHdImageVersion(long userOrGroupId) {
		if (versionCache == null){
			return null;
		}
		return versionCache.get(userOrGroupId);
	}

	/**
	 * The upload flag is not part of this check.
	 */
	public boolean isMerging() {
		synchronized(lock){
			if (mergingUser || mergingGroup || mergingFollow) return true;
			return false;
		}
	}

	// 图片获取有异常,按失败处理
	public final void cancelGetUrl(long userOrGroupId) {
		TZLog.d(TAG, "getUserUrlCancelTodo " + userOrGroupId);
		DTHdImageInfo hdImageInfo = urlCache.get(userOrGroupId);
		if (hdImageInfo!=null){
			if (hdImageInfo.mDownloaderListener!=null){
				hdImageInfo.mDownloaderListener.onDownloadCanceled(userOrGroupId);
			}
			urlCache.remove(Long.valueOf(userOrGroupId));
		}
	}

	
}
