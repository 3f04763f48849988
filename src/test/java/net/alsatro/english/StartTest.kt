/*
 * Checks both ends of a launch: reaching home behind the consent dialog, and a splash left with
 * back before its loads finish, after which no screen may remain.
 */
package net.alsatro.english

import android.os.Looper
import android.view.View
import net.alsatro.english.activity.MainActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest : ServedAppTest() {
    @Test
    fun launcherReachesHomeBehindTheConsentDialog() {
        val host = AppHost()
        host.launcher()
        assertTrue(host.top is MainActivity)
        assertTrue(host.texts().contains("Privacy policy"))

        host.dialog!!.findViewById<View>(R.id.btn_agree).performClick()
        host.settle()
        assertNull(host.dialog)
        assertTrue(host.texts().contains("Coastal towns agree on a shared flood defence plan"))
    }

    @Test
    fun leavingTheSplashWhileItLoadsOpensNothingAfterwards() {
        val host = AppHost()
        // Started without settling, so the splash is still loading when back is pressed.
        host.start(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
        host.top!!.onBackPressed()
        // The loads may answer after the splash is finished and before it is destroyed.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        // The long quiet period gives any late answer time to start a screen, so a null top means
        // none did.
        host.settle(quietMs = 5000)
        assertNull(host.top)
    }
}
