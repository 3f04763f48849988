/*
 * Pages three personal-feed fragments, all built once from the same favourites list: topics,
 * articles and programmes, in that order. When each fragment's callback fires, it attaches a
 * pull-to-refresh listener that reports that fragment to onRefreshAction. notifyDataSetChanged
 * pushes a new favourites list into all three fragments by index.
 */
package net.alsatro.english.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import net.alsatro.english.base.fragment.ALJPersonalBaseFragment
import net.alsatro.english.model.FavoritesNews
import net.alsatro.english.ui.fragment.personaltitle.ArticlesPersonalTitleFragment
import net.alsatro.english.ui.fragment.personaltitle.PersonalTitleArticleFragment

class PersonalTitleFragmentAdapter(
    fragmentManagers: FragmentManager,
    favoriteNews: List<FavoritesNews>,
    onRefreshAction: (ALJPersonalBaseFragment) -> Unit

) :
    FragmentStatePagerAdapter(fragmentManagers) {

    /**
     * notifyDataSetChanged casts by index, so this order must stay the same. Index 0 and index 2
     * must be PersonalTitleArticleFragment, and index 1 must be ArticlesPersonalTitleFragment.
     */
    private val fragments = arrayOf<ALJPersonalBaseFragment>(
        PersonalTitleArticleFragment.newInstance("TOPIC", "10014", "MY_FEED_TOPICS", favoriteNews),
        ArticlesPersonalTitleFragment.newInstance(favoriteNews),
        PersonalTitleArticleFragment.newInstance("PROGRAMMES", "10012", "MY_FEED_PROGRAMMES", favoriteNews)
    )

    /**
     * The refresh action passes the owning fragment, not the callback argument, so the caller
     * knows which page was pulled.
     */
    init {
        fragments.forEach { fragment ->
            fragment.fragmentCallback = {
                it.setRefreshAction(SwipeRefreshLayout.OnRefreshListener {
                    onRefreshAction(fragment)
                })
            }
        }
    }

    /**
     * The same three instances are returned every time rather than new fragments.
     */
    override fun getItem(index: Int): ALJPersonalBaseFragment = fragments[index]

    override fun getCount(): Int = fragments.size

    /**
     * This overload only updates the fragments' data. It does not call the pager's own no-argument
     * notifyDataSetChanged().
     */
    fun notifyDataSetChanged(userNewsList: List<FavoritesNews>) {
        (fragments[0] as PersonalTitleArticleFragment).notifyDataSetChanged(userNewsList)
        (fragments[1] as ArticlesPersonalTitleFragment).notifyDataSetChanged(userNewsList)
        (fragments[2] as PersonalTitleArticleFragment).notifyDataSetChanged(userNewsList)
    }
}
