/*
 * Uploads files to S3 through a process-wide S3Util singleton and returns a TransferObserver for
 * each transfer. upload hands China-region environments to S3UtilForChina. It otherwise sends the
 * file either asynchronously or by blocking until a terminal callback, depending on
 * UploadConfig.isEnabled. Both paths go through uploadToRegion, which picks an uploader and wraps
 * the caller's UploadCallback. That wrapper turns a successful upload into a public or presigned
 * URL, then rewrites the URL's host to a CDN host when one is configured. init2 must run first,
 * because it sets the shared context and innerUploader that the upload path relies on.
 */
package me.elrania.s3library

import android.content.Context
import app.s3.S3Config
import app.s3.S3Configuration
import app.s3.S3Region
import app.s3.S3Uploader
import app.s3.UploadCallback
import app.s3.UploadConfig
import app.s3.core.key.KeyBuilder
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.services.s3.model.CannedAccessControlList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.elrania.s3library.s3forchina.S3UtilForChina
import java.io.File
import kotlin.math.min

class S3Util {
    /**
     * init2 reads this when it builds innerUploader, and every per-region uploader reads it when
     * it is created.
     */
    private var useSsl = true

    /**
     * setUseSsl requires init2 to have run, so a change reaches only the per-region uploaders
     * created afterwards, not the existing innerUploader.
     */
    @Synchronized
    fun setUseSsl(useSsl: Boolean)
    {
        checkInitialized()
        this.useSsl = useSsl
    }

    /**
     * A null value means init2 has not run, and checkInitialized uses that to reject calls.
     */
    private var context: Context? = null // 应用全局 Context

    @Synchronized
    fun init2(context: Context) {
        // 使用应用的 ApplicationContext，避免内存泄漏
        this@S3Util.context = context.applicationContext
        // The shared uploader targets the environment's default bucketRegion, and uploadToRegion
        // reuses it whenever the configured region matches.
        innerUploader = S3Uploader(
            context,
            S3Config.FACTORY.fromEnvironment().bucketRegion,
            S3Config.FACTORY.fromEnvironment().region,
            S3Config.FACTORY.fromEnvironment().poolId,
            useSsl
        )
    }

    /**
     * 检查工具类是否已被初始化
     */
    private fun checkInitialized() {
        if (context == null) {
            throw IllegalStateException("S3Util 还没有被初始化！请调用 init(context) 方法")
        }
    }

    // 获取 Context 的方法（供内部使用）
    fun getContext(): Context? {
        return context
    }

    /**
     * The result is in milliseconds and is keyed on threadCount; for example, 1 gives 7 × 24 × 60
     * × 60 × 1000 = 604,800,000. Any unlisted value gives 0, which makes wrapListener report an
     * empty URL.
     */
    fun getValidityDuration(uploadConfig: UploadConfig): Long {
        return when (uploadConfig.threadCount) {
            1 -> 7L * 24 * 60 * 60 * 1000       // 1W
            6 -> 90L * 24 * 60 * 60 * 1000      // 3M
            7 -> 6935L * 24 * 60 * 60 * 1000    // 约 19 年
            8 -> 60L * 60 * 1000                // 1H (1 hour)
            else -> 0L                          // 无时效性
        }
    }

    /**
     * The sum is capped at Int.MAX_VALUE × 1000 = 2,147,483,647,000 ms, the largest whole-second
     * time a signed 32-bit seconds value can hold.
     */
    fun getExpirationTime(uploadConfig: UploadConfig): Long {
        val currentTime: Long = System.currentTimeMillis()
        // 可能会遇到 Y2K38 问题
        val expirationTime = currentTime + getValidityDuration(uploadConfig)

        // 防止溢出
        return min(expirationTime, Int.MAX_VALUE * 1000L)
    }

    /**
     * 上传文件
     *
     * @param file             要上传的文件
     * @param configuration    上传配置
     * @param transferListener 上传监听
     * @return 上传任务的观察者
     */
    fun upload(
        file: File,
        configuration: UploadConfig,
        transferListener : UploadCallback
    ): TransferObserver {
        // The China check runs before the isEnabled check, so China regions never use the blocking
        // path here.
        if (S3Region.isChinaRegion()) {
            return S3UtilForChina.upload(file, configuration, transferListener)
        }

        return if (configuration.isEnabled) {
            uploadToRegion(file, configuration, transferListener)
        } else {
            uploadBlocking(file, configuration, transferListener)
        }
    }

    /**
     * The configuration is looked up with the current channel, and the object key is built under
     * that configuration's rootPrefix.
     */
    private fun uploadToRegion(
        file : File,
        uploadConfig: UploadConfig,
        listener : UploadCallback
    ): TransferObserver {
        checkInitialized()
        val s3Config = S3Configuration.Companion().getConfiguration(channel, uploadConfig)
        val objectKey = KeyBuilder.buildKey(uploadConfig, s3Config.rootPrefix)

        // A matching region reuses the shared innerUploader; any other region gets a new
        // S3Uploader built for this call with the current useSsl.
        return if (s3Config.region == S3Config.FACTORY.fromEnvironment().bucketRegion) {
            val elraniaUploadListener: UploadCallback = wrapListener(
                innerUploader,
                listener,
                uploadConfig,
                s3Config,
                objectKey,
                file
            )
            innerUploader.uploadFile(
                objectKey,
                s3Config.bucketName,
                file,
                elraniaUploadListener
            )
        } else {
            // 为目标区域创建 uploader 用于上传
            val uploader = S3Uploader(context!!,
                s3Config.region,
                S3Config.FACTORY.fromEnvironment().region,
                S3Config.FACTORY.fromEnvironment().poolId, useSsl);

            val elraniaUploadListener: UploadCallback = wrapListener(
                uploader,
                listener,
                uploadConfig,
                s3Config,
                objectKey,
                file
            )
            uploader.uploadFile(
                objectKey,
                s3Config.bucketName,
                file,
                elraniaUploadListener
            )
        }
    }

    /**
     * The caller's thread blocks until one of the listener's terminal callbacks sets done, and the
     * observer is returned only after that.
     */
    private fun uploadBlocking(path: File, uploadConfig: UploadConfig, transferListener : UploadCallback): TransferObserver {
        val lock = Any()
        val listener = SyncTransferListener(transferListener, lock)
        val observer = uploadToRegion(path, uploadConfig, listener)

        try {
            synchronized<Unit>(lock) {
                // The loop re-checks done after each wakeup, so a spurious wakeup does not return
                // early, and a callback that fires before the wait starts is not missed.
                while (!listener.done) {
                    (lock as Object).wait()
                }
            }
        } catch (e: InterruptedException) {
            // On interrupt the wait ends and the observer is returned, even if the transfer has
            // not finished.
            e.printStackTrace()
        }

        return observer
    }

    companion object {
        /**
         * This is a lateinit field, so setConcurrency or any upload that uses it before init2
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var innerUploader: S3Uploader

        private val instance = S3Util()

        /**
         * 设置环境
         *
         * @param ENVIRONMENT 要设置的环境标识
         */
        @JvmStatic
        fun setEnvironment(ENVIRONMENT: String) {
            S3Region.setEnvironment(ENVIRONMENT)
        }

        /**
         * 设置并发上传线程数
         */
        @JvmStatic
        fun setConcurrency(count: Int)
        {
            innerUploader.setConcurrency(count)
        }

        @JvmStatic
        fun getInstance(): S3Util {
            return instance
        }

        /**
         * This is read on every access, so a later setEnvironment call changes the configuration
         * used by later uploads.
         */
        val channel: String
            get() = S3Region.getEnvironment()
    }

    /**
     * 同步上传监听器类
     */
    private class SyncTransferListener(private val listener: UploadCallback, private val lock: Any) :
        UploadCallback {
        /** Set under `lock` once a terminal callback has run. */
        var done = false

        /**
         * Each terminal callback sets done in finally, so the blocked thread in uploadBlocking
         * wakes even if the wrapped listener throws. onProgress does not set done.
         */
        override fun onFailure(ex: Exception) {
            try {
                listener.onFailure(ex)
            } finally {
                synchronized(lock) {
                    done = true
                    (lock as Object).notifyAll()
                }
            }
        }

        override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {
            listener.onProgress(bytesCurrent, bytesTotal)
        }

        override fun onSuccess(url: String) {
            try {
                listener.onSuccess(url)
            } finally {
                synchronized(lock) {
                    done = true
                    (lock as Object).notifyAll()
                }
            }
        }

        override fun onCanceled() {
            try {
                listener.onCanceled()
            } finally {
                synchronized(lock) {
                    done = true
                    (lock as Object).notifyAll()
                }
            }
        }
    }

    /**
     * The wrapper passes progress, failure and cancel straight through, and converts only success
     * into the final URL.
     */
    private fun wrapListener(
        uploader: S3Uploader,
        listener: UploadCallback,
        uploadConfig: UploadConfig,
        config: S3Configuration,
        objectKey: String,
        file: File
    ) : UploadCallback {
        return object : UploadCallback {
            override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {
                listener.onProgress(bytesCurrent, bytesTotal)
            }
            override fun onFailure(ex: Exception) {
                listener.onFailure(ex)
            }

            override fun onCanceled() {
                listener.onCanceled()
            }

            override fun onSuccess(urlString: String) {
                // When there is no validity duration, the caller receives an empty string instead
                // of a URL.
                if (getValidityDuration(uploadConfig) <= 0L) {
                    listener.onSuccess("")
                } else {
                    // The ACL and URL work runs on an IO-dispatcher thread, so the caller's
                    // onSuccess is invoked from that thread; a failure there goes to onFailure.
                    GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, t -> listener.onFailure(t as? Exception ?: Exception(t)) }) {
                        val finalUrl: String

                        // When domain is 1, the object is made PublicRead and given its plain
                        // resource URL. Any other value gets a presigned URL that expires at
                        // getExpirationTime.
                        if (uploadConfig.domain == 1) {
                            val acl = CannedAccessControlList.PublicRead

                            uploader.setObjectAcl(config.bucketName, objectKey, acl)
                            finalUrl = uploader.s3Client.getResourceUrl(config.bucketName, objectKey)

                            val publicUrl = "origin URL: $finalUrl"
                            var url = buildFinalUrl(finalUrl, uploadConfig)
                            // When isEncrypted is false, the first "s" in the URL is removed,
                            // which turns a leading "https" into "http".
                            if (!uploadConfig.isEncrypted) {
                                url = url.replaceFirst("s".toRegex(), "")
                            }

                            listener.onSuccess(url)
                        } else {
                            val expirationTime: Long = getExpirationTime(uploadConfig)
                            finalUrl = uploader.generatePresignedUrl(config.bucketName, objectKey, expirationTime)

                            val publicUrl = "origin URL: $finalUrl"
                            var url = buildFinalUrl(finalUrl, uploadConfig)
                            if (!uploadConfig.isEncrypted) {
                                url = url.replaceFirst("s".toRegex(), "")
                            }
                            listener.onSuccess(url)
                        }
                    }
                }
            }
        }
    }

    /**
     * The configuration is fetched again from the current channel, so a CDN host set for that
     * channel applies here.
     */
    fun buildFinalUrl(amazonPresignedUrl: String, uploadConfig: UploadConfig): String {
        var channel = S3Util.channel;
        var config = S3Configuration.Companion().getConfiguration(channel, uploadConfig)
        return rewriteUrl(amazonPresignedUrl, config)
    }

    private fun rewriteUrl(originUrl: String, config: S3Configuration): String {
        val chars = originUrl.toCharArray()
        var count = 0 // 记录 '/' 的数量
        var firstSlash = 0
        var thirdSlash = 0

        // The loop stops at the third slash. If the URL has fewer than three slashes, thirdSlash
        // stays 0 and the later substring call throws.
        for (i in chars.indices) {
            if (chars[i] == '/') {
                count++
                if (count == 1) {
                    firstSlash = i
                }
                if (count == 3) {
                    thirdSlash = i
                    break
                }
            }
        }

        // cdnCNAME takes priority over cdnHost, and with neither set the URL is returned
        // unchanged.
        var cdn = config.cdnCNAME
        if (cdn.isEmpty() && config.cdnHost.isNotEmpty()) {
            cdn = config.cdnHost
        }
        if (cdn.isEmpty()) {
            return originUrl
        }

        // 替换主机部分（第二个与第三个斜杠之间）
        val section = originUrl.substring(firstSlash + 2, thirdSlash)
        // The host text is used as a regular expression, and only its first match is replaced.
        val replacedUrl = originUrl.replaceFirst(section.toRegex(), cdn)

        // This removes the first "bucketName/", which drops the bucket segment from a path-style
        // URL.
        return replacedUrl.replaceFirst((config.bucketName + "/").toRegex(), "")
    }
}
