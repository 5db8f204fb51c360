/*
 * Stream callbacks: open and close carry int results, and downloads report size changes and
 * completion.
 */
package app.ptt;

public interface StreamCallback {
    /**
     * 打开状态
     */
    void onOpen(int result);


    /**
     * 关闭状态
     */
    void onClose(int result);

    /**
     * 下载大小变化
     */
    void onDownloadSizeChanged(int size);

    /**
     * 下载完成
     */
    void onDownloadComplete();
}
