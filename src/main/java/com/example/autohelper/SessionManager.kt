package com.example.autohelper

import android.content.Context
import android.content.SharedPreferences

/**
 * 会话管理
 * 登录后的 uid、授权码与有效期，保存在 SharedPreferences 中。
 */
object SessionManager {

    private const val PREFS_NAME = "session"
    private const val KEY_UID = "uid"
    private const val KEY_CODE = "code"
    private const val KEY_ETIME = "etime"

    private lateinit var prefs: SharedPreferences

    /** 由 Application 启动时调用 */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    val uid: String get() = prefs.getString(KEY_UID, "") ?: ""
    val code: String get() = prefs.getString(KEY_CODE, "") ?: ""
    val etime: String get() = prefs.getString(KEY_ETIME, "") ?: ""

    /** 保存过授权码即视为已登录 */
    fun isLoggedIn(): Boolean = code.isNotEmpty()

    fun saveSession(uid: String, code: String, etime: String) {
        prefs.edit()
            .putString(KEY_UID, uid)
            .putString(KEY_CODE, code)
            .putString(KEY_ETIME, etime)
            .apply()
    }

    /** 授权被拒绝时清除会话，下次启动回到登录页 */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
