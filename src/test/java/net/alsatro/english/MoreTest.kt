/*
 * Robolectric tests of the More tab: each opens it through openMore, taps rows by visible label
 * and checks the resulting screen, web page or outgoing intent. tap resets every list to the top,
 * then searches the shown rows, scrolling 300 pixels per round for up to ten rounds before
 * failing. webUrl reads the last URL loaded into the single shown WebView. The phone test also
 * turns background refresh on and off, checking the hourly alarm through the AlarmManager shadow.
 */
package net.alsatro.english

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.FragmentActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.activity.MoreSectionActivity
import net.alsatro.english.ui.widget.AdvancedViewPager
import net.alsatro.english.util.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MoreTest : ServedAppTest() {

    /** Scrolls the list that holds the row until the row shows, and taps it. */
    private fun AppHost.tap(label: String) {
        // Every search starts from the top of each list, whatever earlier taps scrolled.
        views(top!!.window.decorView).filterIsInstance<RecyclerView>().forEach { it.scrollToPosition(0) }
        repeat(10) {
            // Only children attached to shown lists are searched. A row matches if any of its
            // descendant views is a TextView with exactly this text.
            views(top!!.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.flatMap { list ->
                (0 until list.childCount).map { list.getChildAt(it) }
            }.firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == label } }?.let { row ->
                row.performClick()
                settle()
                // Non-local return: tap ends at the first match, after settling.
                return
            }
            views(top!!.window.decorView).filterIsInstance<RecyclerView>().filter { it.isShown }.forEach { it.scrollBy(0, 300) }
            settle(quietMs = 100)
        }
        // Reached only after ten rounds without a match.
        throw AssertionError("no row $label")
    }

    /**
     * single throws unless exactly one WebView is shown.
     */
    private fun AppHost.webUrl() = shadowOf(views(top!!.window.decorView).filterIsInstance<WebView>().single { it.isShown }).lastLoadedUrl

    private fun AppHost.openMore() {
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, app)
        launcher()
        top!!.findViewById<View>(R.id.tab_5).performClick()
        settle()
    }

    @Test
    fun moreMenuAndBackgroundRefresh() {
        val host = AppHost()
        host.openMore()
        // The api.base system property is the base the pages are expected under.
        val base = System.getProperty("api.base")
        for ((label, page) in listOf("About us" to "about-us", "Privacy policy" to "privacy-policy", "Terms and conditions" to "terms-and-conditions")) {
            host.tap(label)
            assertTrue(host.top is InAppBrowserActivity)
            assertEquals("$base/pages/$page", host.webUrl())
            host.back()
        }
        host.tap("Rate this app")
        // removeLast takes the newest intent that left the app, so each check consumes only its
        // own.
        assertEquals("market://details?id=${host.app.packageName}", host.outside.removeLast().dataString)
        host.tap("Support")
        // The mail intent travels inside the outgoing intent's EXTRA_INTENT.
        val mail = host.outside.removeLast().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("support@newsapp.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        host.tap("Share this app")
        assertTrue(host.texts().contains("Share via"))
        host.dialog!!.dismiss()
        host.tap("More sections")
        assertTrue(host.top is MoreSectionActivity)
        host.tap("Podcasts")
        assertEquals("$base/pages/podcasts", host.webUrl())
        host.back()
        host.top!!.findViewById<View>(R.id.toolbar_share).performClick()
        host.settle()
        // This is the app's own FragmentActivity from the activity package, not the androidx
        // class.
        assertTrue(host.top is FragmentActivity)

        // Background refresh: on sets the hourly alarm, whose delivery reloads the feed; off cancels it.
        val alarms = shadowOf(host.app.getSystemService(AlarmManager::class.java))
        // A known value, so the loop below can tell when the refresh has rewritten it.
        PreferenceHelper.saveStringPreference("APP_NEWS_ARTICLE", "old", host.app)
        host.tap("Background refresh")
        // 3600000 ms is one hour; single fails unless exactly one alarm has that interval.
        val alarm = alarms.scheduledAlarms.single { it.interval == 3600000L }
        alarm.operation!!.send()
        val end = System.currentTimeMillis() + 30000
        // Settles until the stored value changes or 30 seconds of wall time pass; the assert then
        // decides.
        do host.settle() while (PreferenceHelper.getStringPreference("APP_NEWS_ARTICLE", host.app) == "old" && System.currentTimeMillis() < end)
        assertTrue(PreferenceHelper.getStringPreference("APP_NEWS_ARTICLE", host.app)!!.contains("Coastal towns"))
        host.tap("Background refresh")
        assertTrue(alarms.scheduledAlarms.none { it.interval == 3600000L })
        // On again sets it again.
        host.tap("Background refresh")
        assertTrue(alarms.scheduledAlarms.any { it.interval == 3600000L })

        // Swipeable articles: the article screen's pager then swipes.
        host.tap("Swipe between articles")
        // With swiping turned on, an article screen is opened directly by guid.
        host.start(Intent(host.app, ArticleDetailActivity::class.java).putExtra("guid", "n-1001"))
        host.settle()
        assertTrue(host.top!!.findViewById<AdvancedViewPager>(R.id.pager).pagingEnabled)
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    fun tabletOpensPagesBesideTheList() {
        val host = AppHost()
        host.openMore()
        host.tap("About us")
        assertEquals("${System.getProperty("api.base")}/pages/about-us", host.webUrl())
        host.tap("More sections")
        // On the tablet, More sections stays in a FragmentActivity, with its entries listed beside
        // the menu.
        assertTrue(host.top is FragmentActivity)
        assertTrue(host.texts().containsAll(listOf("About us", "Podcasts", "Newsletters")))
    }

    /** What outlives a test in this process besides Picasso's instance: the shown tab screen. */
    @After
    fun leaveTheApp() {
        FragmentActivity.isActive = false
    }
}
