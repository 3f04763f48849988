package net.alsatro.english.notification.event

import net.alsatro.english.ui.widget.BottomNavigation
import net.alsatro.english.util.Constants

/**
 * The events posted on the default EventBus between screens, widgets and controllers.
 */
class UIEvent {

    /** The home feed could not be loaded. */
    class Fail

    /** The home feed was loaded and differs from the stored one. */
    class OnSuccess

    /** The home feed was loaded and equals the stored one. */
    class OnSameDataLoaded

    class FinishScreen

    class OnNetworkConnectivityChange

    /** The article pager moved to another page. */
    class OnFragmentChange

    /** The full screen player closed at playheadPosition of videoId. */
    class OnExitFullScreen(val playheadPosition: Int, val videoId: String?)

    /** A tab of the bottom navigation was tapped while already active. */
    class TabClickEvent(val bottomNavigationButton: BottomNavigation.BottomNavigationButtons)

    /** The running fragment screen switches to keyFragment. */
    class FragmentChangeMessageEvent(val keyFragment: Constants.KEY_FRAGMENT)

    /** Controls the live audio player. */
    class MessageEvent(var messageType: MessageType? = null) {
        enum class MessageType {
            PLAY, PAUSE, CLOSE, LISTEN
        }
    }
}
