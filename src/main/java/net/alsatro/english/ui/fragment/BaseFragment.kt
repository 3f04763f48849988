/*
 * Holds the host as a BaseActivity from onAttach until onDestroy, and makes each fragment a
 * CoroutineScope whose context is only Dispatchers.Main.
 */
package net.alsatro.english.ui.fragment

import android.content.Context
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import net.alsatro.english.R
import net.alsatro.english.activity.BaseActivity
import net.alsatro.english.base.AlJazeeraApplication

// Base class for the app's fragments.
open class BaseFragment : Fragment(), CoroutineScope {

    protected var baseActivity: BaseActivity? = null

    override val coroutineContext: MainCoroutineDispatcher
        get() = Dispatchers.Main

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host activity is not a BaseActivity.
        baseActivity = activity as? BaseActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        baseActivity = null

    }

    // shows the request error message; returns null when there is no activity
    fun showErrorRequestMessage(): Unit? {
        return activity?.let {
            // The message appears only while the fragment is added; with an activity the result is
            // Unit either way.
            if (isAdded) {
                AlJazeeraApplication.showMessage(it, it.getString(R.string.error_request))
            }
        }
    }
}
