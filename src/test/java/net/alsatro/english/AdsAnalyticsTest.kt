package net.alsatro.english

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chartbeat.androidsdk.Tracker
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Each screen's AdView gets the ad unit that the server's settings name; screen views and events reach the analytics. */
@RunWith(RobolectricTestRunner::class)
class AdsAnalyticsTest : ServedAppTest() {
    private val host = AppHost()
    private val analytics get() = FirebaseAnalytics.getInstance(host.app)
    private val article = "Grain prices ease after a record harvest"

    private fun start() {
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
    }

    /** The ad unit and size of each AdView that the screen shows, its lists scrolled through as a person would. */
    private fun adUnits(): Set<String> {
        val units = mutableSetOf<String>()
        fun collect() = host.views().filterIsInstance<AdView>().forEach { units.add("${it.adUnitId} ${it.adSize}") }
        host.settle()
        collect()
        for (list in host.views().filterIsInstance<RecyclerView>().filter { it.isShown }) {
            for (i in 0 until list.adapter!!.itemCount) {
                list.scrollToPosition(i)
                host.settle(quietMs = 1200)
                collect()
            }
        }
        return units
    }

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
        while (Tracker.getViewId() != "n-1002" && System.currentTimeMillis() < end) host.settle(quietMs = 100)
        assertEquals(listOf("n-1002", article, "Economy"), listOf(Tracker.getViewId(), Tracker.getViewTitle(), Tracker.getSections()))
        assertEquals("$article-n-1002", analytics.screenName)
        assertEquals(listOf("20001", "Top Stories", "n-1002"), event("article").run { listOf(getString("fromID"), getString("fromTitle"), getString("toID")) })
        // The article template of the common URLs, with the entry of the screen the article came from.
        assertEquals(setOf("/5500/news-phone/top-stories/article ${AdSize.MEDIUM_RECTANGLE}"), adUnits())

        host.back()
        assertEquals(listOf("20001", "Top Stories", "ARTICLE-n-1002"),
            event("screen_navigate").run { listOf(getString("previousScreenId"), getString("previousScreen"), getString("currentScreen")) })
    }

    @Test
    fun homeWatchBrowseAndASectionHoldTheirAdUnitsAndASearchIsRecorded() {
        start()
        assertEquals("TOP STORIES-20001", analytics.screenName)
        assertEquals(setOf("/5500/news-phone/top-stories ${AdSize.BANNER}"), adUnits())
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
        host.settle()
        host.top!!.findViewById<EditText>(R.id.editText_search).setText("satellite")
        host.settle()
        assertEquals("satellite", event("event_browse").getString("search_text"))
    }

    @Test
    fun adsThatTheSettingsTurnOffAreNotShown() {
        File(data, "settings.json").run { writeText(readText().replace("\"enabled\": true", "\"enabled\": false")) }
        start()
        assertEquals(emptySet<String>(), adUnits())
        host.tap(article)
        assertEquals(emptySet<String>(), adUnits())
    }
}
