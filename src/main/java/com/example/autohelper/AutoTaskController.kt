package com.example.autohelper

import android.util.Log

/**
 * 自动任务控制器: 只盯"前台应用",绝不依赖系统键(返回/Home/最近任务)。
 *
 * - [start] 后每次前台应用变化都会调用 [onForegroundChanged]。
 * - 第一次从"非目标(桌面/其他系统界面)"进入目标应用 → 标记已确认进入。
 * - 已确认进入后,前台变回桌面/系统界面(使用系统键返回/Home 等)且不纳入 [TRANSIENT_SYSTEM_PACKAGES]
 *   → 自动停止整个任务。
 * - 学习模式(目标为空)时把第一个非自身、非系统界面的前台应用记录为目标。
 */
object AutoTaskController {

    @Volatile
    var selfPackage: String? = null
        private set
    @Volatile
    var targetPackage: String? = null
        private set
    @Volatile
    var isActive: Boolean = false
        private set

    @Volatile
    private var confirmedInTarget = false
    private var onStop: ((Boolean) -> Unit)? = null
    private var onChange: (() -> Unit)? = null

    /** 短暂停留的系统界面集合:进入这些包名不会触发"离开目标应用"停止。 */
    private val TRANSIENT_SYSTEM_PACKAGES = setOf(
        "com.android.systemui",
        "com.miui.systemui", "com.xiaomi.misettings",
        "com.huawei.systemmanager", "com.huawei.systemui",
        "com.coloros.systemui", "com.coloros.oppoguardelf", "com.oppo.systemui",
        "com.vivo.systemui", "com.vivo.abe",
        "com.samsung.android.app.cocktailbarservice", "com.samsung.android.systemui",
        "com.flyme.systemui",
        "com.oneplus.systemui"
    )

    /** 桌面:学习模式不记录,已确认进入后回到桌面即停止。 */
    private val LAUNCHER_PACKAGES = setOf(
        "com.miui.home", "com.huawei.android.launcher",
        "com.google.android.apps.nexuslauncher",
        "com.android.launcher3",
        "net.oneplus.launcher"
    )

    /**
     * 启动任务监控。
     * @param onChange 启动时、确认进入目标或自动记录目标后调用。
     */
    fun start(
        target: String,
        self: String,
        onStop: (Boolean) -> Unit,
        onChange: (() -> Unit)? = null
    ) {
        // An empty target is stored as null, which starts learning mode.
        targetPackage = target.takeIf { it.isNotEmpty() }
        selfPackage = self
        isActive = true
        confirmedInTarget = false
        this.onStop = onStop
        this.onChange = onChange
        Log.d(TAG, "任务开始监控, 目标包名=${targetPackage ?: "(学习模式：待记录)"}")
        onChange?.invoke()
    }

    fun stop(auto: Boolean = false) {
        // Repeat calls do nothing once inactive with no target, so onStop fires at most once per
        // start.
        if (!isActive && targetPackage == null) return
        val wasActive = isActive
        isActive = false
        confirmedInTarget = false
        // The callback is read before the fields are cleared and run last, so a start() called
        // from inside it is not wiped.
        val cb = onStop
        targetPackage = null
        onStop = null
        onChange = null
        if (wasActive) Log.d(TAG, "任务已停止 (auto=$auto)")
        cb?.invoke(auto)
    }

    /** 前台包名变化时调用。 */
    fun onForegroundChanged(foreground: String?) {
        if (!isActive || foreground.isNullOrEmpty()) return
        val target = targetPackage
        if (target.isNullOrEmpty()) {
            // 学习模式：未锁定目标前，记录任何非自身、非系统界面的应用
            if (foreground != selfPackage && foreground !in TRANSIENT_SYSTEM_PACKAGES && foreground !in LAUNCHER_PACKAGES) {
                targetPackage = foreground
                // A learned target counts as already entered, so the next non-transient foreground
                // change stops the task.
                confirmedInTarget = true
                Log.d(TAG, "已自动记录目标应用: $foreground")
                onChange?.invoke()
            }
            return
        }
        when {
            foreground == target -> {
                if (!confirmedInTarget) {
                    confirmedInTarget = true
                    Log.d(TAG, "已确认进入目标应用: $foreground")
                    onChange?.invoke()
                }
            }
            // This app itself is ignored only before entry is confirmed; afterwards it counts as
            // leaving the target.
            foreground == selfPackage && !confirmedInTarget -> Unit
            // Packages in this set never stop the task; launchers are not in it, so Home stops it.
            foreground in TRANSIENT_SYSTEM_PACKAGES -> Unit
            // With no else branch, other packages seen before confirmation are ignored.
            confirmedInTarget -> {
                Log.d(TAG, "检测到离开目标应用 (当前前台=$foreground)，自动停止任务")
                stop(auto = true)
            }
        }
    }

    fun currentTarget(): String? = targetPackage

    private const val TAG = "AutoTaskController"
}
