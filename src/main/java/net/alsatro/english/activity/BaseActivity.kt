/*
 * Base activity that screens extend to share system bar styling, a portrait lock on phones, a
 * privacy-consent dialog, an app-update popup, an offline banner and a bottom navigation bar with
 * audio controls. onCreate runs these in order: it styles the bars before super, then sets
 * orientation, then the consent dialog, and shows the update popup only once consent is already
 * stored. Between onResume and onPause the activity takes events from the default EventBus and
 * local push broadcasts. Playback goes through the application's media controller and its shared
 * playerState, which onPlaybackStateChanged mirrors into the navigation bar; onDestroy releases
 * the toolbar, the dialog and the application listener.
 */
package net.alsatro.english.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.alsatro.common.component.widgets.AJCustomDialog
import net.alsatro.english.R
import net.alsatro.english.base.AlJazeeraApplication
import net.alsatro.english.base.helper.AlJazeeraBottomNavigationHelper
import net.alsatro.english.controller.AnalyticsController
import net.alsatro.english.controller.ScreenController
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.interfaces.AppDelegate
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.notification.event.UIEvent.MessageEvent.MessageType
import net.alsatro.english.ui.NotificationPushController
import net.alsatro.english.ui.dialogs.FeaturePopupDialog
import net.alsatro.english.ui.widget.BottomNavigation
import net.alsatro.english.util.ActivityLaunchHelper
import net.alsatro.english.util.PreferenceHelper
import net.alsatro.english.util.Utils
import net.alsatro.english.util.addFragmentAllowingStateLoss
import net.alsatro.english.util.subscribe
import net.alsatro.english.util.unsubscribe
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(), AppDelegate, CoroutineScope {
    /**
     * Can be set only from within the module, and onDestroy clears it to null, so readers must
     * handle null.
     */
    var toolbarController: ToolbarController? = null
        internal set

    /**
     * Built by setUpGDPRDialog, and stays null when the policy was accepted before this screen was
     * created.
     */
    private var dialogGDPR: AJCustomDialog? = null

    var bottomNavigation: BottomNavigation? = null
        private set

    /**
     * Registered only between onResume and onPause for NOTIFICATION_PUSH_KEY broadcasts, so this
     * screen shows a push only while it is in the foreground.
     */
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            NotificationPushController.showNotificationPush(this@BaseActivity, intent)
        }
    }

    /**
     * The main dispatcher alone is the scope's context, so launch starts on the UI thread. No Job
     * is attached, so nothing here cancels those coroutines when the activity ends.
     */
    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        Utils.setLightSystemNavigationBar(window, this)
        Utils.setLightSystemStatusBar(window, this)
        super.onCreate(savedInstanceState)
        setOrientation()
        setUpGDPRDialog()
        // A true UPDATE_POPUP flag ends onCreate here and skips the update popup. It is the same
        // key that showAppUpdatePopup hands to the popup as preference_key.
        if (PreferenceHelper.getBooleanPreference("UPDATE_POPUP", applicationContext)) {
            return
        }

        // If the application holds a popup that is visible, onCreate ends here. A hidden one falls
        // through, but showAppUpdatePopup then returns at once because the holder is still
        // non-null.
        if (AlJazeeraApplication.getInstance().popupDialog != null) {
            val popupDialog: FeaturePopupDialog? = AlJazeeraApplication.getInstance().popupDialog
            if (popupDialog == null || popupDialog!!.isVisible) {
                return
            }
        }

        // The popup is offered only when consent was stored earlier. On a first launch the agree
        // button saves the flag but does not call this, so the popup waits for a later screen.
        if (PreferenceHelper.getBooleanPreference("USER_ACCEPT_POLICY", applicationContext)) {
            showAppUpdatePopup()
        }
    }

    /**
     * Shows at most one update popup per application instance, because the application field acts
     * as the guard and nothing here clears it. A forced update opens DisconinuedWarningActivity
     * instead and leaves this screen open.
     */
    private fun showAppUpdatePopup() {
        if (AlJazeeraApplication.getInstance().popupDialog != null) {
            return
        }

        if (!Utils.isAppUpdateAvailable()) {
            return
        }

        if (Utils.getShouldForceUpdate()) {
            startActivity(Intent(this, DisconinuedWarningActivity::class.java))
            return
        }

        // The popup is stored on the application before it is configured, so screens created later
        // find it and skip their own.
        AlJazeeraApplication.getInstance().popupDialog = FeaturePopupDialog()
        // Closing the popup opens the store listing for this app's package.
        AlJazeeraApplication.getInstance().popupDialog!!.closeClickListener = { ActivityLaunchHelper.openGooglePlay(this@BaseActivity,
                packageName) }
        // preference_key names the flag that onCreate checks before it offers the popup again.
        AlJazeeraApplication.getInstance().popupDialog!!.arguments = bundleOf(Pair<String, String>("title",
                getString(R.string.text_app_update_title)),
                Pair<String, String>("description",
                        getString(R.string.text_app_update_description)),
                Pair<String, String>("button_title",
                        getString(R.string.text_app_update_close_button)),
                Pair<String, Int>("image",
                        R.drawable.ic_app_update),
                Pair<String, String>("preference_key",
                        "UPDATE_POPUP"))

        addFragmentAllowingStateLoss(AlJazeeraApplication.getInstance().popupDialog!!, FeaturePopupDialog.TAG)
    }

    private fun setOrientation() {
        //Restricting Orientation Change
        if (!ScreenController.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onResume() {
        super.onResume()
        // Subscribing on each resume and unsubscribing on each pause limits event delivery to the
        // screen in front.
        EventBus.getDefault().subscribe(this)
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver, IntentFilter(NOTIFICATION_PUSH_KEY))
        // Only the offline case is handled at resume. When the device is online, a banner already
        // showing is left as it is until a connectivity event arrives.
        if (!Utils.isNetworkConnected(this)) {
            toggleOfflineAlert(false)
        }
    }

    override fun onUserInteraction() {
        AnalyticsController.userInteracted()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unsubscribe(this)
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(messageReceiver)
    }

    /**
     * Removes each direct child tagged ARTICLE_CONTAINER_TYPE. The index steps back after a
     * removal because the next child shifts into slot i. Example: with tags [A, A, B], i=0 removes
     * the first A, i drops to -1 and then goes to 0, the second A is removed the same way, and B
     * is kept. A null container does nothing.
     */
    fun removeAllArticleContainers(mainContainer: ViewGroup?) {
        var i = 0
        if (null != mainContainer) {
            while (i < mainContainer.childCount) {
                val v = mainContainer.getChildAt(i)
                if ("ARTICLE_CONTAINER_TYPE" == v.tag) {
                    mainContainer.removeView(v)
                    i--
                }
                i++
            }
        }
    }

    /**
     * Builds the full-screen consent dialog from the given layout and HTML body. Its only wired
     * action is the agree button.
     */
    private fun createDialog(idRes: Int, policyText: String): AJCustomDialog {
        return AJCustomDialog.Builder(this)
                .cancelTouchout(false)
                .view(idRes)
                .style(R.style.Dialog2)
                .fullscreen()
                .setClickableTextViewWithHTML(R.id.body, policyText, "url", InAppBrowserActivity::class.java)
                .addViewOnclick(R.id.btn_agree, View.OnClickListener {
                    AnalyticsController.recordFeatureAccess("Click Agree Privacy Screen", null)
                    // The saved flag makes setUpGDPRDialog return early on later screens. dismiss
                    // does not fire the cancel listener, so agreeing keeps the screen open.
                    PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, applicationContext)
                    dialogGDPR?.dismiss()
                }).build()
    }

    /**
     * Each screen's onCreate builds and shows the dialog until consent is stored. USER_ONBOARD
     * chooses between the returning-user and first-time layouts and texts.
     */
    private fun setUpGDPRDialog() {
        val isExistingUser = PreferenceHelper.getBooleanPreference("USER_ONBOARD", applicationContext)

        if (PreferenceHelper.getBooleanPreference("USER_ACCEPT_POLICY", applicationContext)) {
            return
        }

        dialogGDPR = if (isExistingUser) {
            createDialog(R.layout.layout_aja_dialog_policy_existing_user,
                    "<p>\u0644\u0642\u062f \u0642\u0645\u0646\u0627 \u0628\u062a\u062d\u062f\u064a\u062b \u0633\u064a\u0627\u0633\u0629 \u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629 \u0627\u0644\u062e\u0627\u0635\u0629 \u0628\u0646\u0627 \u0644\u0645\u0646\u062d\u0643 \u0627\u0644\u0645\u0632\u064a\u062f \u0645\u0646 \u0627\u0644\u0634\u0641\u0627\u0641\u064a\u0629 \u0641\u064a \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u062a\u064a \u0646\u062c\u0645\u0639\u0647\u0627 \u0648\u0643\u064a\u0641\u064a\u0629 \u0627\u0633\u062a\u062e\u062f\u0627\u0645\u0647\u0627.<br/><br/><b><a href='https://news-network.example/ar/privacy'>\u062a\u0639\u0631\u0641 \u0639\u0644\u0649 \u0627\u0644\u0645\u0632\u064a\u062f</a></b><br/><br/>\u064a\u062c\u0628 \u0639\u0644\u064a\u0643 \u0627\u0644\u0645\u0648\u0627\u0641\u0642\u0629 \u0639\u0644\u0649 \u0627\u0644\u0634\u0631\u0648\u0637 \u0627\u0644\u0648\u0627\u0631\u062f\u0629 \u0641\u064a \u0633\u064a\u0627\u0633\u0629 \u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629 \u0644\u062f\u064a\u0646\u0627 \u0644\u0645\u0648\u0627\u0635\u0644\u0629 \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0644\u062f\u064a\u0646\u0627.</p>")
        } else {
            createDialog(R.layout.layout_aja_dialog_policy_first_time_user,
                    "<p>\u0644\u062a\u0632\u0648\u064a\u062f\u0643 \u0628\u0623\u0641\u0636\u0644 \u062a\u062c\u0631\u0628\u0629 \u0645\u0633\u062a\u062e\u062f\u0645 \u0645\u0645\u0643\u0646\u0629 \u060c \u0646\u062d\u0646 \u0646\u062c\u0645\u0639 \u0628\u0639\u0636 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a \u062d\u0648\u0644 \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642.<br/><br/><b><a href='https://news-network.example/ar/privacy'>\u062a\u0639\u0631\u0641 \u0639\u0644\u0649 \u0627\u0644\u0645\u0632\u064a\u062f</a></b><br/><br/>\u064a\u062c\u0628 \u0623\u0646 \u062a\u0648\u0627\u0641\u0642 \u0639\u0644\u0649 \u0627\u0644\u0634\u0631\u0648\u0637 \u0627\u0644\u0648\u0627\u0631\u062f\u0629 \u0641\u064a \u0633\u064a\u0627\u0633\u0629 \u0627\u0644\u062e\u0635\u0648\u0635\u064a\u0629 \u0627\u0644\u062e\u0627\u0635\u0629 \u0628\u0646\u0627 \u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0627\u0644\u062e\u0627\u0635 \u0628\u0646\u0627.</p>")
        }

        // Cancelling the dialog finishes this screen and posts FinishScreen for the other
        // subscribers, so declining consent does not leave the app usable.
        dialogGDPR?.setOnCancelListener(DialogInterface.OnCancelListener {
            finishScreen()
            EventBus.getDefault().post(UIEvent.FinishScreen())
        })
        dialogGDPR?.show()
    }

    /**
     * Cancelling a dialog that is showing also fires its cancel listener. That calls finishScreen
     * again and posts FinishScreen, and on that second pass the dialog no longer shows.
     */
    fun finishScreen() {
        if (dialogGDPR != null && dialogGDPR!!.isShowing) {
            dialogGDPR?.cancel()
        }

        // finishAndRemoveTask, available from Lollipop, also removes the task from recents. Older
        // versions only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }

    /**
     * The application object outlives this activity, so its listener and the toolbar reference are
     * dropped here, and a consent dialog still showing is closed with its window.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialogGDPR?.dismiss()
        toolbarController = null
        AlJazeeraApplication.getInstance().unregisterProgramRendererListener(this)
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for every subclass.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Must run after the content view holding R.id.bottom_navigation is set. It replays the
     * application's current playerState into the bar, so a screen opened during playback shows
     * matching controls.
     */
    protected fun setupBottomNavBar() {
        AlJazeeraApplication.getInstance().setupMediaController(this)
        bottomNavigation = findViewById(R.id.bottom_navigation)

        bottomNavigation?.bottomButtonClick = { button -> this.onButtonClick(button) }
        val playerState = AlJazeeraApplication.playerState
        bottomNavigation?.setPlayerControlVisibility(playerState)
        onPlaybackStateChanged(playerState)
        bottomNavigation?.updateCurrentProgram()
    }

    /**
     * Both helpers return null when the screen has no navigation bar.
     */
    protected fun setActiveButton(button: BottomNavigation.BottomNavigationButtons): Unit? =
            bottomNavigation?.setActiveButton(button)

    protected fun resetActiveButtons(): Unit? =
            bottomNavigation?.resetActiveButtons()

    fun onButtonClick(bottomNavigationButton: BottomNavigation.BottomNavigationButtons) {
        // Picking HOME finishes this screen unless the helper reports NAV_SOCIAL_CONNECT.
        val callback = { button: BottomNavigation.BottomNavigationButtons, index: Int ->
            val mustFinish = button == BottomNavigation.BottomNavigationButtons.HOME && index != AlJazeeraBottomNavigationHelper.NAV_SOCIAL_CONNECT
            if (mustFinish) finish()
        }
        AlJazeeraBottomNavigationHelper.handleClickEvent(bottomNavigationButton, this, callback)
    }

    /**
     * PLAY and PAUSE act on the shared media controller, CLOSE stops and releases the session, and
     * LISTEN shows the playing state and registers the session. A null message type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.MessageEvent) {
        val messageType = event.messageType ?: return
        when (messageType) {
            MessageType.PLAY -> playBackgroundAudio()
            MessageType.PAUSE -> {
                val controller = AlJazeeraApplication.getInstance().mediaControllerCompat ?: return
                val state = controller.playbackState ?: return
                // Pause is sent only while the controller reports playing, and playerState is not
                // changed here.
                if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                    controller.transportControls.pause()
                }
            }
            MessageType.CLOSE -> {
                bottomNavigation?.toggleListenNow(event)
                // The state is marked stopped before the session is released.
                AlJazeeraApplication.playerState = AlJazeeraApplication.STATE_STOPPED
                AlJazeeraApplication.getInstance().releaseMediaSession()
            }
            MessageType.LISTEN -> {
                bottomNavigation?.toggleListenNow(UIEvent.MessageEvent(MessageType.PLAY))
                AlJazeeraApplication.getInstance().registerMediaSession()
            }
            else -> {
                //Do nothing
            }
        }
    }

    private fun playBackgroundAudio() {
        val controller = AlJazeeraApplication.getInstance().mediaControllerCompat ?: return
        val playerState = AlJazeeraApplication.playerState
        // Only the unspecified, paused and stopped states start playback, then set playing; a
        // repeated PLAY while playing does nothing.
        if (playerState == AlJazeeraApplication.STATE_UNSPECIFIED || playerState == AlJazeeraApplication.STATE_PAUSED || playerState == AlJazeeraApplication.STATE_STOPPED) {
            controller.transportControls.play()
            AlJazeeraApplication.playerState = AlJazeeraApplication.STATE_PLAYING
        }
    }

    /**
     * Starts the stream once the browser connects, in a coroutine on the main dispatcher.
     */
    override fun onMediaBrowserConnected() {
        Timber.tag(TAG).d("onMediaBrowserConnected")
        launch {
            playAudio()
        }
    }

    private suspend fun playAudio() {
        // The lookup and transport calls run on Dispatchers.Default. settingResponse must already
        // be loaded, or the !! throws inside the coroutine.
        withContext(Dispatchers.Default) {
            val serverPlayStreamURL = AlJazeeraApplication.getInstance().settingResponse!!
                    .data
                    ?.urls
                    ?.audioStreaming
            AlJazeeraApplication.getInstance().mediaControllerCompat?.transportControls?.playFromUri(Uri.parse(serverPlayStreamURL),
                    null) // Optional bundle
            // After playFromUri, this sets playerState to playing if it was unspecified, paused or
            // stopped, and also sends play.
            playBackgroundAudio()
        }

    }

    /**
     * A failed connection shows the listen control as closed and leaves playerState as it is.
     */
    override fun onMediaBrowserConnectionFailed() {
        Timber.tag(TAG).d("onMediaBrowserConnectionFailed")
        bottomNavigation?.toggleListenNow(UIEvent.MessageEvent(MessageType.CLOSE))
    }

    /**
     * A suspended connection is handled the same way as a failed one.
     */
    override fun onMediaBrowserSuspended() {
        Timber.tag(TAG).d("onMediaBrowserSuspended")
        bottomNavigation?.toggleListenNow(UIEvent.MessageEvent(MessageType.CLOSE))
    }

    /**
     * Maps an application state onto the bar. Playing and paused also set the control state, while
     * stopped and unspecified only close the listen control. Any other value passes on an event
     * with no type. Without a bar the method returns before any work.
     */
    override fun onPlaybackStateChanged(state: Int) {
        val navigation = bottomNavigation ?: return
        val event = UIEvent.MessageEvent()
        when (state) {
            AlJazeeraApplication.STATE_PLAYING -> {
                event.messageType = MessageType.PLAY
                navigation.setPlayState()
            }
            AlJazeeraApplication.STATE_PAUSED -> {
                event.messageType = MessageType.PAUSE
                navigation.setPauseState()
            }
            AlJazeeraApplication.STATE_STOPPED -> event.messageType = MessageType.CLOSE
            AlJazeeraApplication.STATE_UNSPECIFIED -> event.messageType = MessageType.CLOSE
        }
        navigation.toggleListenNow(event)
    }

    override fun onProgramsLoaded() {
        Timber.tag(TAG).d("onProgramsLoaded")
        bottomNavigation?.updateCurrentProgram()
        val controller = AlJazeeraApplication.getInstance().mediaControllerCompat ?: return
        val state = controller.playbackState ?: return
        // The update command is sent only while the session is playing or paused, after the bar
        // has shown the new current program.
        if (state.state == PlaybackStateCompat.STATE_PLAYING || state.state == PlaybackStateCompat.STATE_PAUSED) {
            controller.sendCommand("update", null, null)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UIEvent.OnNetworkConnectivityChange) {
        // Reads the current connection state instead of relying on the event's contents.
        toggleOfflineAlert(Utils.isNetworkConnected(this))
    }

    /**
     * Online hides the banner. Offline shows it unless the user closed it before, and that saved
     * flag keeps it hidden on every later offline check. Screens without view_no_connectivity
     * return at once.
     */
    private fun toggleOfflineAlert(isOnline: Boolean) {
        val alert = findViewById<LinearLayout>(R.id.view_no_connectivity) ?: return

        if (isOnline) {
            alert.visibility = View.GONE
        } else {
            val appContext = applicationContext
            val isHidden = PreferenceHelper.getBooleanPreference("NETWORK_CONNECTIVITY_POPUP_HDDEN", appContext)

            if (!isHidden) {
                alert.setBackgroundColor(appContext.resources.getColor(R.color.navigation_bar_color))

                val closeButton = findViewById<ImageView>(R.id.closeNotificationButton)
                if (closeButton != null) {
                    // The close button exists only in some layouts, so the banner can still show
                    // without it.
                    closeButton.setOnClickListener(OfflineAlertCloseListener(appContext, alert))
                }
                alert.visibility = View.VISIBLE
                alert.bringToFront()
            } else {
                alert.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Action string for the local broadcasts that messageReceiver receives.
         */
        const val NOTIFICATION_PUSH_KEY = "notificationPushBrodcast"
        private val TAG = BaseActivity::class.java.simpleName

        /**
         * NEW_TASK lets a non-activity context start the screen, and CLEAR_TOP clears any screens
         * above an existing detail screen in the task. The slide transition applies only when the
         * context is an activity.
         */
        fun navigateToArticleDetail(context: Context, bundle: Bundle) {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtras(bundle)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.animation_slide_out_from_right, R.anim.animation_slide_in_from_right)
            }
        }
    }
}
