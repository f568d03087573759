package com.example.autohelper

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.example.autohelper.databinding.ActivityMainBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val server = TestServer()

    @After
    fun tearDown() = server.close()

    @Test
    fun storedSessionOpensMainScreenAtOnce() {
        SessionManager.saveSession("alice", "CODE1", "2027-01-01")

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("alice", next.getStringExtra(LoginActivity.EXTRA_UID))
        assertEquals("CODE1", next.getStringExtra(LoginActivity.EXTRA_CODE))
        assertEquals("2027-01-01", next.getStringExtra(LoginActivity.EXTRA_ETIME))
        assertTrue(login.isFinishing)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun bottomNavigationSwitchesBetweenAssistantAndCoupon() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(LoginActivity.EXTRA_CODE, "CODE1")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val binding = ActivityMainBinding.bind(main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

        assertEquals("版本 v" + BuildConfig.VERSION_NAME, binding.tvVersion.text.toString())
        assertEquals(View.VISIBLE, binding.contentNative.visibility)
        assertEquals(View.GONE, binding.contentFrame.visibility)

        binding.bottomNav.selectedItemId = R.id.nav_coupon
        assertEquals(View.GONE, binding.contentNative.visibility)
        assertEquals(View.VISIBLE, binding.contentFrame.visibility)

        binding.bottomNav.selectedItemId = R.id.nav_assistant
        assertEquals(View.VISIBLE, binding.contentNative.visibility)
        assertEquals(View.GONE, binding.contentFrame.visibility)
    }

    @Test
    fun uncaughtExceptionIsReportedThenHandedOn() {
        val original = Thread.getDefaultUncaughtExceptionHandler()
        try {
            val handedOn = mutableListOf<Throwable>()
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
            // the app installs its handler on top of the one it finds
            (RuntimeEnvironment.getApplication() as AutoHelperApp).onCreate()
            SessionManager.saveSession("alice", "CODE1", "2027-01-01")

            val crash = IllegalStateException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

            idleUntil { server.requests("clientLog").isNotEmpty() }
            val log = server.requests("clientLog").single()
            assertEquals("alice", log.getString("uid"))
            assertEquals("CODE1", log.getString("code"))
            assertTrue(log.getString("message").contains("boom"))
            assertEquals(listOf<Throwable>(crash), handedOn)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
