/*
 * Pages through article detail fragments, one per ArticleOffline read from a bundle at
 * construction. Each page's fragment receives its article, plus the shared title, collection and
 * source values, as arguments. Created fragments are kept only through weak references indexed by
 * position. So getFragment can return a fragment while it is alive, and getItem builds a new one
 * after it has been collected.
 */
package net.alsatro.english.ui.adapter

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.lang.ref.WeakReference

import net.alsatro.english.model.article.ArticleOffline
import net.alsatro.english.ui.fragment.ArticleDetailFragment

class ArticleDetailPageAdapter(fragmentManager: FragmentManager, bundle: Bundle) :
    FragmentStatePagerAdapter(fragmentManager) {
    val articleGUIDs: List<ArticleOffline?>
    val fragments: SparseArray<WeakReference<ArticleDetailFragment>?>
    var title: String?
    var collectionGuid: String?
    var sourceType: String?

    init {
        val articleGUIDs = bundle.getParcelableArrayList<ArticleOffline?>("guids")

        // Without a usable list the pager still has one page. It uses the offline_data parcelable
        // if present, and otherwise a new ArticleOffline built from the guid string.
        if (articleGUIDs == null || articleGUIDs.isEmpty()) {
            val articleOffline = bundle.getParcelable<ArticleOffline?>("offline_data")
            val fallArticle = articleOffline ?: ArticleOffline(
                bundle.getString("guid")
            )
            this.articleGUIDs = mutableListOf<ArticleOffline?>(fallArticle)
        } else {
            // The list is reversed in place, so page 0 shows the last entry: a bundle list [a, b,
            // c] gives pages c, b, a.
            articleGUIDs.reverse()
            this.articleGUIDs = articleGUIDs
        }

        // After this, the caller's bundle no longer holds the list, but its other keys stay and
        // are read below.
        bundle.remove("guids")

        fragments = SparseArray<WeakReference<ArticleDetailFragment>?>(this.articleGUIDs.size)
        this.title = bundle.getString("title")
        this.collectionGuid = bundle.getString("collection_guid")
        this.sourceType = bundle.getString("source_type")
    }


    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The fragment's view is detached from the pager container before the state adapter
        // removes the fragment.
        val view = (obj as Fragment).view
        container.removeView(view)
        super.destroyItem(container, position, obj)
    }

    override fun getItem(position: Int): Fragment {
        // The fragment is read from its weak reference once, so a collection in between can't
        // clear it.
        val cached = this.getFragment(position)
        if (cached == null) {
            val articleGUID = articleGUIDs[position]
            val articleDetailFragment = ArticleDetailFragment()

            articleDetailFragment.arguments = bundleOf(
                "guid" to articleGUID?.guid,
                "offline_data" to articleGUID,
                "title" to title,
                "source_type" to sourceType,
                "collection_guid" to collectionGuid
            )

            fragments.put(position, WeakReference<ArticleDetailFragment>(articleDetailFragment))
            return articleDetailFragment
        }

        return cached
    }

    override fun getCount(): Int {
        return articleGUIDs.size
    }

    fun getFragment(position: Int): ArticleDetailFragment? {
        val articleDetailFragmentWeakReference = fragments.get(position)
        return articleDetailFragmentWeakReference?.get()
    }
}
