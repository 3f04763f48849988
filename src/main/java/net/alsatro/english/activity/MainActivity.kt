/*
 * Hosts the home screen and acts as the callback target for the home fragments. On creation it
 * decides whether the news fragment gets the live-stream card. The decision depends on whether the
 * device is a tablet, whether cached video data has expired, and the geo-block settings. It then
 * sets up the bottom navigation and opens any article forwarded in the intent. Save and unsave
 * clicks change favoriteIds only after the coroutine call to ArticleController succeeds.
 * topStoriesGuids, when set, lets the article screen page through the top stories.
 */
package net.alsatro.english.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.os.bundleOf
import kotlinx.coroutines.launch
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ArticleController
import net.alsatro.english.controller.CacheExpirationController
import net.alsatro.english.controller.GeoBlockController
import net.alsatro.english.controller.ImageController
import net.alsatro.english.controller.ImageUrlController
import net.alsatro.english.controller.OrientationController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.UserController
import net.alsatro.english.interfaces.OnUIThreadViewFunctions
import net.alsatro.english.model.BlockContent
import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.model.article.Image
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.ui.fragment.navigator.NewsFragment
import net.alsatro.english.ui.widget.BottomNavigation
import net.alsatro.english.util.AJImageSize
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.Constants
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.SurveyMonkeyUtil
import net.alsatro.english.util.Utils
import net.alsatro.english.util.replaceFragmentAllowingStateLoss
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), OnUIThreadViewFunctions {

    /**
     * When this is non-null, viewOpenNewsDetail passes the whole list and the clicked item's
     * index. When it is null, only the clicked item's offline data is passed.
     */
    var topStoriesGuids: List<ArticleOffline>? = null
    /**
     * The getter replaces null with an empty list, so reads never return null. Assigning null only
     * resets it to a fresh empty list on the next read.
     */
    var favoriteIds: MutableList<String>? = null
        get() {
            if (field == null) {
                field = ArrayList()
            }
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set full screen
        if (OrientationController.orientationLandScapeAndDifferentToTablet(this)) {
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        setContentView(R.layout.activity_base)

        // Tablets always get the home screen without the live-stream card. Phones first refresh
        // the location when the cached video data has expired, and otherwise go straight to the
        // geo-block check.
        if (ScreenController.isTablet()) {
            showHomeScreenWithoutLiveStreamCard()
        } else {
            if (CacheExpirationController.cacheVideoHasExpired()) {
                updateLocation()
            } else {
                checkForGeoBlock()
            }
        }

        setupBottomNavBar()

        // This also runs from onNewIntent, so a forwarded article opens both on first launch and
        // when the activity is reused.
        processArticleIntent(intent)

        SurveyMonkeyUtil.init(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        SurveyMonkeyUtil.onResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        Companion.isActive = true
    }
    override fun onStop() {
        super.onStop()
        Companion.isActive = false
    }

    private fun updateLocation() {
        // If the IP lookup returns null, the card is shown without any geo-block check. Otherwise
        // the check runs after the lookup has finished.
        launch {
            val locationIP = GeoBlockController.getLocationIP()
            if (locationIP == null) {
                showHomeScreenWithLiveStreamCard()
            } else {
                checkForGeoBlock()
            }
        }
    }

    private fun checkForGeoBlock() {
        // If the application has no settings response yet, this method places no fragment at all.
        val settingResponse = AlJazeeraApplication.instance.settingResponse
        if (settingResponse != null) {
            val blockedCountries = settingResponse.data?.urls?.blocked
            if (GeoBlockController.isVideoBlocked(blockedCountries)) {
                showHomeScreenWithoutLiveStreamCard()
            } else {
                showHomeScreenWithLiveStreamCard()
            }
        }
    }

    private fun showHomeScreenWithLiveStreamCard() = showHomeScreen(true)

    private fun showHomeScreenWithoutLiveStreamCard() = showHomeScreen(false)

    /**
     * Each call builds a new NewsFragment with the flag stored under "skipAudioBlocked". That flag
     * is true for the live-stream-card path and false for the other. The fragment replaces
     * whatever is in the container.
     */
    private fun showHomeScreen(skipAudioBlocked: Boolean) {
        val bundle = bundleOf(
                "skipAudioBlocked" to skipAudioBlocked
        )
        val fragment = NewsFragment()
        fragment.arguments = bundle
        replaceFragmentAllowingStateLoss(R.id.container, fragment)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This updates the stored intent so that later reads of intent return the newest one, not
        // the one the activity was created with.
        setIntent(intent)

        processArticleIntent(intent)
    }

    private fun processArticleIntent(intent: Intent) {
        // Only intents carrying "forwardToArticle" are routed, and their whole extras bundle is
        // passed on. The bundle is treated as non-null because the extra was found.
        if (intent.hasExtra("forwardToArticle")) {
            val bundle = intent.extras
            navigateToArticleDetail(this, bundle!!)
        }
    }

    override fun populateImage(imageView: ImageView?, imageUrl: String?, imageSize: AJImageSize?) {
        imageView?.apply {
            // imageSize must be non-null whenever imageView is present. If the resized URL comes
            // back null, no image is loaded.
            ImageUrlController.resizeImage(imageUrl, imageSize!!)?.let {
                ImageController.loadImage(it, R.drawable.default_image_loader, this)
            }
        }
    }

    override fun viewPictureGallery(clickableView: View?, newsItem: BlockContent?, pictureIndex: Int, isStoryImage: Boolean) {
        // A null item or null image list gives an empty list. The gallery still opens with
        // pictureIndex.
        val imageList = ArrayList<Image>().apply {
            newsItem?.images?.let { addAll(it) }
        }
        startActivity(ActivityLaunchHelper.galleryIntent(this, imageList, pictureIndex))
    }

    override fun viewFullScreenLiveStream() {
        // A CLOSE message is posted on the event bus before the live video screen is launched.
        EventBus.getDefault().post(UIEvent.MessageEvent(UIEvent.MessageEvent.MessageType.CLOSE))

        // The stream id, URL and title come from stored preferences. The remaining values label
        // the source as top stories, with an empty carousel name.
        val guid = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING_ID", this)
        val url = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING", this)
        val title = PreferenceHelper.getStringPreference("PREF_LIVE_STREAMING_TITLE", this)
        val segmentName = "TOP_STORIES"
        val segmentIndex = Constants.FULL_SCREEN_VIDEO_SOURCE.TOP_STORIES.ordinal
        val carouselName = ""
        val sectionName = "TOP_STORIES"

        ActivityLaunchHelper.launchFullscreenLiveVideo(
                ActivityLaunchHelper.getVideoBundle(guid, url, title),
                carouselName,
                sectionName,
                segmentIndex,
                segmentName,
                Constants.EVENTS.SCREEN_IDS.TOP_STORIES
        )
    }

    override fun viewOpenNewsDetail(clickableView: View?, newsItem: BlockContent?, viewType: Int) {
        val intent =  Intent(this, ArticleDetailActivity::class.java)

        val bundle = bundleOf(
                "collection_guid" to "TopStories",
                "guid" to newsItem?.guid,
                "title" to getString(R.string.home_title))

        if (topStoriesGuids == null) {
            bundle.putParcelable("offline_data", newsItem?.dataForOffline)
        } else {
            bundle.putParcelableArrayList("guids", ArrayList(topStoriesGuids!!))
            // The index is worked out from the list and the clicked guid, so the article screen
            // opens on that item within the list.
            bundle.putInt("current_index", Utils.getCurrentItemIndex(topStoriesGuids, newsItem?.guid))
        }

        intent.putExtra("source_type", "TOP_STORIES")
        intent.putExtras(bundle)

        startActivity(intent)
        overridePendingTransition(R.anim.animation_slide_out_from_right, R.anim.animation_slide_in_from_right)
    }

    override fun doNavigationButtonClick(button: BottomNavigation.BottomNavigationButtons) {
        onButtonClick(button)
    }

    override fun shareStoryClick(clickableView: View?, newsItem: BlockContent?) {
        val sendIntent = Intent()

        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, newsItem?.url)

        startActivity(Intent.createChooser(sendIntent, "Share"))
    }

    override fun saveStoryClick(clickableView: View?, newsItem: BlockContent?) {
        val saveImageButton = clickableView?.findViewById<ImageButton>(R.id.imageButtonSave)

        // Without user info the click does nothing. Otherwise the button is disabled until the
        // coroutine re-enables it, which blocks overlapping requests. Because favoriteIds is never
        // null, a guid not in the list adds the item and any other case removes it. A null
        // newsItem throws here.
        if (UserController.hasUserInfo(this)) {
            saveImageButton?.isClickable = false
            if (favoriteIds?.contains(newsItem?.guid) == false) {
                updateCollection(saveImageButton, newsItem!!)
            } else {
                removeCollection(saveImageButton, newsItem!!)
            }
        }
    }

    private fun updateCollection(view: ImageView?, newsItem: BlockContent) {
        // The icon switches to saved before the network call. If the call fails, the icon goes
        // back to unsaved and favoriteIds stays unchanged.
        view?.setImageResource(Utils.getBackgroundFavorites(true))
        AnalyticsController.trackerEvent("OnClick_FavoriteArticle")

        launch {
            val operationSuccess = ArticleController.updateCollection(newsItem, "article", false)
            if (operationSuccess) {
                favoriteIds?.add(newsItem.guid!!)
            } else {
                view?.setImageResource(Utils.getBackgroundFavorites(false))
            }
            view?.isClickable = true
        }
    }

    private fun removeCollection(view: ImageView?, newsItem: BlockContent) {
        // This mirrors updateCollection. The icon shows unsaved at once and is restored to saved
        // if the delete fails, and the guid is dropped from favoriteIds only on success.
        view?.setImageResource(Utils.getBackgroundFavorites(false))

        launch {
            val operationSuccess = ArticleController.deleteCollection(newsItem.guid)
            if (operationSuccess) {
                favoriteIds?.remove(newsItem.guid!!)
            } else {
                view?.setImageResource(Utils.getBackgroundFavorites(true))
            }
            view?.isClickable = true
        }
    }

    companion object {
        /**
         * As a static field, this flag is readable from other classes. It is true only between
         * onStart and onStop.
         */
        @JvmField
        var isActive = false
    }
}
