package net.alsatro.english

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.ApiServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration

/**
 * Does the host's part of a device, and no more: starts activities that the app asks for (of its
 * own package), runs the main looper until the app settles, finishes what the app finishes, and
 * reads what the screen shows.
 */
class AppHost {
    private val stack = mutableListOf<ActivityController<out Activity>>()
    /** Intents that the app sent to activities outside itself (browser, store, chooser...). */
    val outside = mutableListOf<Intent>()

    val app get() = RuntimeEnvironment.getApplication()
    val top: Activity? get() = stack.lastOrNull()?.get()

    fun launcher(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent).also { settle() }
    }

    fun start(intent: Intent): Activity {
        stack.lastOrNull()?.pause()?.stop()
        val className = intent.component?.className
            ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(className) as Class<out Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        return controller.get()
    }

    /** Runs the main looper, and the activities the app starts, until nothing changes for a while. */
    fun settle(timeoutMs: Long = 20000, quietMs: Long = 1500) {
        val end = System.currentTimeMillis() + timeoutMs
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() < end) {
            var changed = false
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric hands the started activities back newest first: start them in the app's order.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
            for (intent in started) {
                if (intent.component?.packageName == app.packageName
                    || (intent.component == null && app.packageManager.resolveActivity(intent, 0)?.activityInfo?.packageName == app.packageName)) {
                    start(intent)
                } else {
                    outside.add(intent)
                }
                changed = true
            }
            val finished = stack.filter { it.get().isFinishing }
            if (finished.isNotEmpty()) {
                val wasTop = stack.last()
                finished.forEach { it.pause().stop().destroy() }
                stack.removeAll(finished)
                if (wasTop in finished) stack.lastOrNull()?.restart()?.resume()
                changed = true
            }
            if (changed) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMs) return
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
    }

    fun back() {
        top?.onBackPressed()
        settle()
    }

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The view and every view inside it; by default the top activity's. */
    fun views(view: View = top!!.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The shown text, scrolling the screen's lists down to it as a person would. */
    fun shown(text: String, root: View = top!!.window.decorView): TextView {
        fun match() = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().trim() == text }
        for (list in views(root).filterIsInstance<RecyclerView>().filter { it.isShown }) {
            for (i in 0 until list.adapter!!.itemCount) {
                match()?.let { return it }
                list.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            }
        }
        return match() ?: throw AssertionError("No \"$text\" in $top ${texts()}")
    }

    /** Taps the shown text where a person would: on it, or on the row that takes the tap. */
    fun tap(text: String) = tap(shown(text))

    fun tap(shown: View) {
        var view = shown
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Pulls the list down to refresh: calls the listener that the pull calls. */
    fun pull(swipe: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The texts a person sees: of the open dialog first, then of the top activity. */
    fun texts(): List<String> =
        (listOfNotNull(dialog?.window?.decorView) + listOfNotNull(top?.window?.decorView)).flatMap { visibleTexts(it) }

    private fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString().trim()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the top activity and an open dialog over it into a PNG. */
    fun savePng(file: File) {
        val decor = top!!.window.decorView
        val width = decor.width.takeIf { it > 0 } ?: 1080
        val height = decor.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate(((width - d.width) / 2).toFloat(), ((height - d.height) / 2).toFloat())
            d.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** Starts the content API replacement and points every request at it. */
        fun startServer(): ApiServer = ApiServer.start(0).also {
            System.setProperty("api.base", it.baseUrl)
            System.setProperty("simpledb.endpoint", it.simpleDbEndpoint())
        }

        /** Points every request at a port of this machine where nothing listens. */
        fun pointAtNothing() {
            val port = ServerSocket(0).use { it.localPort }
            System.setProperty("api.base", "http://127.0.0.1:$port")
            System.setProperty("simpledb.endpoint", "http://127.0.0.1:$port/sdb")
        }
    }
}

/**
 * Base of the tests that run the app against the API replacement: one server for the test class,
 * and Picasso's one instance, which the app sets as it starts, freed for the next start.
 */
abstract class ServedAppTest {
    @After
    fun freePicasso() = Picasso::class.java.getDeclaredField("singleton").run { isAccessible = true; set(null, null) }

    companion object {
        lateinit var server: ApiServer
            private set
        /** The server serves a copy of its data, which a test may change: it reads the files on each request. */
        val data: File = Files.createTempDirectory("served-data").toFile()

        fun copyData() = File("stubs/server/data").copyRecursively(data, overwrite = true)

        /** Pulled while the server fails, the spinner stops; the data is then served again. */
        fun assertAFailedPullStopsTheSpinner(host: AppHost, swipe: SwipeRefreshLayout) {
            File(data, "categories.json").writeText("{")
            // The spinner stops that earlier loads set a second ahead have run by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            swipe.isRefreshing = true
            host.pull(swipe)
            host.settle(quietMs = 3000)
            assertFalse(swipe.isRefreshing)
            copyData()
        }

        @BeforeClass @JvmStatic
        fun startServer() {
            copyData()
            System.setProperty("stubs.data", data.path)
            server = AppHost.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            server.stop()
            System.clearProperty("stubs.data")
        }
    }
}
