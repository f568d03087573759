/*
 * Decides at launch whether this device may enter the main screen. A saved session jumps straight
 * to MainActivity; otherwise a device fingerprint is sent to the login API, and the returned
 * statusKey selects one of three screen states: register, bound or error. The device check fills
 * the current* fields, which the action button, the bind call and the session save then read, so
 * registering or entering only works after a successful check. One isProcessing flag is shared by
 * the check and the bind call. Login notices are fetched once and queued alongside the device
 * check.
 */
package com.example.autohelper

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.example.autohelper.databinding.ActivityLoginBinding
import com.google.android.material.snackbar.Snackbar

/**
 * 独立登录页
 *
 * 设备指纹 + 自动注册
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every other method reaches views through it, so none may run
     * before that assignment.
     */
    private lateinit var binding: ActivityLoginBinding

    /** 是否正在处理网络请求（防止重复点击） */
    private var isProcessing = false

    /** 当前设备状态的 statusKey */
    private var currentStatusKey = ""

    /** 当前设备授权码 */
    private var currentCode = ""

    /** 过期时间 */
    private var currentEtime = ""

    /** 已绑定的 uid（如果有） */
    private var currentUid = ""

    /** 待弹窗的登录公告队列 */
    private val pendingLoginNotices = mutableListOf<ApiClient.Notice>()

    /** 防止重复检查 */
    private var loginNoticesChecked = false

    /**
     * The EXTRA keys are the names under which navigateToMain passes the uid, code and expiry time
     * to MainActivity.
     */
    companion object {
        private const val TAG = "LoginActivity"
        const val EXTRA_CODE = "extra_code"
        const val EXTRA_ETIME = "extra_etime"
        const val EXTRA_UID = "extra_uid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 设置版本号
        binding.tvVersion.text = "版本 v" + BuildConfig.VERSION_NAME

        // 如果已有会话，直接跳转
        if (SessionManager.isLoggedIn()) {
            // On this path the current* fields are still empty, so navigateToMain takes every
            // extra from SessionManager.
            navigateToMain()
            // Returning here skips the listeners, the device check and the notice fetch, because
            // navigateToMain has already finished this activity.
            return
        }

        // Listeners are attached before the first check so that the retry button already works if
        // that check fails.
        setupListeners()

        // 自动请求设备指纹并验证
        checkDevice()

        // 检查登录公告
        checkAndShowLoginNotices()
    }

    /**
     * 设置事件监听器
     */
    private fun setupListeners() {
        // UID 输入框回车键处理
        binding.etUid.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard Done key goes through the same handler as the button, so the same
                // validation and isProcessing guard apply.
                onActionButtonClick()
                true
            } else false
        }

        // 操作按钮点击（注册/进入应用）
        binding.btnAction.setOnClickListener {
            onActionButtonClick()
        }

        // 重试按钮点击
        binding.btnRetry.setOnClickListener {
            // A retry reruns the whole check, which shows the loading state again and hides both
            // cards.
            checkDevice()
        }
    }

    /**
     * 检查设备指纹和授权状态
     */
    private fun checkDevice() {
        if (isProcessing) return
        isProcessing = true

        // Hiding both cards while loading means no stale action or retry button can be pressed
        // during the request.
        showLoadingState()

        // 采集设备指纹
        val fingerprint = DeviceFingerprint.collectJson(this)
        // Only the payload length is logged, not its contents.
        Log.d(TAG, "设备指纹已采集, 大小=${fingerprint.length}")

        ApiClient.doLogin(fingerprint) { result ->
            isProcessing = false

            if (!result.success) {
                // On connection failure the current* fields keep their previous values, and retry
                // is always offered regardless of the server's flag.
                showErrorState("连接失败", result.errorMsg, true)
                return@doLogin
            }

            // 保存设备信息
            currentStatusKey = result.statusKey
            // The code is stored here because bindUid needs it later, and the session save reuses
            // it unchanged.
            currentCode = result.code
            currentEtime = result.etime
            currentUid = result.uid

            // 更新免费试用提示
            updateTrialHint(result.trialDays)

            Log.d(TAG, "设备状态: statusKey=${currentStatusKey}, uid=${currentUid}")

            // Each branch fills empty server texts with local defaults. The two unbound keys share
            // the register screen. Expired, disabled and unknown keys differ only in their
            // defaults, and the server's showRetry decides whether retry is shown.
            when (result.statusKey) {
                "bound" -> {
                    // 设备已绑定，显示进入应用按钮
                    showBoundState(result.uid, result.remainingSeconds)
                }

                "new_device", "has_record_no_uid" -> {
                    // 新设备或有授权记录但无 uid，显示注册状态
                    val title = result.title.ifEmpty { "新设备" }
                    val message = result.message.ifEmpty { "欢迎使用！请设置你的用户名完成注册" }
                    val helper = result.helperText.ifEmpty { "当前设备首次使用" }
                    showRegisterState(title, message, helper)
                }

                "expired", "disabled" -> {
                    // 过期或封禁状态
                    val title = result.title.ifEmpty { "错误" }
                    val message = result.message.ifEmpty { "发生未知错误" }
                    showErrorState(title, message, result.showRetry)
                }

                else -> {
                    // 未知状态，按错误处理
                    val title = result.title.ifEmpty { "未知状态" }
                    val message = result.message.ifEmpty { "服务器返回了未知的状态: ${result.statusKey}" }
                    showErrorState(title, message, result.showRetry)
                }
            }
        }
    }

    /**
     * 操作按钮点击处理
     * - 注册状态：验证输入 + 调用绑定接口
     * - 已绑定状态：直接进入应用
     */
    private fun onActionButtonClick() {
        if (isProcessing) return

        // This has no else branch, so in the error and loading states, where the status key is
        // neither value, the button and Done key do nothing.
        when (currentStatusKey) {
            "new_device", "has_record_no_uid" -> {
                // 注册流程：验证用户名输入
                val uid = binding.etUid.text?.toString()?.trim() ?: ""
                if (uid.isEmpty()) {
                    binding.tilUid.error = "用户名不能为空"
                    return
                }
                if (uid.length < 2) {
                    binding.tilUid.error = "用户名至少需要2个字符"
                    return
                }
                // Clears any earlier validation message once the input passes.
                binding.tilUid.error = null

                // 调用绑定接口
                bindAndEnter(uid)
            }

            "bound" -> {
                // 已绑定状态，直接进入应用
                saveAndEnter()
            }
        }
    }

    /**
     * 绑定用户名并进入应用
     */
    private fun bindAndEnter(uid: String) {
        if (isProcessing) return
        isProcessing = true

        binding.btnAction.isEnabled = false
        binding.btnAction.text = "注册中..."

        // Binds the typed name to the code from the last device check.
        ApiClient.bindUid(currentCode, uid) { result ->
            isProcessing = false
            binding.btnAction.isEnabled = true
            binding.btnAction.text = "注册并进入"

            if (result.success) {
                // The uid and expiry time from the bind response replace the check's values, so
                // saveAndEnter stores the new ones; the code is kept as it was.
                currentUid = result.uid
                currentEtime = result.etime
                showSuccess("注册成功")
                saveAndEnter()
            } else {
                // On failure the button is already re-enabled and the register screen stays, so
                // the user can try again.
                showError(result.errorMsg)
            }
        }
    }

    /**
     * 保存会话信息并跳转到主界面
     */
    private fun saveAndEnter() {
        // The session is saved before navigating, because navigateToMain finishes this activity.
        SessionManager.saveSession(currentUid, currentCode, currentEtime)
        navigateToMain()
    }

    /**
     * 跳转到 MainActivity
     */
    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Each extra prefers the freshly checked value and falls back to the stored session
            // only when that value is empty, as on the early-return path in onCreate.
            putExtra(EXTRA_UID, currentUid.ifEmpty { SessionManager.uid })
            putExtra(EXTRA_CODE, currentCode.ifEmpty { SessionManager.code })
            putExtra(EXTRA_ETIME, currentEtime.ifEmpty { SessionManager.etime })
            // 清除返回栈
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Together with CLEAR_TASK, finishing here keeps Back from returning to the login page.
        startActivity(intent)
        finish()
    }

    // ======================== UI 状态管理 ========================

    /**
     * 显示加载状态（检查设备中...）
     * 隐藏登录卡片和错误卡片，显示 loading 指示器
     */
    private fun showLoadingState() {
        binding.progressLoading.visibility = View.VISIBLE
        binding.cardLogin.visibility = View.GONE
        binding.cardError.visibility = View.GONE
        binding.tvStatusMessage.visibility = View.VISIBLE
        binding.tvStatusMessage.text = "正在检查设备状态..."
    }

    /**
     * 显示注册状态
     * UID 输入框：启用 + 空文本 + 焦点
     * 状态文字：主题色提示
     * 过期提示：显示过期时间
     * 按钮："注册并进入"
     */
    private fun showRegisterState(title: String, message: String, helperInfo: String) {
        Log.d(TAG, "显示注册状态: $title")

        binding.progressLoading.visibility = View.GONE
        binding.cardError.visibility = View.GONE
        binding.cardLogin.visibility = View.VISIBLE

        // 状态文字（主题色）
        binding.tvStatusMessage.apply {
            // The title, message and helper text are shown on three lines of the same view.
            text = "$title\n$message\n$helperInfo"
            setTextColor(resources.getColor(R.color.primary, theme))
        }

        // UID 输入框：启用 + 提示
        binding.tilUid.apply {
            hint = "请设置用户名"
            isEnabled = true
            isHelperTextEnabled = true
            helperText = "用户名不需要唯一，换个手机也可以用同一名称"
        }
        binding.etUid.apply {
            isEnabled = true
            // Clears any name left in the field from an earlier state.
            setText("")
            requestFocus()
        }

        // 过期提示
        binding.tvExpireInfo.apply {
            visibility = View.VISIBLE
            // currentEtime has already been set from the same result before this method runs.
            text = "体验有效期至: $currentEtime"
        }

        // 操作按钮
        binding.btnAction.text = "注册并进入"
    }

    /**
     * 显示已绑定状态
     * UID 输入框：禁用 + 显示 uid
     * 状态文字：绿色
     * 过期提示：显示剩余时间
     * 按钮："进入应用"
     */
    private fun showBoundState(uid: String, remainingSeconds: Int) {
        Log.d(TAG, "显示已绑定状态: uid=$uid")

        binding.progressLoading.visibility = View.GONE
        binding.cardError.visibility = View.GONE
        binding.cardLogin.visibility = View.VISIBLE

        // 计算剩余时间文字
        val remainHours = remainingSeconds / 3600
        // For example, 5430 seconds gives 1 hour and 1830 / 60 = 30 minutes, so "剩余 1小时30分钟". For
        // 3599 seconds the hour is 0 and only "剩余 59分钟" is shown. Leftover seconds are dropped, so
        // under 60 seconds shows 0 minutes.
        val remainMinutes = (remainingSeconds % 3600) / 60
        val remainText = if (remainHours > 0) {
            "剩余 ${remainHours}小时${remainMinutes}分钟"
        } else {
            "剩余 ${remainMinutes}分钟"
        }

        // 状态文字（绿色）
        binding.tvStatusMessage.apply {
            text = "欢迎回来，$uid"
            setTextColor(resources.getColor(R.color.green, theme))
        }

        // UID 输入框：禁用 + 显示 uid
        binding.tilUid.apply {
            hint = "用户名（已绑定）"
            isEnabled = false
            isHelperTextEnabled = true
            helperText = "当前设备已绑定此用户名"
        }
        binding.etUid.apply {
            isEnabled = false
            // Shows the bound name in the disabled field; onActionButtonClick never reads it in
            // this state.
            setText(uid)
        }

        // 过期提示
        binding.tvExpireInfo.apply {
            visibility = View.VISIBLE
            text = "有效期至: $currentEtime  ($remainText)"
        }

        // 操作按钮
        binding.btnAction.text = "进入应用"
    }

    /**
     * 显示错误状态
     * 错误卡片显示 + 红色文字
     */
    private fun showErrorState(title: String, detail: String, showRetry: Boolean) {
        Log.w(TAG, "显示错误状态: $title - $detail")

        binding.progressLoading.visibility = View.GONE
        binding.cardLogin.visibility = View.GONE
        binding.cardError.visibility = View.VISIBLE

        // 错误详情
        binding.tvErrorTitle.text = title
        binding.tvErrorDetail.text = detail

        // 重试按钮显示/隐藏
        binding.btnRetry.visibility = if (showRetry) View.VISIBLE else View.GONE

        // 状态文字（红色）
        binding.tvStatusMessage.apply {
            // Made visible explicitly so the title shows even if an earlier state had hidden this
            // view.
            visibility = View.VISIBLE
            text = title
            setTextColor(resources.getColor(R.color.red, theme))
        }
    }

    /**
     * 更新免费试用提示
     */
    private fun updateTrialHint(trialDays: Int) {
        // Any value of zero or less, such as a missing field, still shows a one-day hint; 7 shows
        // seven days.
        val hint = if (trialDays > 0) {
            "首次使用将获得${trialDays}天免费体验"
        } else {
            "首次使用将获得1天免费体验"
        }
        binding.tvTrialHint.text = hint
    }

    // ======================== 提示方法 ========================

    private fun showError(msg: String) {
        Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun showSuccess(msg: String) {
        Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
    }

    // ======================== 登录公告弹窗 ========================

    /**
     * 调用 getLoginNotices 接口获取待弹窗的公告列表
     */
    private fun checkAndShowLoginNotices() {
        // The flag is set before the request, so the fetch happens at most once per activity
        // instance, even if it fails.
        if (loginNoticesChecked) return
        loginNoticesChecked = true

        // The code comes from SessionManager rather than currentCode, because this call is made
        // without waiting for the device check.
        val code = SessionManager.code
        ApiClient.getLoginNotices(code) { result ->
            if (result.success && result.notices.isNotEmpty()) {
                // 将公告放入队列，逐个弹窗
                pendingLoginNotices.clear()
                // The queue is replaced rather than appended to. A failed or empty response leaves
                // it untouched and shows nothing.
                pendingLoginNotices.addAll(result.notices)
                showNextLoginNotice()
            }
        }
    }

    /**
     * 逐个弹出登录公告，队列用完后停止
     */
    private fun showNextLoginNotice() {
        // Passes the shared queue list itself, not a copy.
        showNoticesInOrder(pendingLoginNotices)
    }
}
