/*
 * Turns a bottom navigation button press into navigation. Home and my-feed start their own
 * activities, while watch, browse and more each pick a fragment shown inside FragmentActivity. If
 * that activity is already running, the fragment is announced over EventBus and the activity is
 * brought forward. Otherwise it is started with the fragment and button as extras. Every press
 * ends by passing the button and its tab index to the callback and returning that index.
 */
package net.alsatro.english.base.helper

import android.content.Context
import android.content.Intent

import net.alsatro.english.activity.FragmentActivity
import net.alsatro.english.activity.MainActivity
import net.alsatro.english.activity.PersonalTitleActivity
import net.alsatro.english.notification.event.UIEvent
import net.alsatro.english.util.Constants.KEY_FRAGMENT

import org.greenrobot.eventbus.EventBus

class AlJazeeraBottomNavigationHelper {

    companion object {

        const val NAV_SOCIAL_CONNECT = 3

        /**
         * These are the tab indices returned per button; 3 belongs to NAV_SOCIAL_CONNECT, which no
         * button in handleClickEvent selects.
         */
        private const val NAV_HOME = 1
        private const val NAV_PERSONAL = 2
        private const val NAV_WATCH = 4
        private const val NAV_BROWSE = 5
        private const val NAV_MORE = 6

        fun handleClickEvent(
            button: BottomNavigationButtons, context: Context,
            callback: (BottomNavigationButtons, Int) -> Unit
        ): Int {

            val activeIndex: Int
            var fragment: KEY_FRAGMENT? = null

            when (button) {
                BottomNavigationButtons.HOME -> {
                    val intent = Intent(context, MainActivity::class.java)
                    // When MainActivity already runs, the flag brings that instance forward
                    // instead of stacking a new copy.
                    if (MainActivity.isActive) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                    context.startActivity(intent)
                    activeIndex = NAV_HOME
                }

                BottomNavigationButtons.MY_FEED -> {
                    context.startActivity(
                        Intent(
                            context,
                            PersonalTitleActivity::class.java
                        )
                    )
                    activeIndex = NAV_PERSONAL
                }

                BottomNavigationButtons.WATCH -> {
                    // Posts a CLOSE message event before the watch fragment is opened below.
                    EventBus.getDefault()
                        .post(UIEvent.MessageEvent(UIEvent.MessageEvent.MessageType.CLOSE))
                    activeIndex = NAV_WATCH
                    fragment = KEY_FRAGMENT.watch
                }

                BottomNavigationButtons.BROWSE -> {
                    activeIndex = NAV_BROWSE
                    fragment = KEY_FRAGMENT.browse
                }

                BottomNavigationButtons.MORE -> {
                    activeIndex = NAV_MORE
                    fragment = KEY_FRAGMENT.more
                }
            }

            fragment?.let {
                val intent = Intent(context, FragmentActivity::class.java)
                if (FragmentActivity.isActive) {

                    // A running FragmentActivity learns the fragment only from this event, since
                    // no extras are put on this intent.
                    EventBus.getDefault().post(UIEvent.FragmentChangeMessageEvent(it))

                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    context.startActivity(intent)
                } else {
                    intent.putExtra(FragmentActivity.ACTIVE_BOTTOM_BUTTON_TAB, button)
                    intent.putExtra(FragmentActivity.KEY_FRAGMENT, it)
                    context.startActivity(intent)
                }
            }

            // Example: BROWSE sets fragment browse and index 5, so the callback receives (BROWSE,
            // 5) and 5 is returned.
            callback(button, activeIndex)

            return activeIndex
        }
    }
}
