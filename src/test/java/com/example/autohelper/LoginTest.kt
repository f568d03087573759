/*
 * Checks LoginActivity's device check against a TestServer. The status_key in the doLogin answer
 * decides whether the screen offers entry, registration through bindUid, or an error card with a
 * retry button. startLogin() first answers loginNotices with an empty list so that no notice
 * dialog gets in the way, then waits for the loading indicator to hide. Each test then reads the
 * bound views, the requests the server recorded, SessionManager and the next started activity.
 * tearDown lets any Snackbar run out before the server stops and clears its base-URL property.
 */
package com.example.autohelper

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.example.autohelper.databinding.ActivityLoginBinding

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Each test instance gets a new server, so recorded requests and answers never carry over
     * between tests.
     */
    private val server = TestServer()

    @After
    fun tearDown() {
        idlePastSnackbar() // no Snackbar of this test is current in the next
        server.close()
    }

    private lateinit var login: LoginActivity
    private lateinit var b: ActivityLoginBinding

    private fun startLogin(waitForCheck: Boolean = true) {
        server.answer("loginNotices", 1, data = JSONObject().put("notices", JSONArray()))
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        b = ActivityLoginBinding.bind(login.contentRoot())
        // waitForCheck=false is for the unreachable-server case, where the test waits for the
        // error card instead.
        if (waitForCheck) idleUntil { b.progressLoading.visibility == View.GONE }
    }

    private fun device(statusKey: String, vararg fields: Pair<String, Any>) =
        JSONObject().put("status_key", statusKey).put("code", "DEV-CODE").put("etime", "2027-01-01").apply {
            fields.forEach { (k, v) -> put(k, v) }
        }

    @Test
    fun boundDeviceEntersAppWithItsSession() {
        server.answer("doLogin", 1, data = device("bound", "uid" to "alice", "remaining_seconds" to 7260))
        startLogin()

        // The doLogin request must send device details whose mobile_detail text includes
        // android_id.
        assertTrue(server.requests("doLogin").single().getString("mobile_detail").contains("android_id"))
        assertEquals(View.VISIBLE, b.cardLogin.visibility)
        assertEquals("欢迎回来，alice", b.tvStatusMessage.text.toString())
        // 7260 seconds is 2 × 3600 + 60, which the screen must show as 2 hours and 1 minute
        // remaining after the expiry date.
        assertEquals("有效期至: 2027-01-01  (剩余 2小时1分钟)", b.tvExpireInfo.text.toString())
        assertEquals("进入应用", b.btnAction.text.toString())

        // For a bound device, the action button enters MainActivity at once, passes uid, code and
        // etime as extras, stores the session and finishes the login screen.
        b.btnAction.performClick()

        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("alice", next.getStringExtra(LoginActivity.EXTRA_UID))
        assertEquals("DEV-CODE", next.getStringExtra(LoginActivity.EXTRA_CODE))
        assertEquals("2027-01-01", next.getStringExtra(LoginActivity.EXTRA_ETIME))
        assertTrue(SessionManager.isLoggedIn())
        assertEquals("alice", SessionManager.uid)
        assertTrue(login.isFinishing)
    }

    @Test
    fun newDeviceRegistersAfterTheUidChecks() {
        server.answer("doLogin", 1, data = device("new_device", "trial_days" to 3))
        server.answer("bindUid", 1, data = JSONObject().put("uid", "bob").put("etime", "2027-02-02"))
        startLogin()

        assertEquals("新设备\n欢迎使用！请设置你的用户名完成注册\n当前设备首次使用", b.tvStatusMessage.text.toString())
        assertEquals("首次使用将获得3天免费体验", b.tvTrialHint.text.toString())
        assertEquals("注册并进入", b.btnAction.text.toString())

        b.etUid.setText("  ")
        // A blank uid is rejected as empty and a one-character uid as too short, both before any
        // bindUid request is sent.
        b.btnAction.performClick()
        assertEquals("用户名不能为空", b.tilUid.error)
        b.etUid.setText("b")
        b.btnAction.performClick()
        assertEquals("用户名至少需要2个字符", b.tilUid.error)
        assertTrue(server.requests("bindUid").isEmpty())

        // The surrounding spaces are trimmed. The bind request and the session both get "bob",
        // along with the device's code and the etime from the bindUid answer.
        b.etUid.setText(" bob ")
        b.btnAction.performClick()
        assertNull(b.tilUid.error)
        // bindUid is answered off the main thread, so the test waits until MainActivity has been
        // started.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }

        val bind = server.requests("bindUid").single()
        assertEquals("DEV-CODE", bind.getString("code"))
        assertEquals("bob", bind.getString("uid"))
        assertEquals("bob", SessionManager.uid)
        assertEquals("DEV-CODE", SessionManager.code)
        assertEquals("2027-02-02", SessionManager.etime)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun refusedBindStaysOnRegistration() {
        server.answer("doLogin", 1, data = device("has_record_no_uid"))
        // Status 0 refuses the bind, with the given info.
        server.answer("bindUid", 0, "名称已被占用")
        startLogin()

        b.etUid.setText("bob")
        b.btnAction.performClick()
        // The re-enabled button marks the finished bind request; nothing may be started and no
        // session may be stored.
        idleUntil { b.btnAction.isEnabled }

        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(SessionManager.isLoggedIn())
        assertEquals("注册并进入", b.btnAction.text.toString())
    }

    @Test
    fun errorCardRetriesTheDeviceCheck() {
        // An expired status shows the server's ui_title and ui_message in the error card in place
        // of the login card.
        server.answer("doLogin", 1, data = device("expired", "ui_title" to "已过期", "ui_message" to "请续费"))
        startLogin()

        assertEquals(View.VISIBLE, b.cardError.visibility)
        assertEquals(View.GONE, b.cardLogin.visibility)
        assertEquals("已过期", b.tvErrorTitle.text.toString())
        assertEquals("请续费", b.tvErrorDetail.text.toString())
        assertEquals(View.VISIBLE, b.btnRetry.visibility)

        // Replacing the answer makes the retried check see a bound device. The wait needs both a
        // second doLogin request and the login card shown.
        server.answer("doLogin", 1, data = device("bound", "uid" to "alice"))
        b.btnRetry.performClick()
        idleUntil { server.requests("doLogin").size == 2 && b.cardLogin.visibility == View.VISIBLE }

        assertEquals(View.GONE, b.cardError.visibility)
        assertEquals("欢迎回来，alice", b.tvStatusMessage.text.toString())
    }

    @Test
    fun unreachableServerShowsConnectionError() {
        // Port 1 on the loopback address normally refuses the connection, so the check fails with
        // a connection error. This property overrides the one the TestServer set, and tearDown
        // clears it.
        System.setProperty("autohelper.api.base", "http://127.0.0.1:1/api/AM/")
        startLogin(waitForCheck = false)
        idleUntil { b.cardError.visibility == View.VISIBLE }

        assertEquals("连接失败", b.tvErrorTitle.text.toString())
        assertTrue(b.tvErrorDetail.text.toString().startsWith("网络连接失败"))
        assertEquals(View.VISIBLE, b.btnRetry.visibility)
    }

    @Test
    fun loginNoticesOpenOneAfterAnother() {
        server.answer("doLogin", 1, data = device("bound", "uid" to "alice"))
        // There are two notices: the first has its own title, and the second has none, so it must
        // fall back to the default title.
        server.answer("loginNotices", 1, data = JSONObject().put("notices", JSONArray()
            .put(JSONObject().put("title", "第一条").put("content", "甲"))
            .put(JSONObject().put("content", "乙"))))
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        idleUntil { ShadowDialog.getLatestDialog() != null }

        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("甲", first.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("第一条", first.titleText())
        // The second dialog appears only after the first is confirmed, and both count among the
        // dialogs shown.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowDialog.getLatestDialog() !== first }

        val second = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("乙", second.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("公告", second.titleText())
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    /**
     * Reads the AlertDialog's title through AppCompat's alertTitle view id.
     */
    private fun Dialog.titleText() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
}
