/*
 * Checks what MainActivity loads from a TestServer after login: activity banners and a splash
 * dialog, notice dialogs, and update prompts with the APK download. startMain() opens the activity
 * with the login code CODE1, waits until each named endpoint has been requested at least once, and
 * idles the main looper once more. Tests then inspect the bound views, the dialogs through
 * ShadowDialog, the clipboard and the started intents. tearDown runs past any Snackbar before the
 * server stops.
 */
package com.example.autohelper

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.autohelper.databinding.ActivityMainBinding
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainContentTest {

    private val server = TestServer()
    private lateinit var main: MainActivity
    private lateinit var b: ActivityMainBinding

    @After
    fun tearDown() {
        idlePastSnackbar() // no Snackbar of this test is current in the next
        server.close()
    }

    private fun startMain(vararg waitFor: String) {
        // CODE1 is the code that the notices and checkUpdate requests are expected to send.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(LoginActivity.EXTRA_CODE, "CODE1")
        main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        b = ActivityMainBinding.bind(main.contentRoot())
        idleUntil { waitFor.all { server.requests(it).isNotEmpty() } }
        // This extra idle runs main-thread work that was already posted when the requests were
        // seen.
        shadowOf(main.mainLooper).idle()
    }

    /**
     * Builds one activity entry whose image and link point at this server's /files/ path. The
     * defaults are an empty taobao_token and a three-second splash.
     */
    private fun item(name: String, token: String = "", closeSeconds: Int = 3) = JSONObject().put("name", name)
        .put("image", "${server.base}/files/$name.png").put("link", "${server.base}/files/$name.html")
        .put("taobao_token", token).put("close_seconds", closeSeconds)

    /**
     * Reads the message text of a dialog passed as Any, cast to AlertDialog.
     */
    private fun Any.message() = (this as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun activitiesFillTheBannersAndShowTheSplash() {
        // Only top1.png is served and top2.png gets a 404; the banner click below needs only the
        // first page.
        server.file("/files/top1.png", byteArrayOf(1))
        // Two top entries, an empty bottom list and one home entry: the top banner shows with two
        // pages, the bottom one stays hidden, and the home entry opens the splash.
        server.answer("activities", 1, data = JSONObject().put("activities", JSONObject()
            .put("top", JSONArray().put(item("top1", "TOKEN-1")).put(item("top2")))
            .put("bottom", JSONArray())
            .put("home", JSONArray().put(item("home1", closeSeconds = 2)))))
        startMain("activities")

        assertEquals(View.VISIBLE, b.flTopBanner.visibility)
        assertEquals(2, b.topBannerPager.adapter!!.itemCount)
        assertEquals(View.GONE, b.flBottomBanner.visibility)

        val splash = ShadowDialog.getLatestDialog()
        val skip = splash.findViewById<TextView>(R.id.splash_skip)!!
        assertEquals("home1", splash.findViewById<TextView>(R.id.splash_title)!!.text.toString())
        // With close_seconds 2, the skip label shows 2, then 1 after one second, and the splash
        // closes after the second second.
        assertEquals("跳过 2", skip.text.toString())
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        assertEquals("跳过 1", skip.text.toString())
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(1))
        assertFalse(splash.isShowing)

        // The ViewPager2's inner RecyclerView holds the pages, and its first child is the top1
        // page.
        val banner = (b.topBannerPager.getChildAt(0) as RecyclerView).getChildAt(0)
        // The image loads off the main thread, so the click waits until a drawable is set.
        idleUntil { (banner as android.widget.ImageView).drawable != null }
        // A click opens the entry's link in the coupon WebView, shows the content frame and copies
        // the entry's token to the clipboard.
        banner.performClick()
        assertEquals("${server.base}/files/top1.html", shadowOf(b.webCoupon).lastLoadedUrl)
        assertEquals(View.VISIBLE, b.contentFrame.visibility)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("TOKEN-1", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun failedActivitiesLeaveTheBannersHidden() {
        // With no answer registered, the server replies 404 and both banners stay hidden.
        startMain("activities") // no answer: 404
        assertEquals(View.GONE, b.flTopBanner.visibility)
        assertEquals(View.GONE, b.flBottomBanner.visibility)
    }

    @Test
    fun noticesOpenOneAfterAnother() {
        server.answer("notices", 1, data = JSONObject().put("notices", JSONArray()
            .put(JSONObject().put("title", "一").put("content", "甲")).put(JSONObject().put("title", "二").put("content", "乙"))))
        startMain("notices")
        assertEquals("CODE1", server.requests("notices").single().getString("code"))

        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("甲", first.message())
        // The second notice opens only after the first is confirmed and the looper has run.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals("乙", ShadowDialog.getLatestDialog().message())
    }

    @Test
    fun newerReleaseDownloadsAndOpensTheInstaller() {
        server.file("/files/app.apk", "APK".toByteArray())
        server.answer("checkUpdate", 1, data = JSONObject().put("update_type", "normal").put("latest_version_name", "2.3.0")
            .put("release_note", "修复问题").put("download_url", "${server.base}/files/app.apk"))
        startMain("checkUpdate")
        // The check reports the installed VERSION_CODE together with the login code.
        assertEquals(BuildConfig.VERSION_CODE, server.requests("checkUpdate").single().getInt("current_version_code"))
        assertEquals("CODE1", server.requests("checkUpdate").single().getString("code"))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("修复问题", dialog.message())
        assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
        // A normal update offers both buttons. Confirming closes the dialog and starts the
        // download from download_url.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        // The download finishes on another thread, and the installer intent appears once the file
        // is written.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }

        val install = shadowOf(main).nextStartedActivity
        // The installer is opened by ACTION_VIEW with the APK MIME type on a content: URI, and the
        // file under files/update holds the served bytes.
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data!!.scheme)
        assertEquals("APK", File(main.filesDir, "update/update.apk").readText())
    }

    @Test
    fun forcedUpdateCannotBeDismissed() {
        // Nothing is served: a finished download would fix FileProvider's static root at this test's files dir.
        val download = server.hold("/files/app.apk")
        server.answer("checkUpdate", 1, data = JSONObject().put("update_type", "force").put("download_url", "${server.base}/files/app.apk"))
        startMain("checkUpdate")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A forced update dialog can't be cancelled, hides its negative button and keeps showing
        // after the positive click.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)

        idlePastSnackbar() // the download's start message is gone before it ends
        download.countDown()
        // After release, the held path has no file and answers 404, so the download fails and the
        // failure Snackbar appears.
        idleUntil { main.snackbarText() == "下载失败，请稍后重试" }
    }

    @Test
    fun noUpdateShowsNothing() {
        server.answer("checkUpdate", 1, data = JSONObject().put("update_type", "none"))
        startMain("checkUpdate")
        // update_type none shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
