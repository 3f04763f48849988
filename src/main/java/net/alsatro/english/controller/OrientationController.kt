package net.alsatro.english.controller

import android.app.Activity
import android.content.Context
import android.content.res.Configuration

object OrientationController {

    fun orientationLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Landscape on a phone; tablets always give false.
     */
    fun orientationLandScapeAndDifferentToTablet(activity: Activity): Boolean {
        return orientationLandscape(activity) && !ScreenController.isTablet()
    }

    /**
     * Portrait on a phone; tablets always give false.
     */
    fun orientationPortraitAndDifferentToTablet(activity: Activity): Boolean {
        return activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT &&
                !ScreenController.isTablet()
    }
}
