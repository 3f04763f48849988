/*
 * Derives video and panel sizes from the display: the video is full width on phones, and on
 * tablets it is full width minus a quarter-width side panel.
 */
package net.alsatro.english.util

import android.app.Activity

import net.alsatro.english.controller.ScreenController

class ViewWatchTablet(private val activity: Activity) {
    /**
     * Example: a 1280-wide tablet gives a 320 panel, so the video is 960 wide and 540 high;
     * integer division truncates.
     */
    val heightVideo: Int get() = getWidthVideo() * 9 / 16
    val widthPanelLateral: Int get() = ScreenController.getDisplay(activity).x / 4
    val height: Int get() = ScreenController.getDisplay(activity).y
    val width: Int get() = ScreenController.getDisplay(activity).x
    private fun getWidthVideo(): Int = if (ScreenController.isTablet()) getWidthVideoForTablet() else getWidthVideoForPhone()
    private fun getWidthVideoForPhone(): Int = ScreenController.getDisplay(activity).x
    private fun getWidthVideoForTablet(): Int = ScreenController.getDisplay(activity).x - widthPanelLateral
}
