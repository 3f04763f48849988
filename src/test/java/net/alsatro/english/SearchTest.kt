/*
 * Tests the search screen against the served content: typed queries, a place link on an article,
 * and empty or cleared queries. tap walks the top window's views depth first, finds the first
 * TextView with the given text, climbs to the nearest ancestor with a click listener and clicks
 * it. openSearch accepts the policy, launches, goes to Browse and opens search from its toolbar
 * button.
 */
package net.alsatro.english

import android.content.Intent
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlenor.volley.base.VolleyClient
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.SearchActivity
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : ServedAppTest() {
    private fun AppHost.tap(text: String) {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            // Children are searched in index order, so the first match in layout order wins.
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(top!!.window.decorView)
        // The click goes to the nearest ancestor that has a listener, such as a list row holding
        // the title.
        while (!view!!.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        settle()
    }

    private fun openSearch() = AppHost().apply {
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, app)
        launcher()
        tap("Browse")
        // On Browse this toolbar button leads to SearchActivity, as the next assertion checks.
        top!!.findViewById<View>(R.id.toolbar_back).performClick()
        settle()
        assertTrue(top is SearchActivity)
    }

    @Test
    fun searchFromTheToolbarListsTheMatchesAndOpensOne() {
        val host = openSearch()

        host.top!!.findViewById<EditText>(R.id.editText_search).setText("satellite")
        host.settle()
        val rows = host.top!!.findViewById<RecyclerView>(R.id.recycler_search)
        // The visible rows must carry exactly these two titles, in this order.
        assertEquals(listOf("Weather satellite reaches its final orbit", "Video: the satellite launch in ninety seconds"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.titleSuggestText).text.toString() })
        val first = rows.getChildAt(0)
        assertTrue(first.findViewById<TextView>(R.id.dateTextView).run { isShown && text.isNotBlank() })
        assertTrue(first.findViewById<ImageView>(R.id.imageSuggested).drawable is TransitionDrawable)

        host.tap("Weather satellite reaches its final orbit")
        assertTrue(host.top is ArticleDetailActivity)
        assertTrue(host.texts().contains("Weather satellite reaches its final orbit"))
    }

    @Test
    fun aPlaceOfAStorySearchesForIt() {
        val host = AppHost()
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
        // A view intent for an article URL opens that article in front of home.
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/n-1001")))
        host.settle()
        // The article's place label is clicked; the search screen must open with it as the query.
        host.shown("North coast").performClick()
        host.settle()
        assertTrue(host.top is SearchActivity)
        assertEquals("North coast", host.top!!.findViewById<EditText>(R.id.editText_search).text.toString())
    }

    @Test
    fun noMatchShowsNoResultsAndAnEmptyQueryAsksNothing() {
        val host = openSearch()
        val search = host.top!!.findViewById<EditText>(R.id.editText_search)
        search.setText("zebra")
        host.settle()
        assertTrue(host.texts().contains("No results found"))
        assertFalse(host.top!!.findViewById<View>(R.id.recycler_search).isShown)

        var asked = 0
        // Volley reports each finished request to this listener, so a count of zero means no
        // search request ran for the empty text.
        VolleyClient.requestQueue.addRequestFinishedListener<Any> { if (it.url.contains("/aja/search/")) asked++ }
        search.setText("")
        host.settle()
        assertEquals(0, asked)
        assertFalse(host.top!!.findViewById<View>(R.id.progressBar).isShown)

        // A query cleared before its answer comes leaves the list empty.
        search.setText("satellite")
        // There is no settle between the two setText calls, so any answer to the satellite query
        // can only arrive after the query is empty.
        search.setText("")
        host.settle()
        assertFalse(host.top!!.findViewById<View>(R.id.recycler_search).isShown)
        // An empty adapter, not only a hidden list, shows that the late answer was not put in.
        assertEquals(0, host.top!!.findViewById<RecyclerView>(R.id.recycler_search).adapter!!.itemCount)
    }
}
