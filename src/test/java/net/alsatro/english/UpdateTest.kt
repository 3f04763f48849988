/*
 * Tests the app's update and sunset flows, each set by the ApiServer.UPDATE_APP system property
 * that launchWith writes before launching from the launcher intent. launchWith waits up to 20
 * seconds for the splash to start activities and hands them to AppHost in the app's order.
 * freshProcess runs before each test and the property is cleared after each, so every test sees
 * only its own mode.
 */
package net.alsatro.english

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import net.alsatro.english.activity.AppSunsetActivity
import net.alsatro.english.activity.DisconinuedWarningActivity
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.SearchActivity
import net.alsatro.english.ui.dialogs.FeaturePopupDialog
import net.alsatro.english.util.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.ApiServer

@RunWith(RobolectricTestRunner::class)
class UpdateTest : ServedAppTest() {
    private val host = AppHost()

    @Test
    fun updatePromptShowsOnceItsButtonOpensTheStoreAndAnUpgradeResetsIt() {
        launchWith("prompt")
        assertEquals(MainActivity::class.java, host.top?.javaClass)
        assertTrue(host.texts().contains(host.app.getString(R.string.text_app_update_title)))
        // On the update dialog this button opens the store, as the next assertion checks.
        host.dialog!!.findViewById<View>(R.id.buttonCacnel).performClick()
        host.settle()
        assertEquals("market://details?id=net.alsatro.english", host.outside.last().dataString)

        // Opening another screen must not bring the prompt back.
        host.start(Intent(host.app, SearchActivity::class.java))
        host.settle()
        assertNull(host.dialog)

        // ACTION_MY_PACKAGE_REPLACED is what Android sends after the app is upgraded; the app must
        // then clear the popup flag and mark its settings expired.
        host.app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.app.packageName))
        host.settle()
        assertFalse(PreferenceHelper.getBooleanPreference("UPDATE_POPUP", host.app))
        assertTrue(PreferenceHelper.getBooleanPreference("APP_SETTING_STATUS_EXPIRED", host.app))
    }

    @Test
    fun sunsetSuggestionShowsAtStartAndOnItsAlarmAndCanBeClosed() {
        launchWith("suggestion")
        assertEquals(AppSunsetActivity::class.java, host.top?.javaClass)
        assertTrue(host.texts().contains(host.app.getString(R.string.text_main_title_suggest)))
        host.top!!.findViewById<View>(R.id.closeButton).performClick()
        host.settle()
        assertEquals(MainActivity::class.java, host.top?.javaClass)

        val alarms = shadowOf(host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        // Exactly one scheduled alarm must target the sunset receiver, since single fails on none
        // or several; sending its pending intent fires the alarm by hand.
        alarms.mapNotNull { it.operation }.single { shadowOf(it).savedIntent.component?.className?.endsWith("AppSunsetAlarmReceiver") == true }.send()
        host.settle()
        assertEquals(AppSunsetActivity::class.java, host.top?.javaClass)
    }

    @Test
    fun aRestartThatClearedTheSunsetAlarmSetsItAgain() {
        launchWith("suggestion")
        // A reboot clears the app's alarms and their pending intents.
        val alarmManager = host.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Both the alarms and their pending intents are cancelled, so the app cannot find an
        // existing one and must schedule again.
        shadowOf(alarmManager).scheduledAlarms.mapNotNull { it.operation }.forEach { alarmManager.cancel(it); it.cancel() }
        // The new launch on its own must put the sunset alarm back.
        host.launcher()
        assertTrue(shadowOf(alarmManager).scheduledAlarms.mapNotNull { it.operation }
            .any { shadowOf(it).savedIntent.component?.className?.endsWith("AppSunsetAlarmReceiver") == true })
    }

    @Test
    fun requiredSunsetKeepsTheAppOnTheSplash() {
        launchWith("require")
        assertEquals(AppSunsetActivity::class.java, host.top?.javaClass)
        assertTrue(host.texts().contains(host.app.getString(R.string.text_main_title_require)))
        // Required mode hides the close button, and pressing back leaves the sunset screen in
        // place.
        assertFalse(host.top!!.findViewById<View>(R.id.closeButton).isShown)
        host.back()
        assertEquals(AppSunsetActivity::class.java, host.top?.javaClass)
    }

    @Test
    fun forcedUpdateCannotBePassed() {
        launchWith("force")
        assertEquals(DisconinuedWarningActivity::class.java, host.top?.javaClass)
        host.back()
        assertEquals(DisconinuedWarningActivity::class.java, host.top?.javaClass)
    }

    @Test
    fun withoutUpdateEntriesTheAppStartsAsUsual() {
        launchWith("none")
        assertEquals(MainActivity::class.java, host.top?.javaClass)
        assertNull(host.dialog)

        // A feature dialog given no preference key closes on its button and saves nothing.
        var closed = false
        FeaturePopupDialog().apply {
            arguments = bundleOf("title" to "New", "button_title" to "Close")
            // The listener sets the flag checked below, the only sign that the button's close path
            // ran.
            closeClickListener = { closed = true }
        }.show((host.top as FragmentActivity).supportFragmentManager, FeaturePopupDialog.TAG)
        host.settle()
        host.dialog!!.findViewById<View>(R.id.buttonCacnel).performClick()
        host.settle()
        assertTrue(closed)
        assertNull(host.dialog)
    }

    private fun launchWith(updateApp: String) {
        System.setProperty(ApiServer.UPDATE_APP, updateApp)
        PreferenceHelper.saveBooleanPreference("USER_ACCEPT_POLICY", true, host.app)
        host.start(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
        // AppHost takes the activities started in one pass last-first; the splash starts home and
        // then the sunset screen in one pass, so they are started here in the app's order.
        val end = System.currentTimeMillis() + 20000
        // Waits until a first started activity is queued or 20 seconds pass, idling the main
        // looper between checks so the splash's loads can answer.
        while (shadowOf(host.app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The queue is drained newest first, so reversing it starts the activities in the app's
        // order; with home and then the sunset screen, the sunset screen ends on top.
        generateSequence { shadowOf(host.app).nextStartedActivity }.toList().reversed().forEach { host.start(it) }
        host.settle()
    }

    @Before
    fun before() = freshProcess()

    @After
    fun after() {
        // The mode property is process-wide; if it were left set, it would change later tests'
        // launches.
        System.clearProperty(ApiServer.UPDATE_APP)
    }
}
