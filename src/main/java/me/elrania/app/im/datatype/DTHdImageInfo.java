/*
 * Describes one head image of a user or group: category, owner ID, version, download temp and
 * final paths, and upload and download callbacks. imageSize picks which of two parallel field
 * pairs, small or big, the upload and URL accessors read or write, so it must be set before those
 * calls. With any size other than 1 or 2, the getters return null and the setters do nothing.
 */
package me.elrania.app.im.datatype;

import app.core.HdImageManager;

import me.elrania.app.im.headimg.HeadImgMgr;

public class DTHdImageInfo {
	public int category;
	public long userOrGroupId;
	public int hdVer;
	public int imageSize;
	public String uploadSmallImage;
	public String uploadBigImage;
	public String smallImage;
	public String bigImage;
	public String downloadTmpFilePath;
	public String downloadTrueFilePath;
	public HdImageManager.UploadCallback mUploaderListener;
	public HdImageManager.DownloadCallback mDownloaderListener;
	public HeadImgMgr.HeaderType headerType;
	public boolean isDownloadCompleteNotify = false;

	// image size: 1 = big, 2 = small
	public DTHdImageInfo() {
		this.imageSize = 2;
		this.headerType = HeadImgMgr.HeaderType.Elrania;
	}
	
	public String getUploadImage() {
		if (this.imageSize == 2) {
			return uploadSmallImage;
		} else if (this.imageSize == 1) {
			return uploadBigImage;
		}
		return null;
	}

	/**
	 * Example: with imageSize 1, setUrl(u) stores u in bigImage and getUrl() returns it, while
	 * smallImage is left unchanged.
	 */
	public String getUrl() {
		if (this.imageSize == 2) {
			return smallImage;
		} else if (this.imageSize == 1) {
			return bigImage;
		}
		return null;
	}

	public void setUploadImage(String path) {
		if (this.imageSize == 2) {
			uploadSmallImage = path;
		} else if (this.imageSize == 1) {
			uploadBigImage = path;
		}
	}

	public void setUrl(String mUrl) {
		if (this.imageSize == 2) {
			smallImage = mUrl;
		} else if (this.imageSize == 1) {
			bigImage = mUrl;
		}
	}

	/**
	 * Always prints both upload paths, even when null, but prints the download URLs only when they
	 * are non-null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("category=" + descCategory(category));
		sb.append(" id=" + userOrGroupId);
		sb.append(" size=" + descImageSize(imageSize));
		sb.append(" hdver=" + hdVer);
		sb.append(" uploadSmallImage=" + uploadSmallImage);
		sb.append(" uploadBigImage=" + uploadBigImage);
		if(smallImage != null){
			sb.append(" smallImage=" + smallImage);
		}
		if(bigImage != null){
			sb.append(" bigImage=" + bigImage);
		}
		
		return sb.toString();
	}

	public static String descImageSize(int size) {
		switch (size) {
		case 1:
			return "Big";
		case 2:
			return "Small";
		default:
			return "";
		}
	}

	/**
	 * Maps categories 3, 4 and 5 to labels; any other value, such as the 0 left by the no-argument
	 * constructor, gives an empty string.
	 */
	public static String descCategory(int category) {
		switch (category) {
		case 3:
			return "User";
		case 4:
			return "Group";
		case 5:
			return "Follow";
		default:
			return "";
		}
	}

	/**
	 * Uses owner ID -1, small size and the default header type.
	 */
	public DTHdImageInfo(int iCategory) {
		this(iCategory, -1, 2, HeadImgMgr.HeaderType.Elrania);
	}

	public DTHdImageInfo(int iCategory, long iUserGroupId) {
		this(iCategory, iUserGroupId, 2, HeadImgMgr.HeaderType.Elrania);
	}

	public DTHdImageInfo(int iCategory, long iUserGroupId, int iSize, HeadImgMgr.HeaderType headerType) {
		this.category = iCategory;
		this.userOrGroupId = iUserGroupId;
		this.imageSize = iSize;
		this.headerType = headerType;
	}
}
