/*
 * Drives the article screens through AppHost against the stub server: opening a story from the
 * home feed or from a link, following links inside a paragraph, opening the gallery, swiping
 * between stories, and pausing a video when it is swiped away. home stores the policy-accepted and
 * swipe preferences before it starts the launcher, so each test begins past the policy dialog,
 * with swiping on or off as asked. Some tests overwrite the served data files, and freshData
 * copies them back after each test.
 */
package net.alsatro.english

import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brightcove.player.view.BrightcoveVideoView
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.GalleryActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.model.Share
import net.alsatro.english.ui.adapter.ArticleDetailPageAdapter
import net.alsatro.english.ui.viewholder.articledetail.ParagraphViewHolder
import net.alsatro.english.ui.viewholder.articledetail.VideoViewHolder
import net.alsatro.english.util.PreferenceHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ArticleTest : ServedAppTest() {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host with an empty
     * activity stack.
     */
    private val host = AppHost()

    private fun home(swipe: Boolean = false) {
        // Stored before the launcher starts, so the first screen already reads both values.
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        PreferenceHelper.saveBooleanPreference("swipeable-articles", swipe, host.app)
        host.launcher()
    }


    @Test
    fun tappingAStoryOpensItsBodyItsLinksItsImageAndASuggestion() {
        home()
        host.tap("Grain prices ease after a record harvest")
        assertTrue(host.top is ArticleDetailActivity)
        host.shown("Wheat futures fell for a third straight week as a record harvest filled silos.")

        // Each of the paragraph's two links opens its own page.
        val paragraph = host.shown("Traders expect bread prices to follow within months, the grain board said, and millers agreed.")
        // Each pair holds a link's text and the page path that its URL must end with.
        for ((link, page) in listOf("grain board" to "about-us", "millers" to "support")) {
            // The span is found by the link's position in the text; single() fails if that range
            // holds no link or more than one.
            val at = paragraph.text.indexOf(link)
            (paragraph.text as Spanned).getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(paragraph)
            // The span only asks for the browser activity; settle is what lets AppHost start it.
            host.settle()
            assertTrue(host.top is InAppBrowserActivity)
            assertTrue(host.top!!.intent.getStringExtra("url")!!.endsWith("/pages/$page"))
            // Back returns to the article, so the next link is clicked on the same paragraph.
            host.back()
        }
        // Its row bound again to another paragraph shows that one.
        var row: View = paragraph
        // Climbs from the text view to the row that the RecyclerView holds directly, the only view
        // whose holder it can look up.
        while (row.parent !is RecyclerView) row = row.parent as View
        ((row.parent as RecyclerView).getChildViewHolder(row) as ParagraphViewHolder)
            .setData(host.top!!, JSONObject("{\"type\": \"paragraph\", \"content\": [{\"type\": \"text\", \"content\": \"Mills ran all night.\"}]}"), Share())
        // The same TextView now holds only the new text, so setData replaces what the row showed.
        assertEquals("Mills ran all night.", paragraph.text.toString())

        host.tap("Weather satellite reaches its final orbit")
        host.shown("The weather satellite reached its final orbit nine days after launch.")
    }

    /**
     * xxhdpi gives a density of 3, so a 12dp title is expected at about 36 px.
     */
    @Test @Config(qualifiers = "xxhdpi")
    fun anArticlesTitleSourceQuoteAndTopicsShowAndOpen() {
        home()
        host.tap("Coastal towns agree on a shared flood defence plan")
        // The title is 12dp high on a phone of any density.
        val title = host.shown("Coastal towns agree on a shared flood defence plan")
        // textSize is in pixels, so it is compared with dp times density, within 0.5.
        assertEquals(12 * title.resources.displayMetrics.density, title.textSize, 0.5f)
        assertEquals(R.id.sourceTextView, host.shown("News agencies").id)
        // A quote whose author comes without a name shows no author line.
        host.shown("\"We will be ready before the storms.\"")
        // A missing author name printed as text would show as the literal "null".
        assertFalse("null" in host.texts())

        // Another topic opens its section.
        host.tap("Climate")
        assertTrue(host.top is SectionActivity)
    }

    @Test
    fun anImageOpensTheGalleryOfTheArticlesImages() {
        home()
        // The link intent is started directly, as an outside app would send it; AppHost resolves
        // it to the app's activity.
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/g-4001")))
        host.settle()
        // tap climbs from this image view to the nearest clickable parent.
        host.tap(host.views().first { it.id == R.id.imageGallery && it.isShown })
        assertTrue(host.top is GalleryActivity)
        // The gallery pager is expected to hold one page per image of the article, three here.
        assertEquals(3, host.top!!.findViewById<ViewPager>(R.id.galleryPager).adapter!!.count)
    }

    @Test
    fun withSwipingOnASwipeShowsTheNextStory() {
        home(swipe = true)
        host.tap("Coastal towns agree on a shared flood defence plan")
        val pager = host.top!!.findViewById<ViewPager>(R.id.pager)
        // Moving the pager down one page shows the story that follows in the home feed.
        pager.currentItem = pager.currentItem - 1
        host.settle()
        // The search is limited to the current fragment's view, because the pager also keeps the
        // pages beside it.
        val page = (pager.adapter as ArticleDetailPageAdapter).getFragment(pager.currentItem)!!.view!!
        host.shown("Wheat futures fell for a third straight week as a record harvest filled silos.", page)

        // The home feed's ad slot comes next there: swiping passes it by.
        pager.currentItem = pager.currentItem - 1
        host.settle()
        // A second step down lands on the video story, not on a page for the ad slot.
        host.shown("Video: building the new sea wall", (pager.adapter as ArticleDetailPageAdapter).getFragment(pager.currentItem)!!.view!!)
    }

    @Test
    fun anHttpLinkOpensItsArticleAndAnUnknownGuidShowsTheError() {
        home()
        // A link whose path ends in a known guid opens that story.
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/n-1003")))
        host.settle()
        host.shown("The weather satellite reached its final orbit nine days after launch.")

        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/no-such-story")))
        host.settle()
        // An unknown guid leaves the error panel shown.
        assertTrue(host.top!!.findViewById<View>(R.id.include_errror).isShown)
        // With the server failing, the kept story still shows, under no error.
        File(data, "articles.json").writeText("[]")
        // The served list is now empty, so this load gets no story from the server.
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/n-1003")))
        host.settle()
        host.shown("The weather satellite reached its final orbit nine days after launch.")
        assertFalse(host.top!!.findViewById<View>(R.id.include_errror).isShown)
    }

    @Test
    fun swipingOnFromAVideoStoryScrolledToItsPlayerPausesIt() {
        home(swipe = true)
        host.tap("Video: building the new sea wall")
        val pager = host.top!!.findViewById<ViewPager>(R.id.pager)
        val list = (pager.adapter as ArticleDetailPageAdapter).getFragment(pager.currentItem)!!.view!!
            .findViewById<RecyclerView>(R.id.body_reciclerView)
        // Picks the first laid-out row whose holder is a VideoViewHolder; first() fails if none is
        // on screen yet.
        val at = (0 until list.childCount).first { list.getChildViewHolder(list.getChildAt(it)) is VideoViewHolder }
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(list.getChildAdapterPosition(list.getChildAt(at)), 0)
        host.settle()
        // After scrolling with offset 0 and settling, the video row is the topmost child.
        val video = list.getChildAt(0)
        assertTrue(list.getChildViewHolder(video) is VideoViewHolder)
        // A click on the row starts playback.
        video.performClick()
        host.settle()
        val player = video.findViewById<BrightcoveVideoView>(R.id.brightcove_video_view)
        assertTrue(player.isPlaying)
        // Leaving the page by swiping is what must pause the player.
        pager.currentItem = pager.currentItem - 1
        host.settle()
        assertFalse(player.isPlaying)
    }

    /**
     * The server reads the files on each request, so a test's overwrite would reach the next test
     * without this copy.
     */
    @After
    fun freshData() { copyData() }
}
