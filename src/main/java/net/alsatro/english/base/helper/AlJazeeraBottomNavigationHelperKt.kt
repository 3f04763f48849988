/*
 * Gives the bottom navigation widget's button enum a shorter package-level name.
 */
@file:JvmName("AlJazeeraBottomNavigationHelperKt")

package net.alsatro.english.base.helper

import net.alsatro.english.ui.widget.BottomNavigation

typealias BottomNavigationButtons = BottomNavigation.BottomNavigationButtons
