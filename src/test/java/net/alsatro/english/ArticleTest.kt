package net.alsatro.english

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.GalleryActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.ui.adapter.ArticleDetailPageAdapter
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleTest : ServedAppTest() {
    private val host = AppHost()

    private fun home(swipe: Boolean = false) {
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        PreferenceHelper.saveBooleanPreference("swipeable-articles", swipe, host.app)
        host.launcher()
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The shown text, scrolling the screen's lists down to it as a person would. */
    private fun shown(text: String, root: View = host.top!!.window.decorView): TextView {
        fun match() = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString().trim() == text }
        for (list in views(root).filterIsInstance<RecyclerView>().filter { it.isShown }) {
            for (i in 0 until list.adapter!!.itemCount) {
                match()?.let { return it }
                list.scrollToPosition(i)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            }
        }
        return match() ?: throw AssertionError("No \"$text\" in ${host.top} ${host.texts()}")
    }

    /** Taps the shown text where a person would: on it, or on the row that takes the tap. */
    private fun tap(text: String) = tap(shown(text))

    private fun tap(shown: View) {
        var view = shown
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        host.settle()
    }

    @Test
    fun tappingAStoryOpensItsBodyItsLinkItsImageAndASuggestion() {
        home()
        tap("Grain prices ease after a record harvest")
        assertTrue(host.top is ArticleDetailActivity)
        shown("Wheat futures fell for a third straight week as a record harvest filled silos.")

        val paragraph = shown("Traders expect bread prices to follow within months, the grain board said.")
        (paragraph.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(paragraph) }
        host.settle()
        assertTrue(host.top is InAppBrowserActivity)
        assertTrue(host.top!!.intent.getStringExtra("url")!!.endsWith("/pages/about-us"))
        host.back()

        tap("Weather satellite reaches its final orbit")
        shown("The weather satellite reached its final orbit nine days after launch.")
    }

    @Test
    fun anImageOpensTheGalleryOfTheArticlesImages() {
        home()
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/g-4001")))
        host.settle()
        tap(views(host.top!!.window.decorView).first { it.id == R.id.imageGallery && it.isShown })
        assertTrue(host.top is GalleryActivity)
        assertEquals(3, host.top!!.findViewById<ViewPager>(R.id.galleryPager).adapter!!.count)
    }

    @Test
    fun withSwipingOnASwipeShowsTheNextStory() {
        home(swipe = true)
        tap("Coastal towns agree on a shared flood defence plan")
        val pager = host.top!!.findViewById<ViewPager>(R.id.pager)
        pager.currentItem = pager.currentItem - 1
        host.settle()
        val page = (pager.adapter as ArticleDetailPageAdapter).getFragment(pager.currentItem)!!.view!!
        shown("Wheat futures fell for a third straight week as a record harvest filled silos.", page)

        // The home feed's ad slot comes next there: swiping passes it by.
        pager.currentItem = pager.currentItem - 1
        host.settle()
        shown("Video: building the new sea wall", (pager.adapter as ArticleDetailPageAdapter).getFragment(pager.currentItem)!!.view!!)
    }

    @Test
    fun anHttpLinkOpensItsArticleAndAnUnknownGuidShowsTheError() {
        home()
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/n-1003")))
        host.settle()
        shown("The weather satellite reached its final orbit nine days after launch.")

        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/no-such-story")))
        host.settle()
        assertTrue(host.top!!.findViewById<View>(R.id.include_errror).isShown)
    }
}
