/*
 * Robolectric tests that drive the home screen through AppHost against data files under data. Each
 * test first edits those JSON files (articles, feed, settings) by plain string replacement. It
 * then calls startHome, which stores the accepted-policy flag and launches the app. The tests then
 * check the list's view holders, banners, tabs and requests. cards turns every list position into
 * a comparable row, scrolling to each card and waiting for its picture. addStory writes one story
 * into both the articles file and the feed's id lists, so the next load or refresh picks it up.
 * Connectivity changes go through Robolectric's ConnectivityManager shadow plus a
 * CONNECTIVITY_ACTION broadcast.
 */
package net.alsatro.english

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanlenor.volley.base.VolleyClient
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.PersonalTitleActivity
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.widget.TextViewWithImages
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.util.Date

/** The home tab from the start: the server's stories in their cards, tabs, refresh, new-stories and offline banners. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : ServedAppTest() {
    /**
     * One host per test: JUnit builds a new test instance for every test method, so no two tests
     * share a host.
     */
    private val host = AppHost()

    private fun startHome(): RecyclerView {
        // Stored before launcher() so the screen that launches is the one the callers go on to
        // read.
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        // A device creates the manifest's startup provider (ProcessLifecycleOwner) with the process; Robolectric only on demand.
        Robolectric.setupContentProvider(InitializationProvider::class.java, host.app.packageName + ".androidx-startup")
        host.launcher()
        // The list id depends on isTablet at run time, so under the xlarge-land qualifier the
        // tablet list is returned. The !! fails the test if no screen is on top after launch.
        return host.top!!.findViewById(if (ScreenController.isTablet()) R.id.list_view_tablet else R.id.list_view)
    }

    /** Scrolls to each card in turn and reads it as shown: holder, title, whether its picture arrived, time, whether title and time lie within the card. */
    private fun cards(list: RecyclerView): List<List<Any?>> = (0 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i)
        // findViewHolderForAdapterPosition returns null for a position not laid out, so each
        // scroll must settle before the lookup, or the !! throws.
        host.settle(quietMs = 300)
        val card = list.findViewHolderForAdapterPosition(i)!!.itemView
        // Takes whichever of the two picture views is a shown ImageView. It is null when neither
        // is, as for the breaking-news card, and the row's third value is then false.
        val picture = listOf(R.id.image_url, R.id.image_author).map { card.findViewById<View>(it) }.firstOrNull { it is ImageView && it.isShown } as ImageView?
        repeat(50) { if (picture != null && picture.drawable !is BitmapDrawable) host.settle(quietMs = 100) }
        // Row layout: holder class name, title text, picture loaded, date text, and a fit flag.
        // The fit flag is true only when the title and date views both exist and are shown. Their
        // drawing rects, mapped into the card's coordinates, must also have positive height and
        // lie between 0 and the card's height. A missing view makes it false through == true.
        listOf(list.findViewHolderForAdapterPosition(i)!!.javaClass.simpleName,
            card.findViewById<TextView>(R.id.news_title_field)?.text?.toString(),
            picture?.drawable is BitmapDrawable,
            card.findViewById<TextView>(R.id.dateTextView)?.text?.toString(),
            listOf(R.id.news_title_field, R.id.dateTextView).all { id -> card.findViewById<View>(id)?.let { it.isShown &&
                Rect().also { r -> it.getDrawingRect(r); (card as ViewGroup).offsetDescendantRectToMyCoords(it, r) }
                    .let { r -> r.height() > 0 && r.top >= 0 && r.bottom <= card.height } } == true })
    }

    @Test
    fun phoneFeedTabsRefreshAndBanners() {
        val list = startHome()
        val cards = cards(list)
        // Only the first three values are compared, with live-stream and ad holders filtered out.
        // This checks the order of stories whatever positions those extra cards take.
        assertEquals(listOf(
            listOf("DefaultNewsViewHolder", "Coastal towns agree on a shared flood defence plan", true),
            listOf("DefaultNewsViewHolder", "Grain prices ease after a record harvest", true),
            listOf("VideoNewsViewHolder", "Video: building the new sea wall", true),
            listOf("BreakingNewsViewHolder", "Weather satellite reaches its final orbit", false),
            listOf("OpinionNewsViewHolder", "Why our cities need more night buses", true),
            listOf("PictureGalleryNewsViewHolder", "In pictures: the lantern festival", true),
            listOf("VideoNewsViewHolder", "Video: the satellite launch in ninety seconds", true)),
            cards.filter { it[0] != "LiveStreamViewHolder" && it[0] != "AdHomeScreenViewHolder" }.map { it.take(3) })
        // Unfiltered, the live card is at index 1, between the first and second story.
        assertEquals("LiveStreamViewHolder", cards[1][0])

        // Pull to refresh asks the server again: a story added there since comes first.
        addStory("n-1009", "Night trains return to the coast line")
        // SwipeRefreshLayout only starts a refresh when its child can't scroll further up, so the
        // list goes back to position 0 first.
        list.scrollToPosition(0)
        host.settle()
        val swipe = host.top!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        host.pull(swipe)
        host.settle()
        // cards re-reads every position, so title 0 being the new story means the refresh put it
        // first.
        assertEquals("Night trains return to the coast line", cards(list)[0][1])

        // Losing connectivity shows the offline banner; its button closes it.
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The shadow only changes what ConnectivityManager reports. The broadcast is what tells
        // the app's receivers.
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        host.settle()
        val banner = host.top!!.findViewById<View>(R.id.view_no_connectivity)
        assertTrue(banner.isShown && "No internet connection" in host.texts())
        // No settle between click and check: the banner must already be GONE when the click
        // handler returns.
        host.top!!.findViewById<View>(R.id.closeNotificationButton).performClick()
        assertEquals(View.GONE, banner.visibility)
        // Back online on a connected Wi-Fi network, broadcast again, so the tab steps below run
        // with a network.
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        host.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))

        // The five tabs switch screens; Home tapped on Home stays there.
        val home = host.top
        // Tapping the current tab must neither finish nor replace the activity: host.top stays the
        // very same object.
        host.top!!.findViewById<View>(R.id.tab_1).performClick()
        host.settle()
        assertTrue(host.top === home && !home!!.isFinishing)
        // Ends on tab_1 so the news fragment is back in R.id.container for the My Feed step. Each
        // step compares the class name of the fragment held in that container.
        for ((tab, screen) in listOf(R.id.tab_3 to "WatchFragment", R.id.tab_4 to "BrowseFragment",
                R.id.tab_5 to "MoreFragment", R.id.tab_1 to "NewsFragment")) {
            host.top!!.findViewById<View>(tab).performClick()
            host.settle()
            assertEquals(screen, (host.top as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName)
        }
        assertTrue(host.top is MainActivity)

        // Scrolled down, off to My Feed and back a minute later: the reload shows the new-stories banner.
        val main = host.top as MainActivity
        // Scrolled away from the top before the reload; the new-stories banner is expected for
        // this scrolled case.
        main.findViewById<RecyclerView>(R.id.list_view).scrollBy(0, 600)
        addStory("n-1010", "Harbour ferry gets a solar roof")
        // tab_2 opens a separate activity, leaving main and its fragment alive underneath.
        host.top!!.findViewById<View>(R.id.tab_2).performClick()
        host.settle()
        assertTrue(host.top is PersonalTitleActivity)
        // Read from main while PersonalTitleActivity is on top.
        val news = main.supportFragmentManager.findFragmentById(R.id.container) as NewsFragment
        // Instead of waiting a minute, the private mLastUpdateDate is set to Date(0) by
        // reflection, so the return finds the last update long past. getDeclaredField throws
        // NoSuchFieldException if the field is absent.
        NewsFragment::class.java.getDeclaredField("mLastUpdateDate").apply { isAccessible = true }.set(news, Date(0))
        host.back()
        // After back() main must be on top again with the banner shown, and its text must name the
        // story added before leaving.
        assertTrue(host.top === main && main.findViewById<View>(R.id.alert_new_stories).isShown)
        assertTrue(main.findViewById<TextView>(R.id.textViewNews).text.contains("Harbour ferry gets a solar roof"))
    }

    @Test
    fun aStoryChangedOnTheServerSinceItWasKeptReadsAsChangedOffline() {
        startHome()
        val articles = File(data, "articles.json")
        // The kept story gets a later lastupdateddate and altered wording, so the server's copy
        // now differs from the one loaded at launch.
        articles.writeText(articles.readText().replace("\"lastupdateddate\": 1767254400", "\"lastupdateddate\": 1767265000")
            .replace("for a third straight week", "for a fourth straight week"))
        val swipe = host.top!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        host.pull(swipe)
        host.settle()
        // Offline from here on, so the article opened below can only show what the refresh stored:
        // the changed fourth-week sentence.
        shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        host.tap("Grain prices ease after a record harvest")
        host.shown("Wheat futures fell for a fourth straight week as a record harvest filled silos.")
    }

    @Test @Config(qualifiers = "xlarge-land")
    fun tabletGridListsTheStoriesWithTimesAndPictures() {
        // The grid's last tile has no title or date style: its stories still show their own title and time.
        File(data, "settings.json").run { writeText(readText().replace(
            "\"title\": {\"text\": \"\", \"style\": \"tileTitle\"}, \"label\": {\"text\": \"\", \"style\": \"tileLabel\"}, \"date\": {\"text\": \"\", \"style\": \"tileDate\"}}]}}}",
            "\"label\": {\"text\": \"\", \"style\": \"tileLabel\"}}]}}}")) }
        // The settings edit above must happen before startHome, because the grid reads settings on
        // launch.
        val cards = cards(startHome())
        assertEquals(listOf("Coastal towns agree on a shared flood defence plan", "Grain prices ease after a record harvest",
            "Video: building the new sea wall", "Weather satellite reaches its final orbit", "Why our cities need more night buses",
            "In pictures: the lantern festival", "Video: the satellite launch in ninety seconds"), cards.map { it[1] })
        // Every tablet card must be a NewsViewHolder with a loaded picture, a non-blank time and
        // both texts inside the card. This includes the tile whose title and date styles were
        // removed.
        assertTrue(cards.all { it[0] == "NewsViewHolder" && it[2] == true && !(it[3] as String?).isNullOrBlank() && it[4] == true })
    }

    @Test
    fun aLiveStreamStoryAndTheLiveCardEachHaveTheirOwnCard() {
        addStory("l-5001", "Live coverage")
        // replaceFirst matches the first SmallCard news entry in the file, which is the story
        // addStory just put at the front. It becomes a LIVE_STREAM story with empty mode and
        // layout.
        File(data, "articles.json").run { writeText(readText().replaceFirst("\"storyType\": \"News\", \"storyMode\": \"Normal\", \"layoutType\": \"SmallCard\"",
            "\"storyType\": \"LIVE_STREAM\", \"storyMode\": \"\", \"layoutType\": \"\"")) }
        val list = startHome()
        // Positions 0 and 1 are the live-stream story and the live card. Each is scrolled to and
        // settled before its holder is read, and may be null if not laid out.
        val cards = (0..1).map { list.scrollToPosition(it); host.settle(quietMs = 300); list.findViewHolderForAdapterPosition(it) }
        assertEquals(listOf("LiveStreamViewHolder", "LiveStreamViewHolder"), cards.map { it?.javaClass?.simpleName })
        // Two distinct holder objects, not one holder reported for both positions.
        assertNotSame(cards[0], cards[1])
    }

    @Test
    fun settingsWithoutAMainMenuStillOpenTheHome() {
        // Renaming the key means the settings carry no main list at all.
        File(data, "settings.json").run { writeText(readText().replace("\"main\": [", "\"tabs\": [")) }
        startHome()
        host.shown("Coastal towns agree on a shared flood defence plan")
    }

    @Test
    fun anImageMarkerInATitleShowsItsImage() {
        // A bare widget on the application context; no screen is launched.
        val title = TextViewWithImages(host.app)
        title.text = "Live [img src=ic_place/] now"
        // The bracketed marker must yield exactly one ImageSpan over the text.
        assertEquals(1, (title.text as Spanned).getSpans(0, title.text.length, ImageSpan::class.java).size)
    }

    @Test
    fun aLiveStreamThatTheCatalogueLacksAndWithNoUrlKeepsItsPicture() {
        File(data, "settings.json").run {
            // Removes the stream URL entry and changes live-streaming-id from 6000 to 6999, so the
            // live card has neither a URL nor that id.
            writeText(readText().replace("\"live-streaming\": \"{base}/media/live.m3u8\",", "").replace("\"live-streaming-id\": \"6000\"", "\"live-streaming-id\": \"6999\""))
        }
        val list = startHome()
        // Position 1 is where the live card sits on the phone layout.
        list.scrollToPosition(1)
        host.settle()
        val card = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertTrue(card.findViewById<View>(R.id.VideoLiveStreamCard).isShown)
        // The picture card is shown while the video view is not.
        assertFalse(card.findViewById<View>(R.id.brightcove_video_view).isShown)
    }

    @Test
    fun anEmptyFeedIsNotAskedForAgainAndAgain() {
        // One block whose articles list is empty.
        File(data, "feed.json").writeText("{\"id\": 1, \"blocks\": [{\"blockId\": \"top-stories\", \"title\": \"Top Stories\", \"guid\": \"top-stories\", \"articles\": []}]}")
        val list = startHome()
        var asked = 0
        // Counts only requests to the home stories path that finish from here on; the ones made
        // during launch aren't counted.
        VolleyClient.requestQueue.addRequestFinishedListener<Any> { if (it.url.contains("/storiesv2/home")) asked++ }
        host.settle()
        // Zero more home requests after settling: the empty result is not fetched again, and the
        // list stays empty.
        assertEquals(0, asked)
        assertEquals(0, list.adapter!!.itemCount)
    }

    /**
     * JUnit runs this before each test, ahead of the file edits each test makes.
     */
    @Before
    fun freshData() { copyData() }

    private fun addStory(guid: String, title: String) {
        val articles = File(data, "articles.json")
        // Inserts a complete story object right after the first [ in articles.json. This relies on
        // the first bracket in the file opening the story array. pubDate and lastupdateddate carry
        // the same value.
        articles.writeText(articles.readText().replaceFirst("[", "[{\"guid\": \"$guid\", \"storyType\": \"News\", \"storyMode\": \"Normal\", " +
            "\"layoutType\": \"SmallCard\", \"section\": \"World\", \"topic\": \"Travel\", \"pubDate\": 1767262000, \"lastupdateddate\": 1767262000, " +
            "\"title\": \"$title\", \"summary\": \"\", \"image\": \"{base}/images/$guid/{width}x{height}.png\", \"header\": {\"type\": \"image\"}, \"related\": []},"))
        val feed = File(data, "feed.json")
        // replace, not replaceFirst, so the guid goes to the head of every articles list in the
        // feed, in each block that has one.
        feed.writeText(feed.readText().replace("\"articles\": [", "\"articles\": [\"$guid\", "))
    }
}
