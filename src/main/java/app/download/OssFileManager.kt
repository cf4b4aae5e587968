/*
 * Uploads local files to an OSS bucket through one shared OSSClient, and uses the same client to
 * delete objects and build presigned download URLs. Each public entry point first checks
 * AppUtils.validateSessionExpired(). When that is false, it asks MyApplication to refresh the OSS
 * configuration and goes on only once the refresh reports true. Each batch upload gets its own
 * BatchCounts, which the asynchronous SDK callbacks increment under this object's lock, so
 * progress and the all-done flag come from the combined success and failure counts. Note uploads
 * carry server callback variables; FileBean uploads do not.
 */
package app.download

import android.text.TextUtils
import app.account.AccountManager
import app.account.AppLogger
import app.account.NotePrefs
import app.util.AppUtils
import app.util.DateUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectResult
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.constants.FileType
import com.zendeza.zytnote.model.FileBean
import java.io.File
import java.net.URI

/**
 * OSS 上传管理类。
 * 持有单个 OSSClient 实例。
 * 批量上传通过 uploadFiles() 实现。
 */
class OssFileManager {

    /**
     * Set by initClient() from init, so it exists before any method runs; calling initClient()
     * again replaces it for later requests.
     */
    private lateinit var ossClient: OSSClient

    init {
        initClient()
    }

    /**
     * True once every file in the batch has reported either way, e.g. 3 successes and 2 failures
     * out of 5 gives 5 == 5.
     */
    @Synchronized
    private fun isAllDone(totalCount: Int, counts: BatchCounts): Boolean {
        return (counts.successCount + counts.failureCount) == totalCount
    }

    /**
     * 构造 PutObjectRequest：统一处理 ossKey 路径、CRC64、回调参数。
     */
    private fun buildPutRequest(task: UploadTask): PutObjectRequest {
        // The folder prefix depends on the file type, and any type not listed falls back to the
        // dot-file prefix, giving the key "<prefix>/<fileName>"; deleteFile builds the same key.
        val prefix = when (task.fileType) {
            FileType.AUDIO_FILE -> NotePrefs.getOssAudioFilePrefix()
            FileType.IMG_FILE -> NotePrefs.getOssImgFilePrefix()
            FileType.ORIGIN_IMG_FILE -> NotePrefs.getOssOriginImgFilePrefix()
            FileType.IMG_BG -> NotePrefs.getOssBgImgFilePrefix()
            else -> NotePrefs.getOssDotFilePrefix()
        }
        val ossKey = "$prefix/${task.fileName}"
        // CRC64 is turned on so the SDK checks the uploaded data's checksum against the server's.
        return PutObjectRequest(NotePrefs.getOssBucket(), ossKey, task.localPath).apply {
            setCRC64(OSSRequest.CRC64Config.YES)
            // callbackBody is a template: OSS fills each ${x:name} from the callbackVars entry
            // with the same key. The escaped dollar stops Kotlin from reading it as a string
            // template.
            callbackParam = hashMapOf(
                "callbackUrl" to AppUtils.ossCallbackUrl,
                "callbackBody" to "userId=\${x:userId}&fileType=\${x:fileType}&noteId=\${x:noteId}&fileName=\${x:fileName}&time=\${x:time}&appId=\${x:appId}&imagePosition=\${x:imagePosition}&bookId=\${x:bookId}"
            )
            val callbackMap = HashMap<String, String>()
            callbackMap["x:userId"] = task.userId
            callbackMap["x:fileType"] = task.fileType.value.toString()
            callbackMap["x:noteId"] = task.noteId
            callbackMap["x:fileName"] = task.fileName
            callbackMap["x:time"] = task.timestamp.toString()
            callbackMap["x:appId"] = "YOUR_APP_ID"
            callbackMap["x:bookId"] = task.bookId.toString()
            // imagePosition is only sent when present, as a JSON array string, e.g. [0.5, 1.0]
            // becomes "[0.5,1.0]".
            task.imagePosition?.let {
                val jsonArray = JSONArray()
                for (float in it) {
                    jsonArray.add(float.toFloat())
                }
                callbackMap["x:imagePosition"] = jsonArray.toJSONString()
            }
            callbackVars = callbackMap
            progressCallback = OSSProgressCallback<PutObjectRequest> { _, _, _ -> } // 无进度回调，空处理
        }
    }

    /**
     * Uploads a FileBean under prefix with no server callback. A success counts toward the batch
     * through checkAllSuccess. Any failure deletes the object at that key and reports false at
     * once, so a batch with several failures calls succeedCallback(false) once per failure.
     */
    private fun putFileBean(fileBean: FileBean, totalCount: Int, prefix: String, counts: BatchCounts, succeedCallback: (Boolean) -> Unit) {
        val bucket = NotePrefs.getOssBucket()
        val ossKey = prefix + "/" + fileBean.name
        val uploadRequest = PutObjectRequest(bucket, ossKey, fileBean.fileUrl)
        ossClient.asyncPutObject(uploadRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                checkAllSuccess(succeedCallback, totalCount, counts)
            }

            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // 失败时删除 OSS 对象
                try {
                    // deleteObject is the SDK's blocking call and runs on the callback thread; its
                    // errors are only printed, so false is still reported.
                    ossClient.deleteObject(DeleteObjectRequest(bucket, ossKey))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                succeedCallback.invoke(false)
            }
        })
    }

    /**
     * 上传单个文件，结果通过 progressCallback 回调。
     */
    fun uploadFile(task: UploadTask,  progressCallback: (UploadTask, String, Float, Boolean, Boolean) -> Unit, totalCount: Int, counts: BatchCounts) {
        // Captured before the request so the debug log can report the elapsed seconds.
        val start = System.currentTimeMillis()
        val file = File(task.localPath)
        // A missing or zero-length file is not uploaded but is still counted as a success, with
        // the reason as the message, so the batch can still reach its all-done state.
        if (!file.exists() || file.length() == 0L) {
            AppLogger.logWarn("AsyncPutFile", "FileNotExist")
            AppLogger.logWarn("LocalFile", file.toString())
            reportSuccess(task, progressCallback,"FileNotExist", totalCount, counts)
            return
        }
        if (file.length() == 0L) {
            AppLogger.logWarn("OssFileManager", "empty file")
            reportSuccess(task, progressCallback,"empty file", totalCount, counts)
            return
        }
        val uploadRequest = buildPutRequest(task)
        // The request is asynchronous, so this method returns before either callback runs.
        ossClient.asyncPutObject(uploadRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                AppLogger.logInfo("OssFileManager", task.fileName + "...UploadSuccess")
                AppLogger.logDebug("OssFileManager", result.eTag)     // ETag
                AppLogger.logDebug("OssFileManager", result.requestId)    // RequestId
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - start) / 1000f)
                // The body returned by the server callback URL becomes the message passed to
                // progressCallback.
                val body = result.serverCallbackReturnBody
                reportSuccess(task, progressCallback,body, totalCount, counts)
            }

            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // When both exceptions are present, the service exception's text overwrites the
                // client one.
                var message = ""
                // 请求异常。
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace()
                    message = clientExcepion.toString()
                }
                if (serviceException != null) {
                    // 服务异常。
                    AppLogger.logError("ErrorCode", serviceException.errorCode)
                    AppLogger.logError("RequestId", serviceException.requestId)
                    AppLogger.logError("HostId", serviceException.hostId)
                    AppLogger.logError("RawMessage", serviceException.rawMessage)
                    message = serviceException.toString()
                }
                folderUploadFailure(task, progressCallback,message,totalCount, counts)
            }
        })
    }

    @Synchronized
    private fun folderUploadFailure(task:UploadTask,  progressCallback: (UploadTask, String, Float, Boolean, Boolean) -> Unit, error:String, totalCount:Int, counts: BatchCounts){
        synchronized(this) {
            counts.failureCount++
            val progress: Float = counts.successCount.toFloat() / totalCount

            progressCallback.invoke(task, error, progress, isAllDone(totalCount, counts), false)
        }
    }
    /**
     * succeedCallback(true) fires only when successCount reaches totalCount, e.g. the third
     * success of 3 gives 3/3 = 1f. Failures never increment successCount, so after any failure
     * true is never sent.
     */
    @Synchronized
    private fun checkAllSuccess( succeedCallback: (Boolean) -> Unit, totalCount: Int, counts: BatchCounts) {
        synchronized(this) {
            counts.successCount++
            val progress: Float = counts.successCount.toFloat() / totalCount
            if(progress == 1f){
                succeedCallback.invoke(true)
            }
        }
    }


    /**
     * Counts a success and calls progressCallback with (task, message, successes / total, allDone,
     * true); e.g. the 2nd success of 4 reports 0.5.
     */
    @Synchronized
    private fun reportSuccess(task:UploadTask,  progressCallback: (UploadTask, String, Float, Boolean, Boolean) -> Unit, result: String, totalCount: Int, counts: BatchCounts) {
        synchronized(this) {
            AppLogger.logInfo("OssFileManager", "Callback:  + $result")
            counts.successCount++
            val progress: Float = counts.successCount.toFloat() / totalCount

            progressCallback.invoke(task, result, progress, isAllDone(totalCount, counts), true)
        }
    }

    /**
     * 批量上传
     */
    fun uploadFiles(tasks: List<UploadTask>,  progressCallback: (UploadTask, String, Float, Boolean, Boolean) -> Unit) {
        // When isSessionExpired() returns true, uploads start at once. Otherwise the OSS token is
        // refreshed first. If the refresh does not return true, nothing is uploaded and
        // progressCallback is never called.
        // The counters must be made before the first upload, because its callbacks increment
        // them.
        val counts = BatchCounts()
        if (AppUtils.validateSessionExpired()) {
            for (item in tasks) {
                // Every task gets the same totalCount and counts, which is how the callbacks know
                // when the batch has ended; an empty list starts nothing.
                uploadFile(item, progressCallback, tasks.size, counts)
            }
        } else {
            MyApplication.instance.requestOssConfig { b ->
                if (b == true) {
                    for (item in tasks ) {
                        uploadFile(item, progressCallback, tasks.size, counts)
                    }
                }
            }
        }
    }


    /**
     * 删除 OSS 上的文件
     */
    fun deleteFile(task: UploadTask,deleteSucceedCallback: () -> Unit) {
        // Same prefix choice as buildPutRequest, so this removes the object that an UploadTask
        // with the same type and fileName uploaded.
        val prefix = when (task.fileType) {
            FileType.AUDIO_FILE -> NotePrefs.getOssAudioFilePrefix()
            FileType.IMG_FILE -> NotePrefs.getOssImgFilePrefix()
            FileType.ORIGIN_IMG_FILE -> NotePrefs.getOssOriginImgFilePrefix()
            FileType.IMG_BG -> NotePrefs.getOssBgImgFilePrefix()
            else -> NotePrefs.getOssDotFilePrefix()
        }
        val ossKey = "$prefix/${task.fileName}"
        val deleteObjectRequest = DeleteObjectRequest(NotePrefs.getOssBucket(), ossKey)
        // deleteSucceedCallback is called only on success; failures are only logged, and the
        // caller gets no callback.
        ossClient.asyncDeleteObject(deleteObjectRequest, object : OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> {
            override fun onSuccess(request: DeleteObjectRequest, result: DeleteObjectResult) {
                AppLogger.logDebug("asyncCopyAndDelObject", "success!")
                deleteSucceedCallback.invoke()
            }

            override fun onFailure(request: DeleteObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // 请求异常。
                if (clientException != null) {
                    // 本地异常如网络异常等。
                    clientException.printStackTrace()
                }
                if (serviceException != null) {
                    // 服务异常。
                    AppLogger.logError("ErrorCode", (serviceException.errorCode))
                    AppLogger.logError("RequestId", serviceException.requestId)
                    AppLogger.logError("HostId", serviceException.hostId)
                    AppLogger.logError("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }

    /**
     * 获取签名 URL
     */
    fun getSignedUrl(fileUrl: String?, ossKey: String?, resultCallback: (String?) -> Unit) {
        // A null or empty fileUrl is handed back unchanged, without touching the client.
        if (TextUtils.isEmpty(fileUrl)) {
            resultCallback.invoke(fileUrl)
            return
        }
        // Starts as the original URL, which is what the callback receives if the config refresh
        // does not return true.
        var signedUrl: String? = fileUrl
        if (AppUtils.validateSessionExpired()) {
            // The signature covers ossKey in the configured bucket and expires at the time parsed
            // from the stored OSS expiration; fileUrl is only the fallback.
            signedUrl = withEndpointPort(ossClient.presignConstrainedObjectURL(NotePrefs.getOssBucket(), ossKey, DateUtils.parseOssExpiration(NotePrefs.getOssExpiration())))
            resultCallback.invoke(signedUrl)
        } else {
            MyApplication.instance.requestOssConfig { b ->
                if (b == true) {
                    signedUrl = withEndpointPort(ossClient.presignConstrainedObjectURL(NotePrefs.getOssBucket(), ossKey, DateUtils.parseOssExpiration(NotePrefs.getOssExpiration())))
                }
                resultCallback.invoke(signedUrl)
            }
        }
    }

    /**
     * The SDK builds a presigned URL for a host outside aliyuncs.com from the endpoint's host
     * alone, so an endpoint's port (a local object store) is put back after the host.
     */
    private fun withEndpointPort(url: String): String {
        val endpoint = URI(AppUtils.ossEndpoint)
        // A port of -1 means the endpoint has none, so the URL is left as it is; e.g. for an
        // endpoint on host h at port 9000, the first "://h/" becomes "://h:9000/".
        return if (endpoint.port == -1) url else url.replaceFirst("://${endpoint.host}/", "://${endpoint.host}:${endpoint.port}/")
    }

    fun initClient() {
        val credentialProvider: OSSCredentialProvider = OssTokenProvider()
        val conf = ClientConfiguration()
        // These 15-second connect and socket timeouts, the limit of 5 requests at once and the
        // single retry apply to every upload and delete made through this client.
        conf.connectionTimeout = 15 * 1000
        conf.socketTimeout = 15 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 1
        // The SDK sends this as the Host header when the endpoint is an IP address (a local object
        // store); other endpoints never read it.
        conf.ipWithHeader = URI(AppUtils.ossEndpoint).authority
        ossClient = OSSClient(MyApplication.instance, AppUtils.ossEndpoint, credentialProvider, conf)
        OSSLog.disableLog()
    }

    /**
     * Uploads one cover file under AccountManager.coverPath as a batch of one, so its single
     * success reports true; a failed refresh reports false.
     */
    fun uploadFileBean(fileBean: FileBean, succeedCallback: (Boolean) -> Unit) {
        val counts = BatchCounts()
        if (AppUtils.validateSessionExpired()) {
            putFileBean(fileBean,  1, AccountManager.coverPath, counts, succeedCallback)
        } else {
            MyApplication.instance.requestOssConfig { b->
                if (b == true) {
                    putFileBean(fileBean,  1, AccountManager.coverPath, counts, succeedCallback)
                } else {
                    succeedCallback.invoke(false)
                }
            }
        }
    }

    /**
     * Uploads feedback files as one batch that shares counts. true arrives only after every file
     * succeeds; false arrives after each failure, or once if the refresh fails. An empty list with
     * a valid session calls nothing.
     */
    fun uploadFileBeans(list: List<FileBean>, succeedCallback: (Boolean) -> Unit) {
        val counts = BatchCounts()
        if (AppUtils.validateSessionExpired()) {
            for (item in list) {
                putFileBean(item,  list.size, NotePrefs.getOssFeedbackFilePrefix(), counts, succeedCallback)
            }
        } else {
            MyApplication.instance.requestOssConfig { b->

                if (b == true) {
                    for (item in list) {
                        putFileBean(item, list.size, NotePrefs.getOssFeedbackFilePrefix(), counts, succeedCallback)
                    }
                } else {
                    succeedCallback.invoke(false)
                }
            }
        }
    }

    companion object {
        /**
         * Created once with the companion, so every caller shares one client; each batch keeps its
         * own counters.
         */
        private val instance = OssFileManager()

        fun getInstance(): OssFileManager {
            return instance
        }
    }
}
