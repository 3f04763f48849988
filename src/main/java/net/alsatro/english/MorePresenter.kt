/*
 * Runs a menu list screen. On start it loads the menu items into the view and styles the toolbar,
 * and on click it routes each item identifier to a section list, a support email, sharing, a store
 * rating or a web page. The activity, view and toolbar controller are nullable and are cleared by
 * onDestroy, and later calls reach them through safe calls, except onStart. On tablets, pages open
 * as fragments through the view's changeFragment and the toolbar title follows the clicked item;
 * on phones they open new activities.
 */
package net.alsatro.english

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.activity.MoreSectionActivity
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.MoreItemsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ShareController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.model.Share
import net.alsatro.english.model.responses.SettingsResponseModel
import net.alsatro.english.model.settings.MenuItem
import net.alsatro.english.ui.fragment.BrowserFragment
import net.alsatro.english.ui.fragment.MoreSectionFragment
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants
import net.alsatro.english.util.safeStartActivity

class MorePresenter(
    private var activity: Activity?,
    private var moreListView: MoreListView?,
    private val isModal: Boolean,
    private val title: String?
) : Presenter {

    /**
     * This is only set when the activity is a BaseActivity; otherwise it is null and every toolbar
     * call is skipped.
     */
    private var toolbarController: ToolbarController? = (activity as? BaseActivity)?.toolbarController

    /**
     * This is rebuilt on each read and appends a fixed store link to the localized share message.
     */
    private val messageForShareApp: String
        get() = "${activity?.getString(R.string.share_message)} https://play.google.com/store/apps/details?id=net.alsatro.arabic"

    private val supportEmailSubject: String?
        get() {
            var message: String? = activity?.getString(R.string.support)
            // Example: on a tablet the subject is the support string, a space, then the tablet
            // string.
            if (ScreenController.isTablet()) message +=
                " ${activity?.getString(R.string.tablet)}"
            return message
        }

    /**
     * A screen view is recorded on every resume, not only the first.
     */
    override fun onResume() {
        AnalyticsController.trackerView(activity, "AboutUs", "AboutUs")
    }

    override fun onStart() {
        // The activity must still be set here, since onDestroy nulls it and !! would then throw.
        val moreItems = MoreItemsController.getMoreItems(activity!!.applicationContext)
        moreListView?.loadData(moreItems)
        // customToolbar calls setNavigationIcon again, so the modal alpha is applied twice.
        setNavigationIcon()
        customToolbar()
    }

    /**
     * The references are dropped so the presenter keeps no activity or view alive after teardown.
     */
    override fun onDestroy() {
        activity = null
        moreListView = null
        toolbarController = null
    }

    fun onClickMenuItem(menuItem: MenuItem) {
        // This is null until settings have loaded, and then the page items open nothing but still
        // log their event.
        val settingsResponseModelData: SettingsResponseModel.Data? =
            AlJazeeraApplication.getInstance().settingResponse?.data
        // Only items that put content in the detail pane set this, and only those change the
        // tablet title.
        var showsInDetailPane = false

        when (menuItem.identifier) {
            "more-sections" -> {
                showsInDetailPane = true
                intentToMoreSection("more-sections")
            }
            "support" ->  {
                AnalyticsController.trackerEvent("OnClick_Support")
                intentToEmailSupport()
                AnalyticsController.logBasicEvent("event_more", "support")
            }
            "privacy-policy" -> {
                // The URL may still be null inside the settings and is passed on unchecked.
                settingsResponseModelData?.let {
                    AnalyticsController.trackerEvent("OnClick_PrivacyPolicy")
                    intentToBrowser(it.urls?.privacyPolicy)
                    showsInDetailPane = true
                }
                AnalyticsController.logBasicEvent("event_more", "privacy_policy")
            }
            "terms-and-conditions" -> {
                settingsResponseModelData?.let{
                    AnalyticsController.trackerEvent("OnClick_TermsAndCondition")
                    intentToBrowser(it.urls?.termsAndConditions)
                    showsInDetailPane = true
                }
                AnalyticsController.logBasicEvent("event_more", "terms_and_conditions")
            }
            "share-this-app" -> {
                AnalyticsController.trackerEvent("OnClick_ShareThisApp")
                val share = Share(
                    contentTitle = activity?.getString(R.string.app_name),
                    contentDescription = messageForShareApp
                )
                // The share URL is set apart from the constructor fields.
                share.setShareURL(activity?.getString(R.string.share_url))
                onClickShareThisAppListener(share)
                AnalyticsController.logBasicEvent("event_more", "share_app")
            }
            "rate-this-app" -> {
                AnalyticsController.trackerEvent("OnClick_RateThisApp")
                // This targets the running app's own package, unlike the fixed link in the share
                // message.
                ActivityLaunchHelper.openGooglePlay(activity, activity?.packageName)
                AnalyticsController.logBasicEvent("event_more", "rate_app")
            }
            "about-us" -> {
                settingsResponseModelData?.let{
                    AnalyticsController.trackerEvent("OnClick_AboutAljazeera")
                    intentToBrowser(it.urls?.aboutUs)
                    showsInDetailPane = true
                }
                AnalyticsController.logBasicEvent("event_more", "about_us")
            }
        }

        // Example: on a tablet, "about-us" with settings loaded sets the title to the item label;
        // on a phone, or for "support", the title is unchanged. Unknown identifiers match no
        // branch and do nothing.
        if (ScreenController.isTablet() && showsInDetailPane) toolbarController?.setTitleListener(menuItem.label?.text)
    }

    /**
     * The identifier is only used on the phone path, as the "type" extra; the tablet fragment is
     * built without it.
     */
    private fun intentToMoreSection(identifier: String) {
        if (ScreenController.isTablet()) {
            val fragment = MoreSectionFragment.newInstance(true)
            moreListView?.changeFragment(fragment)
        } else{
            val intent = Intent(activity, MoreSectionActivity::class.java)
            val bundle = bundleOf("type" to identifier)
            intent.putExtras(bundle)
            activity?.startActivity(intent)
            // The slide animation is applied right after the launch so it replaces the default
            // transition.
            activity?.overridePendingTransition(
                R.anim.animation_slide_out_from_right, R.anim.animation_slide_in_from_right
            )
        }
    }

    private fun intentToEmailSupport() {
        val emailIntent = Intent(Intent.ACTION_SEND)
        // "message/rfc822" narrows the chooser to email apps, and EXTRA_EMAIL must be an array of
        // addresses.
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(Constants.SUPPORT_EMAIL))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, supportEmailSubject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, "")
        activity?.let { activity -> activity.safeStartActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_email))) }
    }

    /**
     * Both paths hand the page over under the same "url" key, as a fragment argument on tablets
     * and an intent extra on phones.
     */
    private fun intentToBrowser(url: String?) {
        if (ScreenController.isTablet()) {
            val browserFragment = BrowserFragment()
            browserFragment.arguments =  bundleOf("url" to url)
            moreListView?.changeFragment(browserFragment)
        } else {
            val intentWebView = Intent(activity, InAppBrowserActivity::class.java)
            intentWebView.putExtra("url", url)
            activity?.startActivity(intentWebView)
        }
    }

    private fun onClickShareThisAppListener(share: Share) {
        ShareController(activity, share).configureShare()
    }

    private fun setNavigationIcon() {
        // Modal screens hide the left button by setting its alpha to 0 rather than changing its
        // visibility.
        if (isModal) toolbarController?.setAlphaLeftButton(0)
    }

    private fun customToolbar() {
        // Sets the primary colour background, white title, full opacity without scrolling, a gone
        // left button and the given title.
        toolbarController?.let {
            it.setBackgroundToolbar(it.resources.getColor(R.color.primary_color))
            it.setTitleTextColor(it.resources.getColor(android.R.color.white))
            it.setAlphaWithoutScroll(255)
            it.setLeftButtonVisibility(View.GONE)
            it.setTitleListener(title)
        }
        setNavigationIcon()
    }

}
