/*
 * Plain holder for a message file's name, path and MIME type, which setAttributes sets together,
 * plus an integer status that stays -1 until setStatus is called.
 */
package app.core;

public class MessageFileInfo {
	public String path;
	public int status = -1;
	public String mimeType;
	public String name;

	public String getPath() {
		return path;
	}

	public int getStatus() {
		return status;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getName() {
		return name;
	}

	public void setAttributes(String name, String path, String mimeType, String filerelatedUrl) {
		this.name = name;
		this.path = path;
		this.mimeType = mimeType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
