/*
 * Tests the Watch tab's live player, its now/next labels and collection videos, plus the tablet
 * schedule's day headers. It also covers how the tab handles a failed refresh and a list that
 * arrives after its view is gone. Phone tests launch through AppHost with the policy accepted and
 * open the tab from home's third tab. The schedule test puts ScheduleAdapter in a bare
 * RecyclerView inside a plain Activity. The caller property set by watchTab is cleared once after
 * the class, and the tab's static isActive flag is reset after each test.
 */
package net.alsatro.english

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brightcove.player.view.BrightcoveVideoView
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.FragmentActivity
import net.alsatro.english.activity.FullscreenLiveVideo
import net.alsatro.english.controller.WatchController
import net.alsatro.english.model.schedule.Program
import net.alsatro.english.ui.adapter.ScheduleAdapter
import net.alsatro.english.ui.fragment.navigator.watch.TabletWatchFragment
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.ViewWatchTablet
import net.danlew.android.joda.JodaTimeAndroid
import org.joda.time.DateTime
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class WatchTest : ServedAppTest() {

    private fun openWatchTab(host: AppHost) {
        // tab_3 opens the watch screen in the app's own FragmentActivity, the one imported from
        // the activity package.
        host.top!!.findViewById<View>(R.id.tab_3).performClick()
        host.settle()
        assertTrue(host.top is FragmentActivity)
    }

    /**
     * Looked up again on each call, since the player belongs to whichever screen is on top.
     */
    private fun player(host: AppHost) = host.top!!.findViewById<BrightcoveVideoView>(R.id.brightcove_video_view)

    @Test
    fun watchTab() {
        val host = AppHost()
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
        openWatchTab(host)
        val tab = host.top!!
        // The server lays its programmes from the hour before this one: 60, 30, 30, 30 minutes.
        val minute = Instant.now().atZone(ZoneOffset.UTC).minute
        // At 10:20 UTC the minute is 20, so now and next are Market Watch and Earth Matters; at
        // 10:40 they are Earth Matters and The Interview.
        val (now, next) = if (minute < 30) "Market Watch" to "Earth Matters" else "Earth Matters" to "The Interview"
        assertEquals(now, tab.findViewById<TextView>(R.id.wacth_now_txt).text.toString())
        assertEquals(next, tab.findViewById<TextView>(R.id.wacth_next_txt).text.toString())
        assertEquals("6000", player(host).currentVideo.id)
        assertTrue(host.texts().containsAll(listOf("LATEST VIDEOS", "Video: building the new sea wall")))

        // Full screen plays the live stream; back returns to the same tab.
        player(host).findViewById<View>(R.id.full_screen).performClick()
        host.settle()
        assertTrue(host.top is FullscreenLiveVideo)
        assertEquals("6000", player(host).currentVideo.id)
        assertTrue(player(host).isPlaying)
        // Back must return to the very same tab instance, so assertSame is used rather than a type
        // check.
        host.back()
        assertSame(tab, host.top)

        // A collection video opens its article, whose player, played a while, goes full screen and plays on from there.
        val row = host.top!!.findViewById<RecyclerView>(R.id.collection_recycler)
        row.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.settle()
        assertTrue(host.top is ArticleDetailActivity)
        // Tapping the player starts it; five seconds of looper time then let it play, so its
        // position can be checked in full screen.
        host.tap(player(host))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        player(host).findViewById<View>(R.id.full_screen).performClick()
        host.settle()
        assertTrue(host.top is FullscreenLiveVideo)
        // Full screen plays the article's own media URL on the served base, not the live stream.
        assertEquals(server.baseUrl + "/media/launch.m3u8", player(host).currentVideo.properties["url"])
        assertTrue(player(host).isPlaying)
        // 5000 ms matches the five seconds idled above, so playback went on from where it stood.
        assertTrue(player(host).currentPosition >= 5000)

        // A day later, from a blocked country: the alternative videos under a popup that closes.
        host.back(); host.back()
        System.setProperty("stubs.geocoder.caller", "198.51.100.20")
        // The saved location time is set two days (2 × 86400000 ms) back; with the caller property
        // set, the next visit to the tab is expected to meet a blocked country.
        PreferenceHelper.saveLongPreference("USER_LOCATION_SAVE", System.currentTimeMillis() - 2 * 86400000L, host.app)
        // Going to tab_1 and back to Watch makes the tab load again.
        host.top!!.findViewById<View>(R.id.tab_1).performClick()
        host.settle()
        openWatchTab(host)
        val popup = host.top!!.findViewById<View>(R.id.alert_blocked_stream)
        assertTrue(popup.isShown)
        assertTrue(host.texts().contains("Video: the satellite launch in ninety seconds"))
        popup.findViewById<View>(R.id.closeNotificationButton).performClick()
        assertFalse(popup.isShown)
    }

    /** The tablet schedule, scrolled down and back up: a day's header stays on its first row (the second row heads the first day). */
    @Test
    fun scheduleDayHeadersStayOnTheirRowsBothWays() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        JodaTimeAndroid.init(activity)
        // The default zone's current offset in whole hours, since integer division drops the rest:
        // +02:00 gives 2, and +05:30 gives 5.
        val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000
        val programs = (0 until 12).map { i ->
            val at = DateTime(2026, 1, 5 + i / 6, 12, 10 * (i % 6)).millis / 1000
            // At UTC+2, startDate is at + 7200 seconds and startTime is "-2:00".
            Program(startDate = "${at + offset * 3600}", startTime = "${-offset}:00", title = Program.Title("Programme $i"))
        }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); adapter = ScheduleAdapter(programs) }
        // The list is 120 pixels high and shows only a few rows at once, so scrolling recycles
        // views and each header must follow its position, not its view.
        activity.setContentView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120))
        shadowOf(Looper.getMainLooper()).idle()
        // First 30 steps of 60 pixels down, then the same back up; each pass fills its own map.
        for (step in listOf(60, -60)) {
            val headers = mutableMapOf<Int, Boolean>()
            repeat(30) {
                list.scrollBy(0, step)
                for (i in 0 until list.childCount) list.getChildAt(i).let {
                    // Every row seen is recorded under its adapter position, and the last sighting
                    // wins.
                    headers[list.getChildAdapterPosition(it)] = it.findViewById<View>(R.id.container_title).visibility == View.VISIBLE }
            }
            // Headers may show only at positions 0, 1 and 6; position 6 is the first programme of
            // 6 January, by i / 6 above.
            assertEquals(setOf(0, 1, 6), headers.filterValues { it }.keys)
        }
    }

    @Test
    fun aFailedRefreshStopsTheSpinnerAndAListArrivingAfterTheViewIsGoneIsKept() {
        val host = AppHost()
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
        // A saved update time of 0 lets the check below see any newer value the kept list writes.
        PreferenceHelper.saveStringPreference("APP_HOME_DATE_UPDATE", "0", host.app)
        openWatchTab(host)
        val tab = host.top as FragmentActivity

        // Pulled while the server fails: the spinner stops.
        assertAFailedPullStopsTheSpinner(host, tab.findViewById(R.id.swipe_container))

        // The screen's view goes while the fragment stays: a watch list loaded then is only kept.
        val watch = tab.supportFragmentManager.findFragmentById(R.id.container)!!
        // commitNow detaches at once, so the view is gone before the list loads.
        tab.supportFragmentManager.beginTransaction().detach(watch).commitNow()
        WatchController.loadWatchList()
        host.settle()
        // A value above 0 shows the load still saved its time with no view there to show the list.
        assertTrue(PreferenceHelper.getStringPreference("APP_HOME_DATE_UPDATE", host.app)!!.toLong() > 0)

        // The tablet watch screen gives its video area the 16:9 height.
        val tablet = TabletWatchFragment()
        // commitNow creates the fragment's view at once, so requireView works on the next line.
        tab.supportFragmentManager.beginTransaction().add(R.id.container, tablet).commitNow()
        assertEquals(ViewWatchTablet(tab).heightVideo, tablet.requireView().findViewById<View>(R.id.fragment2).layoutParams.height)
    }

    /** What outlives a test in this process besides Picasso's instance: the shown tab screen. */
    @After
    fun leaveTheApp() {
        // The flag is static, so it would otherwise still be set when the next test's tab starts.
        FragmentActivity.isActive = false
    }

    companion object {
        /**
         * Runs once after the class; watchTab is the only test that sets the caller property, and
         * a system property would otherwise reach later test classes.
         */
        @AfterClass @JvmStatic
        fun forgetCaller() { System.clearProperty("stubs.geocoder.caller") }
    }
}
