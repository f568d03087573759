/*
 * Wraps the backend's JSON endpoints behind callback methods. Each public method builds a small
 * JSONObject, sends it through post on a new background thread, turns the raw HTTP code and body
 * into a result data class, and posts the callback to the main looper. post is the only network
 * path and never reads the JSON; the parse functions share one envelope made of an integer status,
 * an info string and a data object, where status 1 means success. Exceptions inside the worker
 * thread become failure results instead of propagating. reportCrash is the exception: it has no
 * callback and only logs.
 */
package com.example.autohelper

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * API 客户端
 * 封装与后端服务器的 HTTP 通信。
 */
object ApiClient {

    /**
     * Tag for every log line in this object, both the request-failure errors and the debug line
     * that prints each response.
     */
    private const val TAG = "ApiClient"

    /** 服务器地址（系统属性 autohelper.api.base 可指向本机的服务） */
    private val BASE_URL get() = System.getProperty("autohelper.api.base", "https://api.service.example/api/AM/")

    /** 连接超时（毫秒） */
    private const val TIMEOUT = 8000

    // ======================== 数据定义 ========================

    private data class ApiRawResponse(
        val code: Int,
        val body: String
    )

    /**
     * On any failure only success=false and errorMsg are filled and every other field keeps its
     * default, so showRetry stays true. On success errorMsg stays empty.
     */
    data class DoLoginResult(
        val success: Boolean,
        val errorMsg: String = "",
        val statusKey: String = "",
        val uid: String = "",
        val code: String = "",
        val etime: String = "",
        val remainingSeconds: Int = 0,
        val matchScore: Int = 0,
        val trialDays: Int = 0,
        val title: String = "",
        val message: String = "",
        val helperText: String = "",
        val showRetry: Boolean = true
    )

    /**
     * valid comes only from status_key being "valid". isNetworkError is set for thrown exceptions
     * and non-2xx HTTP codes, but not for parse failures or server rejections, so callers can tell
     * a server verdict from an unreachable server.
     */
    data class CheckStatusResult(
        val valid: Boolean,
        val statusKey: String = "",
        val message: String = "",
        val uid: String = "",
        val code: String = "",
        val etime: String = "",
        val remainingSeconds: Int = 0,
        val isNetworkError: Boolean = false
    )

    /**
     * errorMsg holds the server's info text when status is 0, a fixed text for malformed or
     * non-2xx responses, or the exception text when the request itself failed.
     */
    data class BindUidResult(
        val success: Boolean,
        val errorMsg: String = "",
        val uid: String = "",
        val code: String = "",
        val etime: String = "",
        val remainingSeconds: Int = 0
    )

    /**
     * logged is true only when the top-level status is exactly 1; the data object is not read.
     */
    data class ExecStartResult(
        val logged: Boolean = false,
        val errorMsg: String = ""
    )

    /**
     * When the server omits id, it falls back to the item's 1-based array position, e.g. the third
     * entry gets 3; type falls back to "info".
     */
    data class Notice(
        val id: Int = 0,
        val title: String = "",
        val content: String = "",
        val type: String = "info"
    )

    /**
     * notices is empty both on failure and when a successful response carries no notices array.
     */
    data class NoticesResult(
        val success: Boolean,
        val notices: List<Notice> = emptyList(),
        val errorMsg: String = ""
    )

    /**
     * Network, HTTP and parse failures all produce the same default "none" result as a server
     * answer of "none".
     */
    data class CheckUpdateResult(
        val type: String = "none",
        val latestVersionCode: Int = 0,
        val latestVersionName: String = "",
        val downloadUrl: String = "",
        val releaseNote: String = "",
        val apkId: Int = 0
    )

    // ======================== 公开接口 ========================

    /**
     * DoLogin 登录认证
     * @param mobileDetail 设备信息
     * @param callback 主线程回调
     */
    fun doLogin(mobileDetail: String, callback: (DoLoginResult) -> Unit) {
        // A new thread per call with no pooling, so concurrent calls run in parallel and their
        // callbacks may arrive in any order.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("mobile_detail", mobileDetail)
                }
                // post returns normally for non-2xx codes and the parser catches its own
                // exceptions, so the catch below mainly sees connection errors such as timeouts or
                // I/O failures.
                val result = parseDoLoginResponse(post("doLogin", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "DoLogin 请求失败", e)
                mainHandler.post {
                    // A null exception message is interpolated as the text "null".
                    callback(DoLoginResult(false, "网络连接失败: ${e.message}"))
                }
            }
        }.start()
    }

    /**
     * checkStatus 授权校验
     * @param code 授权码
     * @param callback 主线程回调
     */
    fun checkStatus(code: String, callback: (CheckStatusResult) -> Unit) {
        // An empty code gives statusKey "not_found" without any request. The callback is still
        // posted rather than called directly, so it always runs later on the main thread, even
        // when checkStatus is called from there.
        if (code.isEmpty()) {
            mainHandler.post { callback(CheckStatusResult(false, "not_found", "缺少授权码，无法校验")) }
            return
        }
        Thread {
            try {
                val json = JSONObject().apply {
                    put("code", code)
                }
                val result = parseCheckStatusResponse(post("checkStatus", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "checkStatus 请求失败", e)
                mainHandler.post {
                    // Flagged as a network error so callers can treat lost connectivity
                    // differently from an invalid code.
                    callback(CheckStatusResult(false, message = "网络连接失败: ${e.message}", isNetworkError = true))
                }
            }
        }.start()
    }

    /**
     * BindUid 绑定 UID
     * @param code 授权码
     * @param uid 用户 UID
     * @param callback 主线程回调
     */
    fun bindUid(code: String, uid: String, callback: (BindUidResult) -> Unit) {
        // code and uid are sent as given; empty values reach the server unchanged.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("code", code)
                    put("uid", uid)
                }
                val result = parseBindUidResponse(post("bindUid", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "BindUid 请求失败", e)
                mainHandler.post {
                    callback(BindUidResult(false, "网络连接失败: ${e.message}"))
                }
            }
        }.start()
    }

    /**
     * execStart 上报脚本启动日志
     * @param code 授权码
     * @param targetApp 目标应用包名
     * @param callback 主线程回调
     */
    fun execStart(code: String, targetApp: String = "", callback: (ExecStartResult) -> Unit) {
        Thread {
            try {
                val json = JSONObject().apply {
                    put("code", code)
                    put("target_app", targetApp)
                }
                // The body is parsed inline rather than by a parse function, so a non-2xx response
                // with a JSON body is still read. A non-JSON body, including an empty one, throws
                // and ends in the catch below with the network-failure text.
                val logged = JSONObject(post("execStart", json.toString()).body).optInt("status", -1) == 1
                mainHandler.post { callback(ExecStartResult(logged)) }
            } catch (e: Exception) {
                Log.e(TAG, "execStart 请求失败", e)
                mainHandler.post {
                    callback(ExecStartResult(false, "网络连接失败: ${e.message}"))
                }
            }
        }.start()
    }

    /**
     * 获取系统公告
     * @param code 授权码
     * @param callback 主线程回调
     */
    fun getNotices(code: String, callback: (NoticesResult) -> Unit) {
        // Same request shape as getLoginNotices; only the endpoint path differs, and both share
        // parseNoticesResponse.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("code", code)
                }
                val result = parseNoticesResponse(post("notices", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "getNotices 请求失败", e)
                mainHandler.post {
                    callback(NoticesResult(false, errorMsg = "网络连接失败: ${e.message}"))
                }
            }
        }.start()
    }

    /**
     * 获取登录公告
     * @param code 授权码
     * @param callback 主线程回调
     */
    fun getLoginNotices(code: String, callback: (NoticesResult) -> Unit) {
        Thread {
            try {
                val json = JSONObject().apply {
                    put("code", code)
                }
                // Uses the loginNotices endpoint but the same envelope and notice parsing as
                // getNotices.
                val result = parseNoticesResponse(post("loginNotices", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "getLoginNotices 请求失败", e)
                mainHandler.post {
                    callback(NoticesResult(false, errorMsg = "网络连接失败: ${e.message}"))
                }
            }
        }.start()
    }

    /**
     * 检查版本更新
     * @param currentVersionCode 当前版本号
     * @param project 项目标识
     * @param code 授权码
     * @param callback 主线程回调
     */
    fun checkUpdate(currentVersionCode: Int, project: String = "polar", code: String = "", callback: (CheckUpdateResult) -> Unit) {
        // The default project and an empty code are sent as they are.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("current_version_code", currentVersionCode)
                    put("project", project)
                    put("code", code)
                }
                val result = parseCheckUpdateResponse(post("checkUpdate", json.toString()))
                mainHandler.post { callback(result) }
            } catch (e: Exception) {
                Log.e(TAG, "checkUpdate 请求失败", e)
                // Failure maps to "none", so the caller sees "no update" rather than an error.
                mainHandler.post { callback(CheckUpdateResult("none")) }
            }
        }.start()
    }

    /**
     * 上报崩溃日志
     * @param tag 日志标签
     * @param message 日志内容
     * @param uid 用户 UID
     * @param code 授权码
     */
    fun reportCrash(tag: String, message: String, uid: String = "", code: String = "") {
        // Fire-and-forget: the response is ignored and failures are only logged, so nothing is
        // posted to the main handler.
        Thread {
            try {
                val json = JSONObject().apply {
                    put("tag", tag)
                    put("message", message)
                    put("uid", uid)
                    put("code", code)
                }
                // The raw response is discarded, including non-2xx codes, which do not throw here.
                post("clientLog", json.toString())
            } catch (e: Exception) {
                Log.e(TAG, "上报崩溃日志失败", e)
            }
        }.start()
    }

    // ======================== 网络底层 ========================

    /**
     * 发送 POST JSON 请求到指定 API 路径
     */
    private fun post(path: String, body: String): ApiRawResponse {
        // BASE_URL is a getter, so the system property is read on every request. path is appended
        // directly, so the base must end with a slash.
        val url = URL("$BASE_URL$path")
        // No connection is made yet; it opens when the output stream is first requested below.
        val conn = url.openConnection() as HttpURLConnection
        try {
            conn.apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = TIMEOUT
                readTimeout = TIMEOUT
                // These settings must be applied before the output stream is opened; changing
                // request properties on a connected HttpURLConnection throws
                // IllegalStateException.
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }

            // 写入请求体
            conn.outputStream.use { os ->
                os.write(body.toByteArray(Charsets.UTF_8))
            }

            // 读取响应（兼容 HTTP 错误码：从 errorStream 读）
            val code = conn.responseCode
            // For error codes, HttpURLConnection's inputStream throws, so the body is read from
            // errorStream instead. errorStream can be null when the server sent no body.
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            // A missing stream becomes an empty body. Non-2xx results return from the parsers
            // before JSON parsing, so an empty error body is not parsed there.
            val responseText = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

            // Only the first 300 characters of the body are logged, which keeps large responses
            // out of logcat.
            Log.d(TAG, "$path response: HTTP $code, body=${responseText.take(300)}")
            return ApiRawResponse(code, responseText)
        } finally {
            // Runs on both the normal return and any exception, so the connection is released
            // either way.
            conn.disconnect()
        }
    }

    // ======================== 响应解析 ========================

    private fun parseDoLoginResponse(raw: ApiRawResponse): DoLoginResult {
        // The code is checked before parsing, so an error body is never read as login data.
        if (raw.code !in 200..299) {
            return DoLoginResult(false, "服务器错误 (${raw.code})")
        }
        try {
            val json = JSONObject(raw.body)
            val status = json.optInt("status", -1)
            val info = json.optString("info", "")
            val data = json.optJSONObject("data")

            // Status 0 is the server's explicit rejection, and its info text becomes the message
            // for the user.
            if (status == 0) {
                return DoLoginResult(false, info)
            }

            // Any other status, such as -1 when the field is missing, or status 1 without data, is
            // reported as a format error.
            if (status != 1 || data == null) return DoLoginResult(false, "响应数据格式错误")

            // Each field falls back on its own, so a partial data object still yields success=true
            // with defaults for the missing keys.
            return DoLoginResult(
                success = true,
                statusKey = data.optString("status_key", ""),
                uid = data.optString("uid", ""),
                code = data.optString("code", ""),
                etime = data.optString("etime", ""),
                remainingSeconds = data.optInt("remaining_seconds", 0),
                matchScore = data.optInt("match_score", 0),
                trialDays = data.optInt("trial_days", 0),
                title = data.optString("ui_title", ""),
                message = data.optString("ui_message", ""),
                helperText = data.optString("ui_helper_text", ""),
                showRetry = data.optBoolean("ui_show_retry", true)
            )
        } catch (e: Exception) {
            Log.e(TAG, "解析 DoLogin 响应失败", e)
            return DoLoginResult(false, "数据解析失败")
        }
    }

    private fun parseCheckStatusResponse(raw: ApiRawResponse): CheckStatusResult {
        if (raw.code !in 200..299) {
            // Unlike doLogin, a non-2xx code is marked as a network error, the same as a thrown
            // exception.
            return CheckStatusResult(false, message = "服务器错误 (${raw.code})", isNetworkError = true)
        }
        try {
            val json = JSONObject(raw.body)
            val status = json.optInt("status", -1)
            val info = json.optString("info", "")
            val data = json.optJSONObject("data")

            // Even with status 1, valid can be false; validity depends only on status_key.
            if (status == 1 && data != null) {
                val message = data.optString("message", "")
                // The message inside data takes priority, and the top-level info is used only when
                // it is empty.
                val msgText = message.ifEmpty { info }
                return CheckStatusResult(
                    valid = data.optString("status_key", "") == "valid",
                    statusKey = data.optString("status_key", ""),
                    message = msgText,
                    uid = data.optString("uid", ""),
                    code = data.optString("code", ""),
                    etime = data.optString("etime", ""),
                    remainingSeconds = data.optInt("remaining_seconds", 0)
                )
            } else {
                // On rejection the text comes from data.message if it is non-empty, otherwise from
                // info. status_key is still passed on so callers can react to a specific key.
                var errMsg = info
                if (data != null) {
                    val dataMessage = data.optString("message", "")
                    if (dataMessage.isNotEmpty()) errMsg = dataMessage
                }
                val statusKey = data?.optString("status_key", "") ?: ""
                return CheckStatusResult(false, statusKey = statusKey, message = errMsg)
            }
        } catch (e: Exception) {
            Log.e(TAG, "解析 CheckStatus 响应失败", e)
            // Parse failures are not flagged as network errors, so they read like a server
            // rejection with an empty statusKey.
            return CheckStatusResult(false, message = "数据解析失败")
        }
    }

    private fun parseBindUidResponse(raw: ApiRawResponse): BindUidResult {
        if (raw.code !in 200..299) {
            return BindUidResult(false, "服务器错误 (${raw.code})")
        }
        try {
            val json = JSONObject(raw.body)
            val status = json.optInt("status", -1)
            val info = json.optString("info", "")
            val data = json.optJSONObject("data")

            // Same status split as doLogin: 0 is a rejection carrying info, while any other non-1
            // status or missing data is a format error.
            if (status == 0) {
                return BindUidResult(false, info)
            }

            if (status != 1 || data == null) return BindUidResult(false, "响应数据格式错误")

            return BindUidResult(
                success = true,
                uid = data.optString("uid", ""),
                code = data.optString("code", ""),
                etime = data.optString("etime", ""),
                remainingSeconds = data.optInt("remaining_seconds", 0)
            )
        } catch (e: Exception) {
            Log.e(TAG, "解析 BindUid 响应失败", e)
            return BindUidResult(false, "数据解析失败")
        }
    }

    private fun parseNoticesResponse(raw: ApiRawResponse): NoticesResult {
        if (raw.code !in 200..299) {
            return NoticesResult(false, errorMsg = "服务器错误 (${raw.code})")
        }
        try {
            val json = JSONObject(raw.body)
            val status = json.optInt("status", -1)
            val info = json.optString("info", "")
            val data = json.optJSONObject("data")

            // info is passed through as the error text and may be empty.
            if (status != 1 || data == null) {
                return NoticesResult(false, errorMsg = info)
            }

            val arr = data.optJSONArray("notices")
            val list = mutableListOf<Notice>()
            if (arr != null) {
                for (i in 0 until arr.length()) {
                    // Non-object entries are skipped while i still advances, so fallback ids keep
                    // the original positions. For example, [object without id, number, object
                    // without id] gives ids 1 and 3.
                    val item = arr.optJSONObject(i) ?: continue
                    list.add(
                        Notice(
                            id = item.optInt("id", i + 1),
                            title = item.optString("title", ""),
                            content = item.optString("content", ""),
                            type = item.optString("type", "info")
                        )
                    )
                }
            }
            return NoticesResult(true, notices = list)
        } catch (e: Exception) {
            Log.e(TAG, "解析 Notices 响应失败", e)
            return NoticesResult(false, errorMsg = "数据解析失败")
        }
    }

    // ======================== 活动数据 ========================

    data class ActivityItem(
        val id: Int,
        val name: String,
        val image: String,
        val link: String,
        val taobaoToken: String,
        val closeSeconds: Int
    )

    /**
     * Each list is empty when its key is missing or holds no objects.
     */
    data class ActivitiesResult(
        val home: List<ActivityItem>,
        val top: List<ActivityItem>,
        val bottom: List<ActivityItem>
    )

    /**
     * 获取活动配置
     * @param project 项目标识
     * @param callback (result, errorMsg) 主线程回调
     */
    fun getActivities(project: String, callback: (ActivitiesResult?, String?) -> Unit) {
        /**
         * Errors are reported as a null result plus a message, instead of a success flag inside
         * the result.
         */
        Thread {
            try {
                val json = JSONObject().apply {
                    put("project", project)
                }
                val raw = post("activities", json.toString())

                if (raw.code !in 200..299) {
                    // Thrown so that HTTP, envelope and parse failures all go through the single
                    // catch below. All of them reach the callback prefixed with the
                    // network-failure text.
                    throw Exception("服务器错误 (${raw.code})")
                }

                val resp = JSONObject(raw.body)
                val status = resp.optInt("status", -1)
                val info = resp.optString("info", "")
                val data = resp.optJSONObject("data")

                if (status != 1 || data == null) {
                    // Uses the server's info text, or a generic message when info is empty.
                    throw Exception(info.ifEmpty { "接口返回异常" })
                }

                // A missing activities object becomes empty, so the call still succeeds with three
                // empty lists.
                val activities = data.optJSONObject("activities") ?: JSONObject()
                // A local function that reads the enclosing activities object; it is called once
                // for each of the three keys.
                fun parseList(key: String): List<ActivityItem> {
                    val arr = activities.optJSONArray(key) ?: return emptyList()
                    val result = mutableListOf<ActivityItem>()
                    for (i in 0 until arr.length()) {
                        val item = arr.optJSONObject(i) ?: continue
                        // id defaults to 0 here, not to the array position as for notices.
                        // closeSeconds defaults to 3 when absent.
                        result.add(ActivityItem(
                            id = item.optInt("id", 0),
                            name = item.optString("name", ""),
                            image = item.optString("image", ""),
                            link = item.optString("link", ""),
                            taobaoToken = item.optString("taobao_token", ""),
                            closeSeconds = item.optInt("close_seconds", 3)
                        ))
                    }
                    return result
                }

                val result = ActivitiesResult(
                    home = parseList("home"),
                    top = parseList("top"),
                    bottom = parseList("bottom")
                )
                mainHandler.post { callback(result, null) }
            } catch (e: Exception) {
                Log.e(TAG, "getActivities 请求失败", e)
                mainHandler.post { callback(null, "网络连接失败: ${e.message}") }
            }
        }.start()
    }

    private fun parseCheckUpdateResponse(raw: ApiRawResponse): CheckUpdateResult {
        if (raw.code !in 200..299) {
            // Every failure path returns the "none" default, matching the exception fallback in
            // checkUpdate.
            return CheckUpdateResult("none")
        }
        try {
            val json = JSONObject(raw.body)
            val status = json.optInt("status", -1)
            val data = json.optJSONObject("data")

            if (status != 1 || data == null) {
                return CheckUpdateResult("none")
            }

            // update_type is passed on exactly as the server sent it; only a missing key becomes
            // "none".
            return CheckUpdateResult(
                type = data.optString("update_type", "none"),
                latestVersionCode = data.optInt("latest_version_code", 0),
                latestVersionName = data.optString("latest_version_name", ""),
                downloadUrl = data.optString("download_url", ""),
                releaseNote = data.optString("release_note", ""),
                apkId = data.optInt("apk_id", 0)
            )
        } catch (e: Exception) {
            Log.e(TAG, "解析 CheckUpdate 响应失败", e)
            return CheckUpdateResult("none")
        }
    }

    // ======================== Handler ========================

    private val mainHandler = Handler(Looper.getMainLooper())
}
