/*
 * Uploads files to S3 in the China regions through one lazily built `S3Uploader`, then replaces
 * the uploader's success URL with one it builds itself. `upload` picks a bucket from the
 * `S3Region` environment and either returns at once or blocks until a final callback. Every upload
 * goes through `wrapListener`. On success, it makes the object public-read on a new thread,
 * fetches the resource URL and may downgrade it to http or move it to a CDN host. In blocking
 * mode, `BlockingCallback` wraps the caller's listener inside that wrapper, so the wait lasts
 * until this follow-up work has reported success or failure.
 */
package me.elrania.s3library.s3forchina

import android.content.Context
import app.s3.S3Region
import app.s3.S3Uploader
import app.s3.UploadCallback
import app.s3.UploadConfig
import app.s3.core.key.KeyBuilder
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.util.Base64
import me.elrania.s3library.S3Util
import java.io.File

/**
 * desc   : 中国专用 S3 上传工具（封装底层 `S3Uploader`）
 */
object S3UtilForChina {

    /** 中国区专用的 S3 上传器 — 懒加载 + 线程安全 */
    private val uploaderForChina: S3Uploader by lazy { createUploader() }

    // ---------- 初始化辅助 ----------

    private fun createUploader(): S3Uploader {
        // The decoded string is passed as the fourth constructor argument. `createUploader` runs
        // only on the first access of `uploaderForChina`, so `S3Util` must have a context by then.
        val encryptedPoolId = String(Base64.decode("Y24tbm9ydGgtMTo2M2FiMjdjNi1jZjliLTRmZDItOWEyNi02MmYxNDAyMmYxMzc="))

        return S3Uploader(
            getAppContext(),
            Regions.CN_NORTHWEST_1,
            Regions.CN_NORTH_1,
            encryptedPoolId,
            false
        )
    }

    /**
     * Throws instead of returning null, so the first upload fails with this message if `S3Util`
     * has no context yet.
     */
    private fun getAppContext(): Context = S3Util.getInstance().getContext() ?: throw IllegalStateException("S3Util 还没有被初始化！请调用 init(context) 方法")

    /** 根据环境选择 bucket */
    private fun getBucket(fileConfig: UploadConfig): String = when {
        // The DN check comes first, so DN wins if both checks are true. If neither is true, the
        // bucket is still "app-dn1".
        S3Region.isDnEnvironment() -> "app-dn1"
        S3Region.isPnEnvironment() -> "app-pn1"
        else -> "app-dn1" // 默认回退到 DN
    }

    /** 快速获取上传器 */
    private fun getUploader(): S3Uploader = uploaderForChina

    /**
     * 将默认 URL 转换为中国 CDN 域名。
     */
    private fun rewriteUrlForChina(url: String): String = when {
        S3Region.isDnEnvironment() -> url.replace("app-dn1.s3.cn-northwest-1.example", "dl.cdn.example")
        S3Region.isPnEnvironment() -> url.replace("app-pn1.s3.cn-northwest-1.example", "pl.cdn.example")
        else -> url.replace("app-dn1.s3.cn-northwest-1.example", "dl.cdn.example")
            .replace("app-pn1.s3.cn-northwest-1.example", "pl.cdn.example")
    }

    // ---------- 公共 API ----------

    /**
     * 上传文件到 S3（中国区）。
     * 如果 `configuration.isEnabled == false`，则会阻塞当前线程直到上传完成。
     */
    fun upload(
        file: File,
        configuration: UploadConfig,
        transferListener: UploadCallback
    ): TransferObserver {
        val uploader = getUploader()
        // The object key is built from the config with an empty second argument. The bucket does
        // not depend on the config.
        val objectName = KeyBuilder.buildKey(configuration, "")
        val bucket = getBucket(configuration)

        // When `isEnabled` is true the call returns right away. Otherwise the calling thread waits
        // until success, failure or cancel has been delivered.
        return if (configuration.isEnabled) {
            // 异步上传
            uploadDirect(uploader, objectName, bucket, file, transferListener, configuration)
        } else {
            // 阻塞上传
            uploadBlocking(uploader, objectName, bucket, file, transferListener, configuration)
        }
    }

    // ---------- 内部实现 ----------

    private fun uploadDirect(
        uploader: S3Uploader,
        objectName: String,
        bucket: String,
        file: File,
        listener: UploadCallback,
        config: UploadConfig
    ): TransferObserver = uploader.uploadFile(
        objectName,
        bucket,
        file,
        wrapListener(listener, bucket, objectName, config)
    )

    /**
     * `BlockingCallback` sits inside the `wrapListener` wrapper, so its terminal calls come from
     * the background thread started in the wrapper's `onSuccess`. The wait therefore also covers
     * the ACL change and the URL build.
     */
    private fun uploadBlocking(
        uploader: S3Uploader,
        objectName: String,
        bucket: String,
        file: File,
        listener: UploadCallback,
        config: UploadConfig
    ): TransferObserver {
        // 创建一个用于阻塞当前线程的 monitor。
        val monitor = Object()

        // 包装监听器，在上传完成、失败或取消时通知阻塞中的线程。
        val wrapperListener = BlockingCallback(listener, monitor)

        // 开始上传
        val transferObserver = uploadDirect(uploader, objectName, bucket, file, wrapperListener, config)

        // 阻塞，直到 notifyAll() 被调用 (BlockingCallback 中)
        synchronized(monitor) {
            // `done` is set under the same monitor. If the callback already ran before this block,
            // the loop skips `wait()` and no wake-up is lost. The loop also re-checks after a
            // wake-up that has no cause.
            while (!wrapperListener.done) {
                monitor.wait()
            }
        }

        // In blocking mode, the observer is returned only after a terminal callback.
        return transferObserver
    }

    /**
     * 在成功回调中重写 URL，但保持调用方的其它结构不变。
     */
    private fun wrapListener(
        listener: UploadCallback,
        bucket: String,
        objectName: String,
        config: UploadConfig
    ): UploadCallback = object : UploadCallback {
        override fun onFailure(ex: Exception) = listener.onFailure(ex)
        override fun onProgress(current: Long, total: Long) = listener.onProgress(current, total)
        // The uploader's `fileUrl` is ignored. The caller gets the URL built in `buildUrl`, or
        // `onFailure` if any step throws.
        override fun onSuccess(fileUrl: String) {
            S3Region.selectChinaRegion()
            // The ACL change and URL lookup run on a new thread, so the caller's `onSuccess` or
            // `onFailure` arrives on that thread.
            Thread {
                val correctUrl: String? = try {
                    // 设置对象为公共读
                    uploaderForChina.setObjectAcl(bucket, objectName, CannedAccessControlList.PublicRead)
                    // 获取对象的真实 HTTPS URL
                    val chinaS3BaseUrl: String = uploaderForChina.s3Client.getResourceUrl(bucket, objectName);
                    // 按正确逻辑构建 URL
                    buildUrl(chinaS3BaseUrl)
                } catch (ex: Exception) {
                    // The exception is reported here and `correctUrl` becomes null, so only one of
                    // `onFailure` or `onSuccess` is called.
                    listener.onFailure(ex)
                    null
                }
                if (correctUrl != null) {
                    listener.onSuccess(correctUrl)
                }

            }.start()
        }

        /** 去掉第一个 "s"（https → http） */
        private fun removeS(url: String): String = url.replaceFirst("s", "")

        /** 根据配置（是否加密 / 是否覆盖）构造最终 URL  */
        private fun buildUrl(cloudFrontS3Url: String): String {
            var url = cloudFrontS3Url
            // 如果 !isEncrypted，则改用 http
            if (!config.isEncrypted) {
                url = removeS(url)
            }
            // 如果 isOverwrite，则替换为中国 CDN 域名
            if (config.isOverwrite) {
                url = rewriteUrlForChina(url)
            }
            return url
        }

        // Cancel goes straight through with no ACL or URL work.
        override fun onCanceled() = listener.onCanceled()
    }

    /**
     * 包装用户回调，使之能在失败／成功／取消后通过 `monitor` 唤醒阻塞线程。
     */
    internal class BlockingCallback(
        private val listener: UploadCallback,
        private val monitor: Object
    ) : UploadCallback {

        /** Set under `monitor` once a terminal callback has run. */
        var done = false

        /**
         * `finally` wakes the waiting thread even if the caller's listener throws, so
         * `uploadBlocking` cannot keep waiting after a terminal event.
         */
        override fun onFailure(ex: Exception) {
            try {
                listener.onFailure(ex)
            } finally {
                // 失败时也要唤醒阻塞线程，以避免死锁
                synchronized(monitor) {
                    done = true
                    monitor.notifyAll()
                }
            }
        }

        /**
         * Progress never sets `done`, so the blocked thread keeps waiting.
         */
        override fun onProgress(current: Long, total: Long) {
            listener.onProgress(current, total)
        }

        /**
         * Receives the rewritten URL from the outer wrapper, not the raw uploader URL.
         */
        override fun onSuccess(fileUrl: String) {
            try {
                listener.onSuccess(fileUrl)
            } finally {
                synchronized(monitor) {
                    done = true
                    monitor.notifyAll()
                }
            }
        }

        override fun onCanceled() {
            try {
                listener.onCanceled()
            } finally {
                synchronized(monitor) {
                    done = true
                    monitor.notifyAll()
                }
            }
        }
    }
}
