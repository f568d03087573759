package com.example.autohelper

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.content.Intent
import android.graphics.Path
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.accessibility.AccessibilityEvent

/**
 * 无障碍服务
 *
 * - 把窗口切换事件中的前台包名交给 [AutoTaskController.onForegroundChanged]。
 * - 任务进行中且目标应用在前台时，按设定的间隔用 dispatchGesture 执行所选动作，直到任务停止。
 */
class AutoAccessibilityService : AccessibilityService() {

    /** 可选的动作 */
    enum class Action { CLICK, DOUBLE_CLICK, SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT }

    /** 一次任务的动作设置；x、y 小于 0 时点击屏幕中心 */
    data class Gesture(val action: Action, val intervalMs: Long, val x: Int = -1, val y: Int = -1)

    companion object {
        private const val TAG = "AutoAccessibility"

        /** 已连接的服务实例，未开启时为 null */
        @Volatile
        var instance: AutoAccessibilityService? = null
            private set
    }

    private val handler = Handler(Looper.getMainLooper())

    /** 当前任务的动作，没有任务时为 null */
    private var gesture: Gesture? = null

    /** 最近一次窗口切换时的前台包名 */
    private var foregroundPackage: String? = null

    private val tick = object : Runnable {
        override fun run() {
            val g = gesture ?: return
            if (!AutoTaskController.isActive) {
                gesture = null
                return
            }
            val target = AutoTaskController.currentTarget()
            if (target != null && target == foregroundPackage) perform(g)
            handler.postDelayed(this, g.intervalMs)
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        Log.d(TAG, "无障碍服务已连接")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        foregroundPackage = pkg
        AutoTaskController.onForegroundChanged(pkg)
    }

    override fun onInterrupt() = Unit

    override fun onUnbind(intent: Intent?): Boolean {
        disconnect()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        disconnect()
        super.onDestroy()
    }

    private fun disconnect() {
        if (instance === this) instance = null
        gesture = null
        handler.removeCallbacks(tick)
    }

    /** 开始执行任务的动作；任务停止（[AutoTaskController.isActive] 为 false）后自行结束 */
    fun startTask(g: Gesture) {
        gesture = g
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, g.intervalMs)
    }

    private fun perform(g: Gesture) {
        val metrics = resources.displayMetrics
        val w = metrics.widthPixels.toFloat()
        val h = metrics.heightPixels.toFloat()
        val x = if (g.x >= 0) g.x.toFloat() else w / 2
        val y = if (g.y >= 0) g.y.toFloat() else h / 2
        val builder = GestureDescription.Builder()
        when (g.action) {
            Action.CLICK -> builder.addStroke(tap(x, y, 0))
            Action.DOUBLE_CLICK -> builder.addStroke(tap(x, y, 0)).addStroke(tap(x, y, 150))
            // 滑动横跨屏幕中部：从 3/4 处到 1/4 处
            Action.SWIPE_UP -> builder.addStroke(swipe(w / 2, h * 3 / 4, w / 2, h / 4))
            Action.SWIPE_DOWN -> builder.addStroke(swipe(w / 2, h / 4, w / 2, h * 3 / 4))
            Action.SWIPE_LEFT -> builder.addStroke(swipe(w * 3 / 4, h / 2, w / 4, h / 2))
            Action.SWIPE_RIGHT -> builder.addStroke(swipe(w / 4, h / 2, w * 3 / 4, h / 2))
        }
        dispatchGesture(builder.build(), null, null)
    }

    private fun tap(x: Float, y: Float, startMs: Long) =
        GestureDescription.StrokeDescription(Path().apply { moveTo(x, y) }, startMs, 50)

    private fun swipe(fromX: Float, fromY: Float, toX: Float, toY: Float) =
        GestureDescription.StrokeDescription(Path().apply { moveTo(fromX, fromY); lineTo(toX, toY) }, 0, 300)
}
