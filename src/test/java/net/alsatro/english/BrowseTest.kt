package net.alsatro.english

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.squareup.picasso.Picasso
import net.alsatro.english.activity.AllShowActivity
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.FragmentActivity
import net.alsatro.english.activity.SectionActivity
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest : ServedAppTest() {

    /** Settles until the screen shows what a request brings, or 30 s have passed. */
    private fun AppHost.settleUntil(shown: AppHost.() -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        do settle() while (!shown() && System.currentTimeMillis() < end)
    }

    private fun AppHost.find(id: Int) = views(top!!.window.decorView).filter { it.id == id && it.isShown }

    @Test
    fun browseToSectionArticleAndViewAll() {
        val host = AppHost()
        host.launcher()
        host.dialog!!.findViewById<View>(R.id.btn_agree).performClick()
        host.settle()
        host.top!!.findViewById<View>(R.id.tab_4).performClick()
        host.settleUntil { texts().contains("LATEST") }
        assertTrue(host.top is FragmentActivity)
        assertTrue(host.texts().containsAll(listOf("TOPICS", "Climate", "Economy", "LATEST", "Grain prices ease after a record harvest")))
        val pager = host.top!!.findViewById<ViewPager>(R.id.browse_pager)
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 0
        assertEquals(0, pager.currentItem)
        // Latest has 6 items and maxItemCount is 5: the row shows 5, then "View All".
        val rows = host.find(R.id.collection_recycler).map { it as RecyclerView }
        assertEquals(listOf(2, 5), rows.map { it.adapter!!.itemCount })
        assertEquals(1, host.find(R.id.viewAllShowTextView).size)

        // Pull to refresh reloads the categories from the server.
        PreferenceHelper.saveStringPreference("APP_BROWSE_DATE_UPDATE", "0", host.app)
        val swipe = host.top!!.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        host.pull(swipe)
        host.settleUntil { PreferenceHelper.getStringPreference("APP_BROWSE_DATE_UPDATE", app) != "0" }
        assertTrue(PreferenceHelper.getStringPreference("APP_BROWSE_DATE_UPDATE", host.app)!!.toLong() > 0)
        assertEquals(2, host.find(R.id.collection_recycler).size)
        // Pulled while the server fails: the spinner stops too.
        assertAFailedPullStopsTheSpinner(host, swipe)

        // A section opens its collection with its header and stories; a story opens the article.
        host.find(R.id.collection_recycler).first().let { (it as RecyclerView).getChildAt(0).performClick() }
        host.settle()
        assertTrue(host.top is SectionActivity)
        host.settleUntil { texts().contains("Coastal towns agree on a shared flood defence plan") }
        assertTrue(host.texts().containsAll(listOf("TOPICS", "Climate")))
        // The header, the three stories and the settings' ad at the second place.
        assertEquals(5, host.top!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        host.top!!.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(1).performClick()
        host.settle()
        assertTrue(host.top is ArticleDetailActivity)
        host.back()
        host.back()

        // "View All" lists every item of its category.
        host.find(R.id.viewAllShowTextView).single().performClick()
        host.settle()
        assertTrue(host.top is AllShowActivity)
        assertEquals(6, host.top!!.findViewById<RecyclerView>(R.id.all_view_recyclerview).adapter!!.itemCount)
    }

    @Test
    fun unknownSectionShowsTheErrorPanel() {
        val host = AppHost()
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.launcher()
        host.start(Intent(host.app, SectionActivity::class.java).putExtra("guid", "c-unknown").putExtra("TOPIC_TITLE", "Topics"))
        host.settleUntil { find(R.id.include_errror).isNotEmpty() }
        assertTrue(host.find(R.id.include_errror).isNotEmpty())
        host.find(R.id.tryAgainButton).single().performClick()
        host.settleUntil { find(R.id.include_errror).isNotEmpty() }
        assertTrue(host.find(R.id.include_errror).isNotEmpty())
    }

    /** What outlives a test in this process besides Picasso's instance: the shown tab screen. */
    @After
    fun leaveTheApp() {
        FragmentActivity.isActive = false
    }
}
