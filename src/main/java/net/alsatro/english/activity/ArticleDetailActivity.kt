/*
 * Shows articles in a swipeable pager, each page a fragment from ArticleDetailPageAdapter built
 * from the intent extras. On a first launch, onCreate may turn an http deep link into a guid
 * extra. configureViews then sets the adapter, the start page and a page listener that hides the
 * old fragment, shows the new one, logs the swipe and posts a fragment-change event.
 * mSelectedPosition is the state shared by that listener and onBackPressed, and onResume re-reads
 * whether swiping is enabled.
 */
package net.alsatro.english.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.adapter.OnPageChangeListenerAdapter
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.adapter.ArticleDetailPageAdapter
import net.alsatro.english.ui.dialogs.FeaturePopupDialog
import net.alsatro.english.ui.widget.AdvancedViewPager
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.addFragmentAllowingStateLoss
import org.greenrobot.eventbus.EventBus

class ArticleDetailActivity : BaseActivity() {

    private var mViewPager: AdvancedViewPager? = null
    /**
     * Tracks the last selected page; the listener reads it as the previous page before overwriting
     * it, and onBackPressed uses it to find the current fragment.
     */
    var mSelectedPosition: Int = 0
    var shareAlert: AlertDialog? = null


    /**
     * Ignores new intents without calling setIntent, so intent keeps returning the one that
     * created the activity.
     */
    override fun onNewIntent(intent: Intent) {
        // NO-OP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_article_detail)
        mViewPager = findViewById(R.id.pager)
        if (savedInstanceState == null) {

            var deepLinkUri: Uri? = intent.data
            // Only an http-scheme URI is used; any other scheme, or no data, leaves the extras
            // unchanged.
            deepLinkUri = if (deepLinkUri?.scheme == "http") {
                deepLinkUri
            } else {
                null
            }
            if (deepLinkUri != null) {
                // The URI's last path segment becomes the article guid.
                intent.putExtra("guid", deepLinkUri.lastPathSegment)
            }
            configureViews(intent.extras)
        }
        //Configure bottom nav bar
        setupBottomNavBar()
        resetActiveButtons()
    }

    private fun showNotificationPopup() {
        // Shown only when swiping is enabled and the FEATURE_POPUP_SWIPE preference is false; the
        // same key is handed to the dialog as preference_key.
        if (PreferenceHelper.getBooleanPreference("swipeable-articles", AlJazeeraApplication.getInstance())) {
            if (!PreferenceHelper.getBooleanPreference("FEATURE_POPUP_SWIPE", applicationContext)) {
                val dialog = FeaturePopupDialog().apply {
                    arguments = bundleOf(
                            "title" to this@ArticleDetailActivity.getString(R.string.text_offline_viewing_title),
                            "description" to this@ArticleDetailActivity.getString(R.string.text_offline_viewing_description),
                            "button_title" to this@ArticleDetailActivity.getString(R.string.text_offline_viewing_close_button),
                            "image" to R.drawable.ic_swipe_left,
                            "preference_key" to "FEATURE_POPUP_SWIPE"
                    )
                }
                addFragmentAllowingStateLoss(dialog, FeaturePopupDialog.TAG)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on each resume, so a change to the swipeable-articles preference applies when
        // returning to this screen.
        mViewPager?.pagingEnabled = PreferenceHelper.getBooleanPreference("swipeable-articles", AlJazeeraApplication.getInstance())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val fragment = (mViewPager?.adapter as? ArticleDetailPageAdapter)?.getFragment(mSelectedPosition)
        fragment?.onBackPressed()
        finish()
        overridePendingTransition(
                R.anim.animation_slide_in_from_left,
                R.anim.animation_slide_out_from_left
        )
    }

    private fun configureViews(arguments: Bundle?) {
        arguments?.let {
            // A missing guids list becomes an empty list; the adapter still receives the whole
            // bundle.
            val offlineContent: List<ArticleOffline> =
                    if (arguments.getParcelableArrayList<ArticleOffline>("guids") == null) {
                        emptyList()
                    } else {
                        arguments.getParcelableArrayList("guids")!!
                    }

            val adapter = ArticleDetailPageAdapter(supportFragmentManager, it)
            val fragmentChange = UIEvent.OnFragmentChange()

            mViewPager?.apply {
                visibility = View.VISIBLE
                setAdapter(adapter)
                addOnPageChangeListener(object : OnPageChangeListenerAdapter(){
                    override fun onPageSelected(position: Int) {
                            // mSelectedPosition still holds the previous page here, so that
                            // fragment is hidden before the new one is shown.
                            adapter.getFragment(mSelectedPosition)?.onHide()
                            val fragment = adapter.getFragment(position)
                            fragment?.onShow()
                        val selectedOffline = offlineContent[position]
                        // Direction is computed from the old position before mSelectedPosition is
                        // updated below.
                        AnalyticsController.logSwipeEvent(
                                "event_swiped",
                                if(position > mSelectedPosition) "backward" else "forward",
                                selectedOffline.guid,
                                selectedOffline.title?.contentColumn
                        )
                        mSelectedPosition = position
                        EventBus.getDefault().post(fragmentChange)
                    }

                })
                // Converts current_index into a reversed pager position. For example, 10 articles
                // with current_index 2 give page 7. Without a list the one page is page 0.
                val lastestIndex = adapter.count - arguments.getInt("current_index", 0) - 1
                currentItem = lastestIndex
                // Posted to the pager's message queue, so onShow runs after pending layout work
                // when the starting page's fragment can exist; a null fragment is skipped.
                post {
                    adapter.getFragment(lastestIndex)?.onShow()
                }
            }

            showNotificationPopup()
        }
    }

    override fun onDestroy() {
        // The share dialog is dismissed only if it is showing, before the window goes away.
        shareAlert?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
        // Clearing the adapter after super.onDestroy drops the pager's reference to the page
        // adapter.
        mViewPager?.adapter = null

    }
}
