package net.alsatro.english.ui.fragment.social

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.alsatro.english.R
import net.alsatro.english.controller.ToolbarController
import net.alsatro.english.ui.fragment.BaseFragment

class MyProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_profile, container, false)

        //config toolbar
        // Styling runs only when a base activity with a toolbar controller is present; otherwise
        // the layout is returned with the toolbar untouched.
        baseActivity?.toolbarController?.also {
            it.setTitleTextColor(it.resources.getColor(R.color.boldTextColor))
            // An alpha of 255 is fully opaque.
            it.setAlphaWithoutScroll(ToolbarController.MAX_ALPHA)
            it.setTitleListener(it.resources.getString(R.string.my_profile))
            it.setBackgroundToolbar(it.resources.getColor(android.R.color.white))
        }

        return view
    }
}
