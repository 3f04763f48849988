/*
 * Checks saving stories and following topics: the bookmark icons, the lists in My Feed and their
 * order, and the guids stored at the stub server's SimpleDB endpoint. Unlike the ServedAppTest
 * classes, it starts a new server before each test, stops it after, and frees Picasso's instance
 * itself. simpleDbGuids sends a Select request straight to the server, so each check sees what the
 * app sent and not what it shows. The view helpers walk the view tree and skip hidden branches, so
 * they find only views on screen.
 */
package net.alsatro.english

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest
import com.amazonaws.services.simpledb.model.PutAttributesRequest
import com.squareup.picasso.Picasso
import kotlinx.coroutines.runBlocking
import net.alsatro.english.activity.PersonalTitleActivity
import net.alsatro.english.base.fragment.ALJPersonalBaseFragment
import net.alsatro.english.service.simpledb.SimpleDBQuery
import net.alsatro.english.ui.fragment.personaltitle.ArticlesPersonalTitleFragment
import net.alsatro.english.util.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    /**
     * Set in startServer before each test and used by simpleDbGuids.
     */
    private lateinit var server: ApiServer
    private val host = AppHost()

    @Before fun startServer() {
        server = AppHost.startServer()
        // With the policy already accepted, the launcher shows no policy dialog.
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
    }

    @After fun stopServer() {
        server.stop()
        freePicasso()
    }

    @Test
    fun savedStoriesAndTopicShowInMyFeedNewestFirstAndRemovingOneLeavesSimpleDb() {
        host.launcher()
        open(R.id.tab_2)
        // Before anything is saved, both empty-state messages show.
        assertTrue(host.texts().containsAll(listOf("You are not following any topics yet.", "You have not saved any articles yet.")))
        host.back()

        // The bookmarks of the first two stories of the home feed
        val coastal = "Coastal towns agree on a shared flood defence plan"
        val grain = "Grain prices ease after a record harvest"
        for (title in listOf(coastal, grain)) {
            // homeCard scrolls the card into view first, so its save button exists.
            val save = homeCard(title).findViewById<ImageView>(R.id.imageButtonSave)
            save.performClick()
            host.settle()
            // createdFromResId tells which drawable the icon was set from, so the selected icon
            // shows that the save reached the screen.
            assertEquals(R.drawable.ic_save_selected, shadowOf(save.drawable).createdFromResId)
        }
        // The tag of the Climate collection, from Browse
        open(R.id.tab_4)
        clickText("Climate")
        // The follow button of the Climate section's screen, the first one shown.
        val tag = views(host.top!!.window.decorView, R.id.favoritesButton).first()
        tag.performClick()
        host.settle()
        assertEquals(R.drawable.icon_tag, shadowOf(tag.background).createdFromResId)
        // A set is compared, so the order in which the server returns the guids does not matter.
        assertEquals(setOf("n-1001", "n-1002", "c-climate"), simpleDbGuids().toSet())
        host.back()
        host.back()

        open(R.id.tab_2)
        assertTrue(host.texts().contains("Climate"))
        // Opens the articles tab of My Feed.
        views(host.top!!.window.decorView, R.id.article_tab).first().performClick()
        host.settle()
        val articles = articlesPage().requireView()
        // Grain was saved last and is listed first.
        assertEquals(listOf(grain, coastal), texts(articles).filter { it == grain || it == coastal })

        // Removes the first listed story, which is grain.
        views(articles, R.id.favorite_article_btn).first().performClick()
        host.settle()
        assertEquals(listOf(coastal), texts(articles).filter { it == grain || it == coastal })
        // Removal deletes grain's guid from SimpleDB and keeps the other two.
        assertEquals(setOf("n-1001", "c-climate"), simpleDbGuids().toSet())

        // The saved story's page shows its bookmark as saved
        clickText(coastal)
        val bookmark = host.top!!.findViewById<ImageView>(R.id.icon_right_button_save)
        assertEquals(R.drawable.ic_save_selected, shadowOf(bookmark.drawable).createdFromResId)
    }

    @Test
    fun aStorySavedOfflineIsKeptAndSentOnTheNextStart() {
        host.launcher()
        val connectivity = shadowOf(host.app.getSystemService(ConnectivityManager::class.java))
        // The active network is kept so it can be restored; null then makes the app see no
        // connection.
        val network = host.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        homeCard("Coastal towns agree on a shared flood defence plan").findViewById<View>(R.id.imageButtonSave).performClick()
        host.settle()
        // While offline, nothing has reached SimpleDB yet.
        assertEquals(emptyList<String>(), simpleDbGuids())

        connectivity.setActiveNetworkInfo(network)
        // A second launcher start, now online, is what sends the kept save.
        host.launcher()
        val end = System.currentTimeMillis() + 15000
        // Polls with short settles (at most 2 s each, 200 ms quiet) until the guid arrives or 15 s
        // pass, since the upload arrives some time after the start.
        while (simpleDbGuids().isEmpty() && System.currentTimeMillis() < end) host.settle(2000, 200)
        assertEquals(listOf("n-1001"), simpleDbGuids())
        val save = homeCard("Coastal towns agree on a shared flood defence plan").findViewById<ImageView>(R.id.imageButtonSave)
        // After the restart the card still shows the story as saved.
        assertEquals(R.drawable.ic_save_selected, shadowOf(save.drawable).createdFromResId)
    }

    @Test
    fun withoutASimpleDbClientNothingIsReportedSavedOrRemoved() {
        // The client that settings without SimpleDB values leave.
        val query = SimpleDBQuery().apply {
            // The requests are set but the client is null, so the null client alone must make both
            // calls return false.
            simpleDB = null
            save = PutAttributesRequest("user_news", "n-1001", mutableListOf())
            delete = DeleteAttributesRequest("user_news", "n-1001")
        }
        // Both are suspend functions, so runBlocking runs them from the test thread.
        assertFalse(runBlocking { query.executePut() })
        assertFalse(runBlocking { query.executeDelete() })
    }

    @Test
    fun myFeedFollowsAStorySavedOrRemovedMeanwhile() {
        host.launcher()
        open(R.id.tab_2)
        views(host.top!!.window.decorView, R.id.article_tab).first().performClick()
        host.settle()
        // Kept so the test can check that back returns to this same activity.
        val myFeed = host.top!!
        assertTrue(host.texts().contains("You have not saved any articles yet."))

        // Saved from a link meanwhile: the pulled articles page lists it, and its spinner stops.
        val coastal = "Coastal towns agree on a shared flood defence plan"
        // The story is opened from a link and saved from its toolbar, while My Feed stays below it
        // on the stack.
        host.start(Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/articles/n-1001")))
        host.settle()
        host.top!!.findViewById<View>(R.id.toolbar_save).performClick()
        host.settle()
        host.back()
        // assertSame checks identity: back must return to the existing My Feed, not to a new one.
        assertSame(myFeed, host.top)
        val page = articlesPage().requireView()
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // pull calls the refresh listener directly, and settle lets the reload finish.
        host.pull(swipe)
        host.settle()
        assertEquals(listOf(coastal), texts(page).filter { it == coastal })

        // Recreated, My Feed keeps no pages from before: each of its pages is one its pager shows.
        val recreated = Robolectric.buildActivity(PersonalTitleActivity::class.java).setup().recreate().get()
        host.settle()
        val pager = recreated.findViewById<ViewPager>(R.id.article_pager)
        // Searches one level deep, the activity's fragments and their children, because pages may
        // sit inside a parent fragment.
        val pages = recreated.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<ALJPersonalBaseFragment>()
        // A page whose view is missing or sits outside the pager fails the check.
        assertTrue(pages.isNotEmpty() && pages.all { it.view?.parent === pager })

        // Removed on its page: back on My Feed, the empty state shows again.
        clickText(coastal)
        // Unsaves the story from its toolbar, the same button that saved it.
        host.top!!.findViewById<View>(R.id.toolbar_save).performClick()
        host.settle()
        host.back()
        assertTrue(host.texts().contains("You have not saved any articles yet."))
        // The swipe pulled earlier must not be left spinning.
        assertFalse(swipe.isRefreshing)
    }

    /**
     * Uses the same one-level search as above; first() fails if no articles page is attached.
     */
    private fun articlesPage() = (host.top as FragmentActivity).supportFragmentManager.fragments
        .flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<ArticlesPersonalTitleFragment>().first()

    /** The home feed's card that shows this title, scrolled into view. */
    private fun homeCard(title: String): View {
        val list = host.top!!.findViewById<RecyclerView>(R.id.list_view)
        // Scrolls to each position and settles, because findViewHolderForAdapterPosition gives
        // null for rows that are not laid out.
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            host.settle()
            val item = list.findViewHolderForAdapterPosition(i)?.itemView
            if (item != null && texts(item).contains(title)) return item
        }
        throw AssertionError("no card $title")
    }

    private fun open(tab: Int) {
        views(host.top!!.window.decorView, tab).first().performClick()
        host.settle()
    }

    private fun clickText(text: String) {
        // Matches the exact untrimmed text, unlike texts, then climbs to the nearest view with a
        // click listener; view!! fails if there is none.
        var view: View? = textViews(host.top!!.window.decorView).first { it.text.toString() == text }
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        host.settle()
    }

    private fun textViews(root: View): List<TextView> = when {
        // A hidden view hides its whole subtree, so the branch is skipped.
        !root.isShown -> emptyList()
        root is TextView -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { textViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun views(root: View, id: Int): List<View> = when {
        !root.isShown -> emptyList()
        // A matching view is returned without searching its children.
        root.id == id -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), id) }
        else -> emptyList()
    }

    private fun texts(view: View) = textViews(view).map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    companion object {
        /** The app sets Picasso's one instance as it starts; the next start needs it free again. */
        fun freePicasso() = Picasso::class.java.getDeclaredField("singleton").run { isAccessible = true; set(null, null) }
    }

    /** The guids that the SimpleDB replacement holds. */
    private fun simpleDbGuids(): List<String> {
        // Reads the stored data from the server directly, not through the app.
        val connection = URL(server.simpleDbEndpoint()).openConnection() as HttpURLConnection
        connection.doOutput = true
        // A form-encoded Select of every guid in user_news, where + stands for a space in the
        // expression.
        connection.outputStream.use { it.write("Action=Select&SelectExpression=select+guid+from+user_news".toByteArray()) }
        val xml = connection.inputStream.use { it.readBytes().decodeToString() }
        // Takes each value paired with the name guid, in the order of the reply; the pattern needs
        // Name and Value to follow each other with nothing between them.
        return Regex("<Name>guid</Name><Value>([^<]*)</Value>").findAll(xml).map { it.groupValues[1] }.toList()
    }
}
