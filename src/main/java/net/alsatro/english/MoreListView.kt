package net.alsatro.english

import androidx.fragment.app.Fragment
import net.alsatro.english.model.settings.MenuItem

/**
 * The More screen as MorePresenter drives it.
 */
interface MoreListView {
    fun loadData(menuItems: List<MenuItem>)

    fun showItem(menuItem: MenuItem)

    /**
     * Shows the chosen page (tablets show it beside the list).
     */
    fun changeFragment(fragment: Fragment)
}
