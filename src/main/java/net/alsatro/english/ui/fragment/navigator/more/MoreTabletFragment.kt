package net.alsatro.english.ui.fragment.navigator.more

import androidx.fragment.app.Fragment
import net.alsatro.english.R

/**
 * Tablet More screen: the list, with the chosen page shown beside it.
 */
class MoreTabletFragment : BaseMoreFragment(R.layout.fragment_about_tablet) {

    override fun changeFragment(fragment: Fragment) {
        childFragmentManager.beginTransaction()
                .replace(R.id.more_detail_container, fragment)
                .commitAllowingStateLoss()
    }
}
