/*
 * Concrete menu screen that gives the fragment_about layout to the shared base.
 */
package net.alsatro.english.ui.fragment.navigator.more

import net.alsatro.english.R

class MoreFragment : BaseMoreFragment(R.layout.fragment_about)
