/*
 * Reports whether the app's screen size class is large or bigger, and the display size of a given
 * activity in pixels.
 */
package net.alsatro.english.controller

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point
import net.alsatro.english.base.AlJazeeraApplication

object ScreenController {
    fun isTablet(): Boolean {
        return (AlJazeeraApplication.instance.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * The JVM name keeps this getter from clashing with the isTablet() function, which has the
     * same signature.
     */
    @get:JvmName("isTabletScreen") val isTablet: Boolean get() = isTablet()

    fun getDisplay(activity: Activity): Point{
        val display = Point()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getSize(display)
        return display
    }
}
