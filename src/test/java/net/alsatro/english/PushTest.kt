/*
 * Drives the app's handling of Airship pushes and of opened notifications. push broadcasts a
 * received-push intent to the app's own package and then runs every GuidUrbarAirShipService start
 * the app queued. openNotification checks the newest posted notification's text and fires its
 * content intent. toBackground stops the top screen and empties AppHost's private stack.
 * freshProcess runs before each test and resets Airship and the process lifecycle owner, so every
 * test begins as a new process would.
 */
package net.alsatro.english

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import com.urbanairship.AirshipReceiver
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import net.alsatro.english.activity.ArticleDetailActivity
import net.alsatro.english.activity.InAppBrowserActivity
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.SpecialReportActivity
import net.alsatro.english.service.GuidUrbarAirShipService
import net.alsatro.english.util.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * What a new process starts with: Airship grounded, and the process lifecycle counting this
 * application's activities from none (Android starts it through the manifest's startup provider,
 * which Robolectric does not create; its state outlives a test).
 */
internal fun freshProcess() {
    // UAirship.land tears down the shared instance so the next app start takes off anew with this
    // test's application.
    UAirship.land()
    val owner = ProcessLifecycleOwner.get()
    // No started or resumed activity, with pause and stop already reported, so the next test's
    // first activity counts as the process coming to the foreground.
    mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true).forEach { (name, value) ->
        ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
    // The library's internal init is reached by its declared name and given the current
    // application, so the owner follows this test's activities.
    ProcessLifecycleOwner::class.java.getDeclaredMethod("init\$lifecycle_process_release", Context::class.java)
        .invoke(null, RuntimeEnvironment.getApplication())
}

@RunWith(RobolectricTestRunner::class)
class PushTest : ServedAppTest() {
    /**
     * JUnit makes a new test instance per test, so each test gets its own host and no screens
     * carry over.
     */
    private val host = AppHost()
    private val title = "Coastal towns agree on a shared flood defence plan"

    @Test
    fun breakingNewsShowsTheBannerInAppAndANotificationInTheBackground() {
        host.launcher()
        // The app is in front here, so this push is expected to show as a dialog banner.
        push("breaking-news", "guid" to "n-1001")
        val banner = host.dialog as AlertDialog
        assertTrue(host.texts().contains(title))
        banner.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.settle()
        assertTrue(host.top is ArticleDetailActivity)

        // Backgrounding first makes the same push post a notification instead, which is then
        // opened by its alert text.
        toBackground()
        push("breaking-news", "guid" to "n-1001")
        openNotification("Flood plan agreed")
        assertTrue(host.top is ArticleDetailActivity)
        assertTrue(host.texts().contains(title))
    }

    @Test
    fun eachTypeOpensWhereItSays() {
        host.launcher()
        push("special-report", "guid" to "n-1001")
        assertTrue(host.top is SpecialReportActivity)
        assertTrue(host.texts().contains(title))
        host.top!!.findViewById<View>(R.id.news_container).performClick()
        host.settle()
        assertTrue(host.top is ArticleDetailActivity)

        // Read before the push so that any new value proves the update-config push made the app
        // save a new settings time.
        val lastSettings = PreferenceHelper.getLongPreference("LAST_DATE_SETTING", host.app)
        // The short sleep moves the clock past the stored value, so a fresh save cannot write the
        // same millisecond.
        Thread.sleep(5)
        push("update-config")
        // push settles only the main looper; the fixed wait leaves the update time to save before
        // the preference is compared.
        Thread.sleep(1000)
        assertNotEquals(lastSettings, PreferenceHelper.getLongPreference("LAST_DATE_SETTING", host.app))

        // A notification opened while the app is in front goes where its type says too.
        host.app.sendBroadcast(Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED).setPackage(host.app.packageName)
            .putExtra("type", "external-url").putExtra("url", "https://example.org/other"))
        host.settle()
        assertEquals("https://example.org/other", (host.top as InAppBrowserActivity).intent.getStringExtra("url"))

        toBackground()
        push("external-url", "url" to "https://example.org/story")
        openNotification("Flood plan agreed")
        assertTrue(host.top is InAppBrowserActivity)
        assertEquals("https://example.org/story", host.top!!.intent.getStringExtra("url"))

        toBackground()
        // A push with no type is expected to open at home.
        push(null)
        openNotification("Flood plan agreed")
        assertTrue(host.top is MainActivity)
    }

    @Test
    fun aPushWhoseArticleCannotBeHadShowsItsAlert() {
        host.launcher()
        push("special-report", "guid" to "no-such-article")
        assertTrue(host.top is SpecialReportActivity)
        assertTrue(host.texts().contains("Flood plan agreed"))
        // An article the server cannot find leaves the image URL empty while the alert text still
        // shows.
        assertEquals("", host.top!!.intent.getStringExtra("imageURL"))
    }

    @Test
    fun theLocationTagStaysOnTheNextStart() {
        host.launcher()
        val location = PreferenceHelper.getStringPreference("USER_LOCATION", host.app)!!
        assertTrue(UAirship.shared().pushManager.tags.contains(location))
        // freshProcess lands Airship, so a tag seen after the second launch was set again by the
        // app and not kept by the old instance.
        freshProcess()
        host.launcher()
        assertTrue(UAirship.shared().pushManager.tags.contains(location))
    }

    /** Delivers a push as the SDK does: a broadcast to the app's receiver; the host runs the services it starts. */
    private fun push(type: String?, vararg extras: Pair<String, String>) {
        val intent = Intent(AirshipReceiver.ACTION_PUSH_RECEIVED).setPackage(host.app.packageName)
            .putExtra(PushMessage.EXTRA_ALERT, "Flood plan agreed")
        // A null type adds no type extra at all, which is the case the untyped push checks.
        type?.let { intent.putExtra("type", it) }
        extras.forEach { intent.putExtra(it.first, it.second) }
        host.app.sendBroadcast(intent)
        host.settle()
        // Each queued service start is taken once and run; running one may queue more, so the loop
        // ends only when none is left.
        while (true) {
            val service = shadowOf(host.app).nextStartedService ?: break
            // The service gets start flags 0 and start id 1, as a single delivered command.
            Robolectric.buildService(GuidUrbarAirShipService::class.java, service).create().startCommand(0, 1)
            host.settle()
        }
    }

    private fun openNotification(alert: String) {
        val manager = host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only the newest notification is checked; cancelAll then empties the list so a later call
        // cannot pick this one again.
        val notification = shadowOf(manager).allNotifications.last()
        assertEquals(alert, shadowOf(notification).contentText)
        manager.cancelAll()
        notification.contentIntent.send()
        host.settle()
    }

    /** The user leaves the app: its screen stops and the process goes to the background. */
    private fun toBackground() {
        // AppHost keeps its activity controllers in a private field; clearing it after stopping
        // the top one leaves the host with no screen, as after leaving the app.
        @Suppress("UNCHECKED_CAST")
        val stack = AppHost::class.java.getDeclaredField("stack").apply { isAccessible = true }
            .get(host) as MutableList<ActivityController<*>>
        stack.last().pause().stop()
        stack.clear()
        // A second of looper time lets ProcessLifecycleOwner's delayed stop report run, so the app
        // sees itself in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Before
    fun before() {
        freshProcess()
        // Accepting the policy up front keeps the consent dialog from standing in front of the
        // screens under test.
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
    }
}
