package com.example.autohelper

import android.app.Application
import android.util.Log

/**
 * Application：初始化会话，并把未捕获的异常上报到服务器后交还给原有的处理器。
 */
class AutoHelperApp : Application() {

    override fun onCreate() {
        super.onCreate()
        SessionManager.init(this)

        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            ApiClient.reportCrash(
                "crash",
                "thread=${thread.name}\n${Log.getStackTraceString(e)}",
                SessionManager.uid,
                SessionManager.code
            )
            previous?.uncaughtException(thread, e)
        }
    }
}
