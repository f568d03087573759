/*
 * Runs a local JDK HttpServer as a backend for one test, plus helpers for Robolectric's main
 * looper. The handler records the JSON body of each /api/AM/ request under its endpoint name and
 * waits on any latch held for the path. It then serves the bytes registered by answer() or file(),
 * or a 404 when none are. Answers and holds may be set any time before the request arrives,
 * because the handler reads them on every request.
 */
package com.example.autohelper

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * A backend for one test on 127.0.0.1: each test sets the answer of every endpoint it needs, and the
 * requests are recorded. ApiClient is pointed at it through the autohelper.api.base property.
 */
class TestServer : Closeable {

    /**
     * Port 0 lets the system pick a free port, which base reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val answers = ConcurrentHashMap<String, ByteArray>()
    private val holds = ConcurrentHashMap<String, CountDownLatch>()
    /**
     * Requests are kept in arrival order; the handler thread appends while the test thread reads.
     */
    val requests = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    val base = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            // The body is read and recorded before the latch wait, so a held request is already
            // visible to requests().
            val body = exchange.requestBody.readBytes()
            if (path.startsWith("/api/AM/")) {
                // The endpoint name is the path after /api/AM/, so /api/AM/doLogin is recorded as
                // doLogin.
                val name = path.removePrefix("/api/AM/")
                requests.add(name to JSONObject(String(body, Charsets.UTF_8)))
            }
            // A held request waits at most five seconds, then answers as usual.
            holds[path]?.await(5, TimeUnit.SECONDS)
            // API answers are keyed by endpoint name and file bytes by full path. For a path
            // outside /api/AM/, removePrefix changes nothing, so both lookups use the same key.
            val answer = answers[path.removePrefix("/api/AM/")] ?: answers[path]
            // A length of -1 sends the 404 with no body; a 200 declares the exact byte count.
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, answer?.size?.toLong() ?: -1)
            answer?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        // Set at construction, so ApiClient uses this server's base until close() clears it.
        System.setProperty("autohelper.api.base", "$base/api/AM/")
    }

    /** The {"status","info","data"} answer of the endpoint [name]. */
    fun answer(name: String, status: Int, info: String = "", data: JSONObject? = null) {
        // A null data is sent as JSON null, and a later answer for the same name replaces the
        // earlier one.
        answers[name] = JSONObject().put("status", status).put("info", info).put("data", data ?: JSONObject.NULL)
            .toString().toByteArray(Charsets.UTF_8)
    }

    /** Raw bytes served at [path], for images and downloads. */
    fun file(path: String, bytes: ByteArray) {
        answers[path] = bytes
    }

    /** Keeps the answer at [path] back until the returned latch is counted down: the test decides when it ends. */
    fun hold(path: String) = CountDownLatch(1).also { holds[path] = it }

    /**
     * Returns the bodies of the requests to one endpoint, oldest first.
     */
    fun requests(name: String) = requests.filter { it.first == name }.map { it.second }

    override fun close() {
        server.stop(0)
        System.clearProperty("autohelper.api.base")
    }
}

/** Runs the main looper until [done] holds, letting ApiClient's threads answer in between. */
fun idleUntil(done: () -> Boolean) {
    // Sets a five-second deadline; check throws IllegalStateException "timed out" once it passes
    // with done() still false.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // The short sleep gives the background threads time to answer and post back to the main
        // looper.
        Thread.sleep(10)
    }
}

/**
 * Runs the main looper's clock past the Snackbar shown now (under Robolectric about 3.05 s: LENGTH_SHORT gets
 * LENGTH_LONG's 2.75 s from the accessibility timeout, plus its animations). Material's queue holds a Snackbar
 * that waits behind a current one only weakly, so a garbage collection could drop the next one.
 */
fun idlePastSnackbar() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

/** The root view of the activity's own layout, for its binding's bind(). */
fun android.app.Activity.contentRoot(): android.view.View = findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)

/** The text of the newest Snackbar shown in the activity's window, if any. */
fun android.app.Activity.snackbarText(): String? {
    val found = mutableListOf<android.widget.TextView>()
    fun walk(v: android.view.View) {
        // Every view with the Snackbar text id is collected depth-first from the decor view, and
        // the last one found is returned.
        if (v.id == com.google.android.material.R.id.snackbar_text) found.add(v as android.widget.TextView)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return found.lastOrNull()?.text?.toString()
}
