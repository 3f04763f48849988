package net.alsatro.english.base.fragment

import net.alsatro.english.ui.fragment.BaseFragment

/**
 * Base fragment class with no-op hooks that subclasses can override.
 */
open class ALJPersonalBaseFragment : BaseFragment() {

    /**
     * Optional callback that receives a fragment.
     */
    var fragmentCallback: ((fragment: ALJPersonalBaseFragment) -> Unit)? = null

    /**
     * Does nothing by default and only subclasses that override it use the listener.
     */
    open fun setRefreshAction(refreshAction: OnRefreshListener) {
        // Default implementation
    }

    open fun showRefreshIndicator() {
        // Default implementation
    }

    /**
     * onShow and onHide are also no-ops until a subclass overrides them.
     */
    open fun onShow() {
        // Default Implementation
    }

    open fun onHide() {
        // Default Implementation
    }

    open fun setRefreshComponentEnabled(enabled: Boolean) {
        // Default Implementation
    }
}
