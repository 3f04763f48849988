/*
 * Aliases SwipeRefreshLayout's refresh listener as the type the personal base fragment's refresh
 * hook accepts.
 */
@file:JvmName("ALJPersonalBaseFragmentKt")

package net.alsatro.english.base.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

typealias OnRefreshListener = SwipeRefreshLayout.OnRefreshListener
