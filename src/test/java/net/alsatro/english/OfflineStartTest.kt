/*
 * Checks how the app starts when its content server cannot be reached or cannot have its keys
 * read. The first test points AppHost at nothing, accepts the consent dialog, and then expects the
 * bundled tab labels, no served story and the request-error toast. The second test starts a stub
 * server from a copied data folder whose config password was changed. It expects the splash retry
 * dialog, then swaps in a normal server and retries into MainActivity. Picasso's singleton is
 * cleared after each test so the next launch can set it again.
 */
package net.alsatro.english

import android.app.AlertDialog
import android.view.View
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.SplashScreenActivity
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class OfflineStartTest {
    @Test
    fun startsFromTheBundledConfigsAndShowsTheRequestError() {
        AppHost.pointAtNothing()
        val host = AppHost()
        host.launcher()
        assertTrue(host.top is MainActivity)
        // The consent dialog is open on a first start; agreeing closes it so home's own contents
        // can be checked.
        host.dialog!!.findViewById<View>(R.id.btn_agree).performClick()
        host.settle()

        assertTrue(host.texts().containsAll(listOf("Home", "My Feed", "Watch", "Browse", "More")))
        assertFalse(host.texts().contains("Coastal towns agree on a shared flood defence plan"))
        assertEquals(host.app.getString(R.string.error_request), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun splashRetryDialogLoadsOnceTheKeysCanBeRead() {
        // A server whose service keys are encrypted with another password than the app's.
        val data = Files.createTempDirectory("data").toFile()
        File("stubs/server/data").copyRecursively(data)
        // Only the temporary copy's config is changed, so stubs/server/data stays as it is for
        // every other test.
        File(data, "config.json").run { writeText(readText().replace("reader-services-2026", "another-password")) }
        System.setProperty("stubs.data", data.path)
        val wrongKeys = AppHost.startServer()
        // Cleared before the second startServer call below, which must serve keys the app can
        // read.
        System.clearProperty("stubs.data")
        val host = AppHost()
        host.launcher()
        assertTrue(host.top is SplashScreenActivity)
        assertEquals(listOf(host.app.getString(R.string.notLoadKeys), host.app.getString(R.string.tryAgain)), host.texts().take(2))

        // The first server is stopped before the second starts, so the retry can only reach the
        // new one.
        wrongKeys.stop()
        val server = AppHost.startServer()
        try {
            (host.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            host.settle()
            assertTrue(host.top is MainActivity)
        } finally {
            server.stop()
        }
    }

    /** The app sets Picasso's one instance as it starts; a test's start needs it free again. */
    @After
    fun freePicasso() = Picasso::class.java.getDeclaredField("singleton").run { isAccessible = true; set(null, null) }
}
