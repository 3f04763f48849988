/*
 * Shows the user's favourites on three pager pages (topics, articles, programmes) under a row of
 * tab headers. Favourites are read from FavoriteDao into one list that the adapter also holds, and
 * renderItems then refreshes the adapter and the screen. setTabPosition keeps the header styling,
 * the analytics records and the pager's current page in step, whether it is called by a header
 * click or by a swipe. The page-change listener calls onHide on the page being left and onShow on
 * the page being entered, and onResume reloads the list when a stored flag asks for it.
 */
package net.alsatro.english.ui.fragment.personaltitle

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import net.alsatro.english.R
import net.alsatro.english.activity.EmptyActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.fragment.ALJPersonalBaseFragment
import net.alsatro.english.base.helper.applyBoldStyle
import net.alsatro.english.base.helper.applyPlainStyle
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.UserController
import net.alsatro.english.dao.FavoriteDao
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.ui.adapter.PersonalTitleFragmentAdapter
import net.alsatro.english.ui.fragment.BaseFragment
import net.alsatro.english.util.PreferenceHelper

/**
 * PERSONAL TITLE FRAGMENT
 * USE setTabPosition() TO CHANGE TAB POSITIONS
 */
class PersonalTitleFragment : BaseFragment() {
    private val TAG = PersonalTitleFragment::class.java.simpleName
    private var mAdapter: PersonalTitleFragmentAdapter? = null
    /**
     * Index of the page that last received onShow, or -1 before the first page is shown; while it
     * is -1, the page listener skips the onHide/onShow calls.
     */
    private var selectedPosition = -1
    /**
     * Shared with the adapter, so it must be changed in place (clear and addAll) and never
     * reassigned.
     */
    private val userNewsList: MutableList<FavoritesNews> = ArrayList()

    /**
     * Tab to restore after each reload; renderItems reapplies it so a refresh does not move the
     * user back to the first tab.
     */
    private var lastPosition = TOPICS_TAB

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_personal_title, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The four header texts use !!, so the layout must contain each of these ids or
        // onViewCreated throws NullPointerException.
        val title = requireView().findViewById<View>(R.id.personal_tile_title_txt) as TextView?
        title!!.applyPlainStyle()

        val topicTxt = requireView().findViewById<View>(R.id.topic_tab_txt) as TextView?
        topicTxt!!.applyPlainStyle()

        val articleTxt = requireView().findViewById<View>(R.id.article_tab_txt) as TextView?
        articleTxt!!.applyPlainStyle()

        val programmesTab = requireView().findViewById<View>(R.id.programmes_tab_txt) as TextView?
        programmesTab!!.applyPlainStyle()

        val pager = requireView().findViewById<View>(R.id.article_pager) as ViewPager?
        if (pager != null) {
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // Example: going from page 0 to page 2 calls onHide on page 0 and then onShow
                    // on page 2. A selection made before the posted block below has run only
                    // records the position.
                    if (selectedPosition != -1) {
                        mAdapter?.getItem(selectedPosition)?.onHide()
                        mAdapter?.getItem(position)?.onShow()
                    }
                    selectedPosition = position
                    // Keeps the header styling in step when the user swipes instead of tapping a
                    // header.
                    setTabPosition(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            })
        }
        // The spinner stays visible until renderItems hides it, so it keeps spinning if
        // loadArticles returns before rendering.
        val progressBar: ProgressBar? = requireView().findViewById<View>(R.id.user_article_progressbar) as ProgressBar?
        progressBar?.visibility = View.VISIBLE
        setTabPosition(TOPICS_TAB)
        // The posted block runs after onViewCreated has finished, so mAdapter is set by then even
        // though it is assigned further down.
        pager?.post {
            mAdapter?.getItem(0)?.onShow()
            selectedPosition = 0
        }
        // The same userNewsList instance is handed to the adapter, so loadArticles refills it in
        // place instead of replacing it. The pages are this fragment's own children.
        mAdapter = PersonalTitleFragmentAdapter(childFragmentManager, userNewsList) { sourceFragment -> loadArticles(sourceFragment) }
        pager?.adapter = mAdapter
        // Header clicks only call setTabPosition. Moving the pager there fires onPageSelected,
        // which does the onHide/onShow handover.
        val topicsTab = requireView().findViewById<View>(R.id.topics_tab) as LinearLayout?

        topicsTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setTabPosition(TOPICS_TAB)
            }
        })

        val articleTab = requireView().findViewById<View>(R.id.article_tab) as RelativeLayout?
        articleTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setTabPosition(ARTICLES_TAB)
            }
        })

        val programmeTab = requireView().findViewById<View>(R.id.programmes_tab) as LinearLayout?
        programmeTab?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setTabPosition(PROGRAMS_TAB)
            }
        })

        // Opens EmptyActivity with the view's context.
        val infoButton = requireView().findViewById<View>(R.id.settingImageView) as ImageView?
        infoButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(view.context, EmptyActivity::class.java))
            }
        })

        // Closing is handled by the host activity's back handling.
        val closeButton = requireView().findViewById<View>(R.id.closeImageView) as ImageView?
        closeButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.onBackPressed()
            }
        })
        // The first load passes no page, so no refresh indicator is shown or cleared.
        loadArticles(null)
        // The list was just read fresh, so a pending reload request is cleared to stop onResume
        // from reloading it again.
        PreferenceHelper.saveBooleanPreference("USER_DELETE_FAVORITE", false, requireActivity())
        // The welcome text is set only on tablets.
        if(ScreenController.isTablet()){
            setUserWelcomeMessage()
        }
    }

    private fun setUserWelcomeMessage() {
        // Looks up the same view twice: first to set the text and then to make it bold.
        val welcome_message = requireView().findViewById<View>(R.id.personal_tile_user_txt) as TextView?
        welcome_message?.text = resources.getString(R.string.personal_tile_user_message)

        val txtBold = requireView().findViewById<View>(R.id.personal_tile_user_txt) as TextView?
        txtBold?.applyBoldStyle()
    }

    /**
     * Each branch gives the chosen tab the selected text colour and the "on" background, and the
     * other two get the unselected look. Each call sends a tracker event and a screen name. This
     * also happens on swipes and on every renderItems call, not only on clicks. A position other
     * than 0–2 matches no branch: it changes no styling but is still stored and passed to the
     * pager.
     */
    private fun setTabPosition(position: Int) {
        when (position) {
            TOPICS_TAB -> {
                AnalyticsController.trackerEvent("OnClick_PT_Topics")
                val articleTab = requireView().findViewById<View>(R.id.article_tab) as RelativeLayout?
                articleTab?.setBackgroundColor(resources.getColor(android.R.color.transparent))

                val programmeTab = requireView().findViewById<View>(R.id.programmes_tab) as LinearLayout?
                programmeTab?.setBackgroundResource(R.drawable.topic_tab_off_right)

                val topicTab = requireView().findViewById<View>(R.id.topics_tab) as LinearLayout?
                topicTab?.setBackgroundResource(R.drawable.topic_tab_on_left)

                val topic_txt = requireView().findViewById<View>(R.id.topic_tab_txt) as TextView?
                topic_txt?.setTextColor(resources.getColor(R.color.tab_selected_text_color))

                val article_txt = requireView().findViewById<View>(R.id.article_tab_txt) as TextView?
                article_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                val program_txt = requireView().findViewById<View>(R.id.programmes_tab_txt) as TextView?
                program_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                AnalyticsController.recordScreenName(activity, "MY_FEED_TOPICS-10014", "MY_FEED")
            }
            ARTICLES_TAB -> {
                AnalyticsController.trackerEvent("OnClick_PT_Article")
                val topic_txt = requireView().findViewById<View>(R.id.topic_tab_txt) as TextView?
                topic_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                val article_txt = requireView().findViewById<View>(R.id.article_tab_txt) as TextView?
                article_txt?.setTextColor(resources.getColor(R.color.tab_selected_text_color))

                val program_txt = requireView().findViewById<View>(R.id.programmes_tab_txt) as TextView?
                program_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                val articleTab = requireView().findViewById<View>(R.id.article_tab) as RelativeLayout?
                articleTab?.setBackgroundColor(resources.getColor(R.color.slide_menu_text_color))

                val programmeTab = requireView().findViewById<View>(R.id.programmes_tab) as LinearLayout?
                programmeTab?.setBackgroundResource(R.drawable.topic_tab_off_right)

                val topicTab = requireView().findViewById<View>(R.id.topics_tab) as LinearLayout?
                topicTab?.setBackgroundResource(R.drawable.topic_tab_off_left)

                AnalyticsController.recordScreenName(activity, "MY_FEED_ARTICLES-10013", "MY_FEED")
            }
            PROGRAMS_TAB -> {
                AnalyticsController.trackerEvent("OnClick_PT_Programmes")
                val topic_txt = requireView().findViewById<View>(R.id.topic_tab_txt) as TextView?
                topic_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                val article_txt = requireView().findViewById<View>(R.id.article_tab_txt) as TextView?
                article_txt?.setTextColor(resources.getColor(R.color.tab_unselected_text_color))

                val program_txt = requireView().findViewById<View>(R.id.programmes_tab_txt) as TextView?
                program_txt?.setTextColor(resources.getColor(R.color.tab_selected_text_color))

                val articleTab = requireView().findViewById<View>(R.id.article_tab) as RelativeLayout?
                articleTab?.setBackgroundColor(resources.getColor(android.R.color.transparent))

                val programmeTab = requireView().findViewById<View>(R.id.programmes_tab) as LinearLayout?
                programmeTab?.setBackgroundResource(R.drawable.topic_tab_on_right)

                val topicTab = requireView().findViewById<View>(R.id.topics_tab) as LinearLayout?
                topicTab?.setBackgroundResource(R.drawable.topic_tab_off_left)

                AnalyticsController.recordScreenName(activity, "MY_FEED_PROGRAMMES-10012", "MY_FEED")
            }
        }
        // Stored even when nothing matched, so renderItems will reuse whatever value was passed.
        lastPosition = position
        val pager = requireView().findViewById<View>(R.id.article_pager) as ViewPager?
        pager?.currentItem = position

    }

    /**
     * LOAD ARTICLES IN LIST ON THIS FRAGMENT
     */
    private fun loadArticles(sourceFragment: ALJPersonalBaseFragment?) {
        val app = AlJazeeraApplication.getInstance()
        // Returns with no user info, so no list change, no render, and the spinner stays visible.
        if (!UserController.hasUserInfo(app)) {
            return
        }
        // Only a reload started from a page shows that page's refresh indicator.
        if (sourceFragment != null) {
            sourceFragment.showRefreshIndicator()
        }
        val articles = FavoriteDao.getFavoriteArticles(app)
        // A null result keeps the previous contents, but renderItems below still runs and
        // re-renders them.
        if (articles != null) {
            userNewsList.clear()
            userNewsList.addAll(articles)
        }
        // This runs only after the list has been refilled, so the adapter is notified with the new
        // contents. The reload is done then, so the page's indicator goes off again.
        renderItems()
        sourceFragment?.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_container)?.isRefreshing = false
    }

    /**
     * Reapplies the stored tab, passes the refilled list to the adapter, shows the pager on
     * lastPosition and hides the spinner.
     */
    private fun renderItems() {

        setTabPosition(lastPosition)

        mAdapter?.notifyDataSetChanged(userNewsList)
        val pager = requireView().findViewById<ViewPager>(R.id.article_pager)
        pager?.visibility = View.VISIBLE
        // Puts the pager back on the stored tab after the adapter has been notified.
        pager?.currentItem = lastPosition
        val progressBar: ProgressBar? = requireView().findViewById<View>(R.id.user_article_progressbar) as ProgressBar?
        progressBar?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the stored flag is true, then sets it back to false so each request
        // causes one reload.
        if (PreferenceHelper.getBooleanPreference("USER_DELETE_FAVORITE", requireActivity())) {
            loadArticles(null)
            PreferenceHelper.saveBooleanPreference("USER_DELETE_FAVORITE", false, requireActivity())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Gives the last shown page its onHide, to pair with the onShow it received.
        if (selectedPosition != -1) {
            mAdapter?.getItem(selectedPosition)?.onHide()
        }
        // The fragment's view is usually already gone by the time onDestroy runs
        val pager = view?.findViewById<View>(R.id.article_pager) as ViewPager?
        pager?.adapter = null
    }

    /**
     * Tab ids double as page indexes, because setTabPosition assigns them directly to the pager's
     * currentItem.
     */
    companion object {
        const val TOPICS_TAB = 0
        const val ARTICLES_TAB = 1
        const val PROGRAMS_TAB = 2
    }
}
