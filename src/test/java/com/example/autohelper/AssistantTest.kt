package com.example.autohelper

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.RectF
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ListView
import android.widget.TextView
import com.example.autohelper.databinding.ActivityMainBinding
import java.time.Duration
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AssistantTest {

    private val server = TestServer()
    private var service: AutoAccessibilityService? = null
    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var b: ActivityMainBinding

    @After
    fun tearDown() {
        AutoTaskController.stop()
        idlePastSnackbar() // no Snackbar of this test is current in the next
        service?.onDestroy()
        server.close()
    }

    private fun startMain() {
        SessionManager.saveSession("alice", "CODE1", "2027-01-01")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(LoginActivity.EXTRA_CODE, "CODE1")
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        main = controller.get()
        b = ActivityMainBinding.bind(main.contentRoot())
    }

    private fun connectService() {
        service = Robolectric.setupService(AutoAccessibilityService::class.java).also {
            ReflectionHelpers.callInstanceMethod<Any>(it, "onServiceConnected")
        }
    }

    private fun foreground(pkg: String) {
        service!!.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
    }

    private fun gestures() = shadowOf(service!!).gesturesDispatched.map { it.description() }

    private fun installLauncherApp(pkg: String, label: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test
    fun serviceStatusFollowsTheServiceOnResume() {
        startMain()
        assertEquals("无障碍服务未开启", b.tvServiceStatus.text.toString())

        b.btnOpenAccessibility.performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).nextStartedActivity.action)

        connectService()
        controller.pause().resume()
        assertEquals("无障碍服务已开启", b.tvServiceStatus.text.toString())
    }

    @Test
    fun appPickerFiltersAndSetsTheTarget() {
        installLauncherApp("com.example.game", "Game")
        installLauncherApp("org.sample.shop", "Shop")
        startMain()
        assertTrue(b.tvTargetApp.text.contains("学习模式"))

        b.tvTargetApp.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.list_apps)!!
        assertEquals(2, list.adapter.count)
        dialog.findViewById<TextView>(R.id.et_app_filter)!!.text = "SHOP"
        assertEquals(1, list.adapter.count)
        dialog.findViewById<TextView>(R.id.et_app_filter)!!.text = "com.example"
        assertEquals(1, list.adapter.count)

        shadowOf(list).performItemClick(0)
        assertEquals("Game (com.example.game)", b.tvTargetApp.text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pickedPointIsShownAndCancelKeepsIt() {
        startMain()
        b.btnPickClickCoordinate.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(CoordinatePickerActivity::class.java.name, request.intent.component?.className)
        assertEquals(-1, request.intent.getIntExtra(CoordinatePickerActivity.EXTRA_CURRENT_X, 0))

        shadowOf(main).receiveResult(request.intent, CoordinatePickerActivity.RESULT_PICKED,
            Intent().putExtra(CoordinatePickerActivity.EXTRA_X, 120).putExtra(CoordinatePickerActivity.EXTRA_Y, 340))
        assertEquals("点击位置: (120, 340)", b.tvClickPositionStatus.text.toString())

        b.btnPickClickCoordinate.performClick()
        val again = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(120, again.getIntExtra(CoordinatePickerActivity.EXTRA_CURRENT_X, 0))
        shadowOf(main).receiveResult(again, Activity.RESULT_CANCELED, null)
        assertEquals("点击位置: (120, 340)", b.tvClickPositionStatus.text.toString())
    }

    @Test
    fun startNeedsTheService() {
        startMain()
        b.btnStart.performClick()
        idleUntil { main.snackbarText() != null }
        assertEquals("请先开启无障碍服务", main.snackbarText())
        assertTrue(server.requests("checkStatus").isEmpty())
    }

    @Test
    fun refusedCodeClearsSessionAndReturnsToLogin() {
        server.answer("checkStatus", 0, "授权码无效")
        connectService()
        startMain()
        b.btnStart.performClick()
        idleUntil { main.isFinishing }

        assertEquals("CODE1", server.requests("checkStatus").single().getString("code"))
        assertFalse(SessionManager.isLoggedIn())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertFalse(AutoTaskController.isActive)
    }

    @Test
    fun networkErrorStartsNothing() {
        connectService()
        startMain()
        b.btnStart.performClick() // no answer: the server says 404
        idleUntil { b.btnStart.isEnabled }

        assertFalse(AutoTaskController.isActive)
        assertTrue(SessionManager.isLoggedIn())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun validCodeRunsTheGestureInTheTargetUntilItIsLeft() {
        server.answer("checkStatus", 1, data = JSONObject().put("status_key", "valid"))
        server.answer("execStart", 1, "ok")
        installLauncherApp("com.example.game", "Game")
        connectService()
        startMain()
        b.tvTargetApp.performClick()
        shadowOf(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list_apps)!!).performItemClick(0)
        b.btnPickClickCoordinate.performClick()
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, CoordinatePickerActivity.RESULT_PICKED,
            Intent().putExtra(CoordinatePickerActivity.EXTRA_X, 120).putExtra(CoordinatePickerActivity.EXTRA_Y, 340))
        b.rbDoubleClick.isChecked = true
        b.etIntervalClick.setText("500")

        b.btnStart.performClick()
        idleUntil { server.requests("execStart").isNotEmpty() }
        assertTrue(AutoTaskController.isActive)
        assertEquals("com.example.game", server.requests("execStart").single().getString("target_app"))
        assertFalse(b.btnStart.isEnabled)
        assertTrue(b.btnStop.isEnabled)

        idlePastSnackbar() // the start message is gone before the one asserted below
        // not in the target app yet: nothing is performed
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(600))
        assertTrue(gestures().isEmpty())

        foreground("com.example.game")
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(500))
        val tap = gestures().single()
        assertEquals(2, tap.strokeCount)
        val bounds = RectF().also { tap.getStroke(0).path.computeBounds(it, true) }
        assertEquals(RectF(120f, 340f, 120f, 340f), bounds)
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(500))
        assertEquals(2, gestures().size)

        foreground("com.other.app")
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(1000))
        assertFalse(AutoTaskController.isActive)
        assertEquals(2, gestures().size)
        assertTrue(b.btnStart.isEnabled)
        assertFalse(b.btnStop.isEnabled)
        assertEquals("已离开目标应用，任务自动停止", main.snackbarText())
    }

    @Test
    fun homeToTheDesktopStopsTheTask() {
        server.answer("checkStatus", 1, data = JSONObject().put("status_key", "valid"))
        connectService()
        startMain()
        b.btnStart.performClick()
        idleUntil { AutoTaskController.isActive }
        idlePastSnackbar() // the start message is gone before the one asserted below
        foreground("com.android.launcher3") // the desktop is never learned
        foreground("com.example.game")
        foreground("com.android.launcher3") // Home
        shadowOf(main.mainLooper).idle()
        assertFalse(AutoTaskController.isActive)
        assertEquals("已离开目标应用，任务自动停止", main.snackbarText())
    }

    @Test
    fun learningModeRecordsTheFirstAppAndSwipesThere() {
        server.answer("checkStatus", 1, data = JSONObject().put("status_key", "valid"))
        connectService()
        startMain()
        b.rbSwipeUp.isChecked = true
        b.etIntervalSwipe.setText("300")
        b.btnStart.performClick()
        idleUntil { AutoTaskController.isActive }
        assertTrue(b.tvTargetApp.text.contains("学习模式"))
        idlePastSnackbar() // the start message is gone before the one asserted below

        foreground(main.packageName) // this app itself is never learned
        foreground("com.example.game")
        assertEquals("已记录目标应用: com.example.game", b.tvTargetApp.text.toString())
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(300))
        val metrics = main.resources.displayMetrics
        val start = gestures().single().getStroke(0).path.approximate(1f) // fraction, x, y of the first point
        val bounds = RectF().also { gestures().single().getStroke(0).path.computeBounds(it, true) }
        val w = metrics.widthPixels.toFloat()
        val h = metrics.heightPixels.toFloat()
        assertEquals(RectF(w / 2, h / 4, w / 2, h * 3 / 4), bounds)
        assertEquals(h * 3 / 4, start[2]) // upwards: from the lower point

        foreground("com.android.systemui") // a passing system screen doesn't stop the task
        assertTrue(AutoTaskController.isActive)
        b.btnStop.performClick()
        assertFalse(AutoTaskController.isActive)
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(600))
        assertEquals(1, gestures().size)
        assertEquals("任务已停止", main.snackbarText())
    }
}
