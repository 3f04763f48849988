/*
 * Tests sharing from an article, a home card and the More tab. installTextApps registers two
 * text/plain ACTION_SEND handlers with Robolectric's package manager so the app's share dialog
 * lists them. pick clicks a dialog list row by its label, and home installs the handlers, accepts
 * the policy and launches. Results are read from the clipboard or from host.outside, the intents
 * the app sent out. The article cache is cleared before each test.
 */
package net.alsatro.english

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import net.alsatro.english.dao.room.AJDatabase
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest : ServedAppTest() {
    private val host = AppHost()

    /** Two apps that take shared text: the clipboard one and a mail app. */
    private fun installTextApps() {
        // The first test expects this package's entry to fill the clipboard, while Mail receives a
        // sent intent.
        for ((pkg, label) in listOf("com.google.android.apps.docs" to "Copy to clipboard", "com.example.mail" to "Mail")) {
            val info = ResolveInfo().apply {
                nonLocalizedLabel = label
                activityInfo = ActivityInfo().apply {
                    packageName = pkg; name = "$pkg.Send"
                    applicationInfo = ApplicationInfo().apply { packageName = pkg }
                }
            }
            // Both handlers are added for the same intent, so a text/plain send query finds both,
            // listed in this order.
            shadowOf(host.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), info)
        }
    }

    private fun pick(label: String) {
        val list = (host.dialog as AlertDialog).listView
        // first throws if no row has the label, so a missing app fails the test at the pick.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == label }
        // performItemClick needs a row view; one is built from the adapter because the list may
        // not have laid out its children.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        host.settle()
    }

    private fun home() {
        installTextApps()
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
    }

    @Test
    fun theArticleShareButtonOffersTheTextAppsAndSendsTheArticle() {
        home()
        host.tap("Grain prices ease after a record harvest")
        val url = "/articles/n-1002"
        // In the article this toolbar button opens the share dialog checked next.
        host.top!!.findViewById<View>(R.id.toolbar_back).performClick()
        host.settle()
        assertEquals(listOf("Share via", "Copy to clipboard", "Mail"), host.texts().take(3))
        pick("Copy to clipboard")
        val clip = (host.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains(url))

        host.top!!.findViewById<View>(R.id.toolbar_back).performClick()
        host.settle()
        pick("Mail")
        // The last intent sent outside the app is the one just sent to Mail.
        val sent = host.outside.last()
        assertEquals("com.example.mail", sent.`package`)
        assertEquals("Grain prices ease after a record harvest", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains(url))
        val image = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("net.alsatro.english.fileprovider", image.authority)
        // A first byte other than end of stream shows the shared image served by the file provider
        // is not empty.
        assertTrue(host.app.contentResolver.openInputStream(image)!!.use { it.read() } >= 0)
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The URI also travels in clipData, which the read-grant flag covers, so the receiving app
        // can open it.
        assertEquals(image, sent.clipData!!.getItemAt(0).uri)
    }

    @Test
    fun sharingTheAppSendsTheStoreLinkAndTheHomeCardSendsTheStoryUrl() {
        home()
        host.shown("Coastal towns agree on a shared flood defence plan")
        // Several cards carry a share button; the first visible one is expected to be the top
        // story's, whose URL ends in n-1001.
        host.views().first { it.id == R.id.imageButtonShare && it.isShown }.performClick()
        host.settle()
        val chooser = host.outside.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, which holds the story URL.
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/articles/n-1001"))

        host.tap("More")
        host.tap("Share this app")
        pick("Mail")
        assertTrue(host.outside.last().getStringExtra(Intent.EXTRA_TEXT)!!
            .contains("https://play.google.com/store/apps/details?id="))
    }

    /** Room's one database outlives a test: earlier tests' articles (and their server's links) go. */
    @Before
    fun freshArticleCache() = AJDatabase.appDatabase(host.app).clearAllTables()
}
