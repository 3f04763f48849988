/*
 * Robolectric tests that drive the app against served data through AppHost, a helper that launches
 * screens, taps views and settles the main thread. They check the ad units and sizes of each
 * screen's AdViews, the Chartbeat tracker values, and the Firebase analytics screen names and
 * events. Other cases cover ads that reappear after a failure, article rows that do not depend on
 * a guid, and ads that are turned off in settings.json. Every test starts from a fresh copy of the
 * data.
 */
package net.alsatro.english

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chartbeat.androidsdk.Tracker
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.interfaces.SetShareListener
import net.alsatro.english.ui.adapter.ArticleDetailAdapter
import net.alsatro.english.util.PreferenceHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** Each screen's AdView gets the ad unit that the server's settings name; screen views and events reach the analytics. */
@RunWith(RobolectricTestRunner::class)
class AdsAnalyticsTest : ServedAppTest() {
    /**
     * One host per test instance. Robolectric creates a new instance for each test.
     */
    private val host = AppHost()
    /**
     * Read through a getter, so each access returns the analytics of the current application.
     */
    private val analytics get() = FirebaseAnalytics.getInstance(host.app)
    /**
     * The title of a home feed story whose guid is n-1002, as the assertions below use.
     */
    private val article = "Grain prices ease after a record harvest"

    private fun start() {
        // Launches as a user who has already accepted the policy.
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
    }

    /** The ad unit and size of each AdView that the screen shows, its lists scrolled through as a person would. */
    private fun adUnits(): Set<String> {
        // A set, so an ad that appears in several rows or screens counts once as "unit size".
        val units = mutableSetOf<String>()
        fun collect() = host.views().filterIsInstance<AdView>().forEach { units.add("${it.adUnitId} ${it.adSize}") }
        host.settle()
        collect()
        // Every position of every shown list is visited, with 1200 ms settles so rows bind and
        // request their ads.
        for (list in host.views().filterIsInstance<RecyclerView>().filter { it.isShown }) {
            for (i in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(i)
                host.settle(quietMs = 1200)
                collect()
            }
        }
        return units
    }

    /**
     * On failure the message lists the names of events that were recorded.
     */
    private fun event(name: String): Bundle =
        analytics.getLastEvent(name) ?: throw AssertionError("No $name event in ${analytics.eventNames}")

    @Before
    fun freshData() { copyData() }

    @Test
    fun anArticleRecordsItsViewAndHoldsItsAdUnit() {
        start()
        host.tap(article)
        assertTrue(host.top is ArticleDetailActivity)
        // Chartbeat is told on a background thread.
        val end = System.currentTimeMillis() + 10000
        // Polls in 100 ms settles for up to 10 s until the article's view id arrives.
        while (Tracker.getViewId() != "n-1002" && System.currentTimeMillis() < end) host.settle(quietMs = 100)
        assertEquals(listOf("n-1002", article, "Economy"), listOf(Tracker.getViewId(), Tracker.getViewTitle(), Tracker.getSections()))
        assertEquals("$article-n-1002", analytics.screenName)
        // The article event links the home collection 20001 (Top Stories) to the opened article.
        assertEquals(listOf("20001", "Top Stories", "n-1002"), event("article").run { listOf(getString("fromID"), getString("fromTitle"), getString("toID")) })
        // The article template of the common URLs, with the entry of the screen the article came from.
        assertEquals(setOf("/5500/news-phone/top-stories/article ${AdSize.MEDIUM_RECTANGLE}"), adUnits())

        host.back()
        // Checks the last screen_navigate event after going back from the article.
        assertEquals(listOf("20001", "Top Stories", "ARTICLE-n-1002"),
            event("screen_navigate").run { listOf(getString("previousScreenId"), getString("previousScreen"), getString("currentScreen")) })
    }

    @Test
    fun homeWatchBrowseAndASectionHoldTheirAdUnitsAndASearchIsRecorded() {
        start()
        assertEquals("TOP STORIES-20001", analytics.screenName)
        assertEquals(setOf("/5500/news-phone/top-stories ${AdSize.BANNER}"), adUnits())
        // Each tab gets its own banner unit.
        host.top!!.findViewById<View>(R.id.tab_3).performClick()
        assertEquals(setOf("/5500/news-phone/watch ${AdSize.BANNER}"), adUnits())
        host.top!!.findViewById<View>(R.id.tab_4).performClick()
        assertEquals(setOf("/5500/news-phone/browse ${AdSize.BANNER}"), adUnits())
        host.tap("Climate")
        assertTrue(host.top is SectionActivity)
        // A collection without an entry of its own in the common URLs takes the default one.
        assertEquals(setOf("/5500/news-phone/sections ${AdSize.BANNER}"), adUnits())

        host.back()
        host.top!!.findViewById<View>(R.id.toolbar_back).performClick()
        // Settling after the back click lets the search screen appear before the text is typed.
        host.settle()
        host.top!!.findViewById<EditText>(R.id.editText_search).setText("satellite")
        host.settle()
        // Typing in the search field is recorded as an event_browse event with the text.
        assertEquals("satellite", event("event_browse").getString("search_text"))
    }

    /** Fails the first ad of the shown list; its row, detached and attached again, shows the next ad at its height. */
    private fun aFailedAdShowsAgain() {
        val list = host.views().filterIsInstance<RecyclerView>().first { it.isShown }
        // Scrolls until a row of the list holds an AdView.
        val ad = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            host.settle(quietMs = 1200)
            host.views(list).filterIsInstance<AdView>().firstOrNull()
        }
        // Error code 3 is passed through the deprecated int callback.
        @Suppress("DEPRECATION") ad.adListener.onAdFailedToLoad(3)
        val row = list.findContainingViewHolder(ad)!!
        // Detaching and attaching the row stands in for the row scrolling away and coming back.
        @Suppress("UNCHECKED_CAST") (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).run { onViewDetachedFromWindow(row); onViewAttachedToWindow(row) }
        // The row asks for its ad a second after it is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // The row is shown, keeps a non-zero height and holds a new AdView rather than the failed
        // one.
        assertEquals(listOf(true, true, true), listOf(row.itemView.isShown, row.itemView.layoutParams.height != 0,
            host.views(row.itemView).filterIsInstance<AdView>().single() !== ad))
    }

    @Test
    fun anAdThatFailedShowsAgainWhenItsRowComesBack() {
        start()
        aFailedAdShowsAgain()
        host.top!!.findViewById<View>(R.id.tab_4).performClick()
        host.settle()
        host.tap("Climate")
        // Covers the home list and then a section list.
        aFailedAdShowsAgain()
    }

    @Test
    fun anArticleWithoutAGuidKeepsItsBodyAndAds() {
        start()
        val article = "\"type\": \"News\", \"title\": {\"#cdata-section\": \"Night buses\"}, \"header\": {\"type\": \"image\", \"url\": \"u\"}, " +
            "\"body\": [{\"type\": \"paragraph\", \"content\": [{\"type\": \"text\", \"content\": \"One.\"}, {\"type\": \"text\", \"content\": \"Two.\"}]}]"
        // The share listener ignores every call and returns null.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SetShareListener::class.java)) { _, _, _ -> null } as SetShareListener
        // Builds the article rows directly from JSON and counts them after initArticleView.
        fun rows(json: String) = ArticleDetailAdapter(null, host.top, JSONObject("{\"article\": {$json}}"), listener).run { initArticleView(Bundle(), "Economy"); itemCount }
        // The article gets the same number of rows with or without a guid.
        assertEquals(rows("\"guid\": \"n-1\", $article"), rows(article))
    }

    @Test
    fun adsThatTheSettingsTurnOffAreNotShown() {
        // Replaces every "enabled": true in the settings, turning all ad slots off.
        File(data, "settings.json").run { writeText(readText().replace("\"enabled\": true", "\"enabled\": false")) }
        start()
        assertEquals(emptySet<String>(), adUnits())
        host.tap(article)
        // The article screen shows no AdView either.
        assertEquals(emptySet<String>(), adUnits())
    }
}
