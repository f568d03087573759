package com.example.autohelper

import android.content.Context
import android.os.Build
import android.provider.Settings
import org.json.JSONObject

/**
 * 设备指纹
 * 采集设备信息（Build 字段、ANDROID_ID、屏幕参数），作为 DoLogin 的 mobile_detail。
 */
object DeviceFingerprint {

    fun collectJson(context: Context): String {
        val metrics = context.resources.displayMetrics
        return JSONObject().apply {
            put("android_id", Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "")
            put("brand", Build.BRAND)
            put("manufacturer", Build.MANUFACTURER)
            put("model", Build.MODEL)
            put("device", Build.DEVICE)
            put("product", Build.PRODUCT)
            put("board", Build.BOARD)
            put("hardware", Build.HARDWARE)
            put("fingerprint", Build.FINGERPRINT)
            put("sdk_int", Build.VERSION.SDK_INT)
            put("release", Build.VERSION.RELEASE)
            put("screen_width", metrics.widthPixels)
            put("screen_height", metrics.heightPixels)
            put("screen_density", metrics.densityDpi)
        }.toString()
    }
}
