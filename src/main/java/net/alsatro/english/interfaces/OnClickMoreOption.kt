package net.alsatro.english.interfaces

/**
 * A toggle of the More list was switched on or off; identifier names the option.
 */
interface OnClickMoreOption {
    fun onOptionSelected(identifier: String?)

    fun onOptionDeselected(identifier: String?)
}
