/*
 * Stand-in for the storage service the app uploads files to through the S3 library
 * (aws-android-sdk-s3): the bucket service at S3Config.serviceEndpoint (the setting app.s3Endpoint)
 * and the CDN names in front of its buckets (S3Configuration's cdnHost and cdnCNAME), from which
 * uploaded files are downloaded. It is up before the app starts: TZSystemContextForJNI starts it
 * with LocalWebService.
 *
 * It answers on this machine, with the JDK's HTTP server, the S3 requests the library sends: an
 * object put under a bucket and key (its body plain, or in the aws-chunked encoding the library's
 * signer streams it in, which is decoded to the object's bytes) is kept, in memory for the
 * process, and answered with the MD5 of those bytes as its ETag, which the library checks; a
 * multipart upload (initiate, parts, complete, abort) is put together from its parts; GET and
 * HEAD answer a kept object's bytes and length, or 404 NoSuchKey; an ACL put on a kept object is
 * kept. Buckets are addressed path style (/bucket/key, what the library uses for this machine's
 * address) or virtual-host style (bucket.host). Signatures are not checked.
 *
 * The CDN: the app's download address names a CDN host, with the object's key as its path. The
 * JVM's proxy selector hands plain-HTTP requests for those host names to this server (as the
 * names resolving to it would), which answers them from the buckets that CDN name fronts. The
 * service's own call recordings (RecordingsService) are kept the same way, in a bucket fronted by
 * RECORDINGS_HOST, and so are the chat backgrounds the service offers (BACKGROUNDS_HOST, the host
 * of ChatSettingMgr.defaultUrl): "background/<n>.jpg", n from 1 to 15, each a plain one-colour
 * placeholder picture.
 */
package me.syvovik.app.im.tp

import android.util.Log
import app.core.ChatSettingMgr
import app.s3.S3Config
import app.s3.S3Configuration
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.BindException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object StorageService {
    private const val TAG = "StorageService"

    /** The key pair this service gives the app's native S3 helper (Jus3UtilJni) to sign with. */
    const val ACCESS_ID = "AKIDLOCALSTORAGE0001"
    const val SECRET_KEY = "localStorageSecretKey0001"

    private class Stored(val bytes: ByteArray, val contentType: String, val modified: Long) {
        val etag = md5(bytes)
        var acl = "private"
    }

    private class Multipart(val bucket: String, val key: String, val contentType: String) {
        val parts = ConcurrentHashMap<Int, ByteArray>()
    }

    /** The host the service's own call recordings are downloaded from (RecordingsService), and the bucket behind it. */
    const val RECORDINGS_HOST = "recordings.example.net"
    private const val RECORDINGS_BUCKET = "call-recordings"

    /** The host the chat backgrounds are downloaded from (ChatSettingMgr.defaultUrl), and the bucket behind it. */
    const val BACKGROUNDS_HOST = "chatbg.example"
    private const val BACKGROUNDS_BUCKET = "chat-backgrounds"

    /** Kept objects by bucket, then key. */
    private val buckets = ConcurrentHashMap<String, ConcurrentHashMap<String, Stored>>()
    private val uploads = ConcurrentHashMap<String, Multipart>()

    @Volatile private var http: HttpServer? = null

    /**
     * Starts serving, once a process, at the address the setting names; when another process on
     * this machine holds its port, on a free one, which the setting then names.
     */
    @Synchronized
    fun start() {
        if (http != null || S3Config.serviceEndpoint.isEmpty()) return
        val endpoint = URI(S3Config.serviceEndpoint)
        val server = try {
            HttpServer.create(InetSocketAddress(endpoint.host, endpoint.port), 0)
        } catch (e: BindException) {
            HttpServer.create(InetSocketAddress(endpoint.host, 0), 0).also {
                S3Config.serviceEndpoint = "${endpoint.scheme}://${endpoint.host}:${it.address.port}"
            }
        }
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } catch (e: Exception) {
                Log.e(TAG, "request failed: $e")
                reply(exchange, 500, error("InternalError", e.toString()))
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, TAG).apply { isDaemon = true } }
        server.start()
        http = server
        routeCdnHere(server.address.port)
        Log.i(TAG, "serving at ${S3Config.serviceEndpoint}")
    }

    /** The CDN host names and the buckets each fronts, from the buckets' configuration. */
    private fun cdnBuckets(): Map<String, List<String>> {
        val fronted = HashMap<String, MutableList<String>>()
        fronted[RECORDINGS_HOST] = mutableListOf(RECORDINGS_BUCKET)
        fronted[BACKGROUNDS_HOST] = mutableListOf(BACKGROUNDS_BUCKET)
        for (config in S3Configuration.getDnConfigs() + S3Configuration.getPnConfigs()) {
            for (host in listOf(config.cdnHost, config.cdnCNAME)) {
                if (host.isNotEmpty()) fronted.getOrPut(host.lowercase()) { ArrayList() }.add(config.bucketName)
            }
        }
        return fronted
    }

    /** Plain-HTTP requests for a CDN host name go to this server; the rest as before. */
    private fun routeCdnHere(port: Int) {
        val hosts = cdnBuckets().keys
        val previous = ProxySelector.getDefault()
        val here = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port)))
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.scheme == "http" && uri.host?.lowercase() in hosts) here
                else previous?.select(uri) ?: listOf(Proxy.NO_PROXY)

            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
                previous?.connectFailed(uri, sa, ioe)
            }
        })
    }

    /**
     * The chat backgrounds, each a light colour of its own, as JPEG pictures of a phone screen's
     * shape: made once, when one is first asked for.
     */
    private val backgrounds = lazy {
        val kept = buckets.getOrPut(BACKGROUNDS_BUCKET) { ConcurrentHashMap() }
        for (n in 1..ChatSettingMgr.BACKGROUND_COUNT) {
            val picture = BufferedImage(180, 320, BufferedImage.TYPE_INT_RGB)
            val graphics = picture.createGraphics()
            graphics.color = Color.getHSBColor(n.toFloat() / ChatSettingMgr.BACKGROUND_COUNT, 0.25f, 0.95f)
            graphics.fillRect(0, 0, picture.width, picture.height)
            graphics.dispose()
            val jpeg = ByteArrayOutputStream()
            ImageIO.write(picture, "jpg", jpeg)
            kept["background/$n.jpg"] = Stored(jpeg.toByteArray(), "image/jpeg", System.currentTimeMillis())
        }
    }

    /** Keeps a part of a call recording the service made (RecordingsService) at its key under RECORDINGS_HOST. */
    internal fun keepRecordingPart(key: String, bytes: ByteArray, contentType: String) {
        buckets.getOrPut(RECORDINGS_BUCKET) { ConcurrentHashMap() }[key] = Stored(bytes, contentType, System.currentTimeMillis())
    }

    /** Drops the parts of a call recording, those whose keys start with the prefix. */
    internal fun dropRecordingParts(prefix: String) {
        buckets[RECORDINGS_BUCKET]?.keys?.removeIf { it.startsWith(prefix) }
    }

    /** The bytes kept at a download address the app was handed (its CDN or bucket address), or null. */
    @JvmStatic
    fun objectAt(url: String): ByteArray? {
        val uri = URI(url)
        val host = uri.host?.lowercase() ?: return null
        val path = uri.rawPath.removePrefix("/").let { URLDecoder.decode(it, "UTF-8") }
        val fronted = cdnBuckets()[host]
        if (fronted != null) return fronted.firstNotNullOfOrNull { buckets[it]?.get(path) }?.bytes
        val bucket = path.substringBefore('/')
        return buckets[bucket]?.get(path.substringAfter('/', ""))?.bytes
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val host = (uri.host ?: exchange.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
        val path = URLDecoder.decode((uri.rawPath ?: "/").removePrefix("/").replace("+", "%2B"), "UTF-8")
        val query = TpClientForJNI.queryParams(uri.rawQuery).mapValues { URLDecoder.decode(it.value, "UTF-8") }
        val flags = (uri.rawQuery ?: "").split('&').map { it.substringBefore('=') }.toSet()
        val method = exchange.requestMethod

        if (host == BACKGROUNDS_HOST) backgrounds.value
        val fronted = cdnBuckets()[host]
        if (fronted != null) {
            // The CDN: the path is the key, in whichever bucket it fronts that holds it.
            val found = fronted.firstNotNullOfOrNull { buckets[it]?.get(path) }
            if (method != "GET" && method != "HEAD") return reply(exchange, 405, error("MethodNotAllowed", "the CDN only serves downloads"))
            return if (found == null) reply(exchange, 404, error("NoSuchKey", "The specified key does not exist.", path))
            else sendObject(exchange, found, method == "HEAD")
        }

        val endpointHost = URI(S3Config.serviceEndpoint).host.lowercase()
        val (bucket, key) = if (host.endsWith(".$endpointHost")) host.removeSuffix(".$endpointHost") to path
            else path.substringBefore('/') to path.substringAfter('/', "")
        if (bucket.isEmpty()) return reply(exchange, 400, error("InvalidRequest", "no bucket named"))
        val kept = buckets.getOrPut(bucket) { ConcurrentHashMap() }

        when {
            key.isEmpty() -> reply(exchange, if (method == "HEAD" || method == "PUT") 200 else 400,
                if (method == "HEAD" || method == "PUT") null else error("InvalidRequest", "no object key"))
            method == "POST" && "uploads" in flags -> {
                val id = UUID.randomUUID().toString()
                uploads[id] = Multipart(bucket, key, exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream")
                reply(exchange, 200, xml("InitiateMultipartUploadResult",
                    "<Bucket>${esc(bucket)}</Bucket><Key>${esc(key)}</Key><UploadId>$id</UploadId>"))
            }
            method == "PUT" && query.containsKey("uploadId") -> {
                val upload = uploads[query["uploadId"]]
                    ?: return reply(exchange, 404, error("NoSuchUpload", "The specified upload does not exist.", key))
                val part = payload(exchange)
                upload.parts[query["partNumber"]?.toIntOrNull() ?: 0] = part
                exchange.responseHeaders.add("ETag", "\"${md5(part)}\"")
                reply(exchange, 200, null)
            }
            method == "POST" && query.containsKey("uploadId") -> {
                val upload = uploads[query["uploadId"]]
                    ?: return reply(exchange, 404, error("NoSuchUpload", "The specified upload does not exist.", key))
                payload(exchange)
                val numbers = upload.parts.keys.sorted()
                val whole = ByteArrayOutputStream()
                val digests = ByteArrayOutputStream()
                for (n in numbers) {
                    whole.write(upload.parts.getValue(n))
                    digests.write(MessageDigest.getInstance("MD5").digest(upload.parts.getValue(n)))
                }
                kept[key] = Stored(whole.toByteArray(), upload.contentType, System.currentTimeMillis())
                uploads.remove(query["uploadId"])
                val etag = md5(digests.toByteArray()) + "-" + numbers.size
                reply(exchange, 200, xml("CompleteMultipartUploadResult",
                    "<Location>${esc(S3Config.serviceEndpoint + "/" + bucket + "/" + key)}</Location>" +
                        "<Bucket>${esc(bucket)}</Bucket><Key>${esc(key)}</Key><ETag>&quot;$etag&quot;</ETag>"))
            }
            method == "DELETE" && query.containsKey("uploadId") -> {
                uploads.remove(query["uploadId"])
                reply(exchange, 204, null)
            }
            method == "PUT" && "acl" in flags -> {
                val found = kept[key] ?: return reply(exchange, 404, error("NoSuchKey", "The specified key does not exist.", key))
                payload(exchange)
                found.acl = exchange.requestHeaders.getFirst("x-amz-acl") ?: found.acl
                reply(exchange, 200, null)
            }
            method == "PUT" -> {
                val stored = Stored(payload(exchange), exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream",
                    System.currentTimeMillis())
                exchange.requestHeaders.getFirst("x-amz-acl")?.let { stored.acl = it }
                kept[key] = stored
                Log.i(TAG, "kept $bucket/$key, ${stored.bytes.size} bytes")
                exchange.responseHeaders.add("ETag", "\"${stored.etag}\"")
                reply(exchange, 200, null)
            }
            method == "GET" || method == "HEAD" -> {
                val found = kept[key] ?: return reply(exchange, 404, if (method == "HEAD") null else error("NoSuchKey", "The specified key does not exist.", key))
                sendObject(exchange, found, method == "HEAD")
            }
            method == "DELETE" -> {
                kept.remove(key)
                reply(exchange, 204, null)
            }
            else -> reply(exchange, 405, error("MethodNotAllowed", "$method is not allowed here"))
        }
    }

    /**
     * The request's body as the object's bytes: the aws-chunked encoding (each chunk "size;chunk-
     * signature=..." CRLF, the bytes, CRLF, ending with a chunk of size 0) decoded.
     */
    private fun payload(exchange: HttpExchange): ByteArray {
        val body = exchange.requestBody.use { it.readBytes() }
        val streamed = exchange.requestHeaders.getFirst("x-amz-content-sha256")?.startsWith("STREAMING-") == true ||
            exchange.requestHeaders.getFirst("Content-Encoding")?.contains("aws-chunked") == true
        if (!streamed) return body
        val out = ByteArrayOutputStream()
        var at = 0
        while (at < body.size) {
            val lineEnd = indexOfCrlf(body, at)
            if (lineEnd < 0) break
            val size = String(body, at, lineEnd - at, Charsets.US_ASCII).substringBefore(';').trim().toInt(16)
            at = lineEnd + 2
            if (size == 0) break
            out.write(body, at, size)
            at += size + 2
        }
        return out.toByteArray()
    }

    private fun indexOfCrlf(bytes: ByteArray, from: Int): Int {
        for (i in from until bytes.size - 1) if (bytes[i] == '\r'.code.toByte() && bytes[i + 1] == '\n'.code.toByte()) return i
        return -1
    }

    private fun sendObject(exchange: HttpExchange, found: Stored, headOnly: Boolean) {
        exchange.responseHeaders.add("Content-Type", found.contentType)
        exchange.responseHeaders.add("ETag", "\"${found.etag}\"")
        exchange.responseHeaders.add("Last-Modified", httpDate(found.modified))
        if (headOnly) {
            exchange.responseHeaders.add("Content-Length", found.bytes.size.toString())
            exchange.sendResponseHeaders(200, -1)
            return
        }
        exchange.sendResponseHeaders(200, if (found.bytes.isEmpty()) -1 else found.bytes.size.toLong())
        exchange.responseBody.use { it.write(found.bytes) }
    }

    private fun reply(exchange: HttpExchange, status: Int, xmlBody: String?) {
        exchange.responseHeaders.add("x-amz-request-id", UUID.randomUUID().toString().replace("-", "").take(16).uppercase())
        val bytes = xmlBody?.toByteArray() ?: ByteArray(0)
        if (xmlBody != null) exchange.responseHeaders.add("Content-Type", "application/xml")
        if (exchange.requestMethod == "HEAD" || bytes.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun error(code: String, message: String, key: String? = null): String =
        xml("Error", "<Code>$code</Code><Message>${esc(message)}</Message>" + (key?.let { "<Key>${esc(it)}</Key>" } ?: ""))

    private fun xml(root: String, inner: String) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<$root xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">$inner</$root>"

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun httpDate(millis: Long): String =
        SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(millis))
}
